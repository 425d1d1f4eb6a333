/*
 * Base for UI tests that puts the preferences into the state LoginActivity leaves after a login
 * with registration disabled, so MainActivity opens straight away. It also provides a drawer tap
 * that returns the fragment then shown.
 */
package com.drarilio.mobileextension.android.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * UI tests; MainActivity starts as LoginActivity leaves it for a user who logged in with
 * registration disabled: a login and the registered flag in PrefUtil.
 */
public abstract class UiTestBase extends SipTestBase {

    @Override
    protected MainActivity startMain(Intent intent) {
        // All three preferences are written before super.startMain builds the activity, so it sees
        // them from its first lifecycle call.
        PrefUtil.setLogin("100");
        PrefUtil.setDisableRegistration(true);
        PrefUtil.setRegistered(true);
        return super.startMain(intent);
    }

    /** A tap on the drawer's item. */
    protected Fragment openTab(int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // Runs work posted within the next 300 ms so the drawer's fragment change has happened
        // before fl_root is read.
        idle(300);
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_root);
    }
}
