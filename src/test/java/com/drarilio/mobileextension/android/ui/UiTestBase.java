package com.drarilio.mobileextension.android.ui;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * UI tests; MainActivity starts as LoginActivity leaves it for a user who logged in with
 * registration disabled: a login and the registered flag in PrefUtil.
 */
public abstract class UiTestBase extends SipTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    /**
     * ButterKnife lets one click through until a runnable on the main looper runs; Robolectric
     * drops that runnable when a test ends, which would swallow the clicks of the next test.
     */
    @Before
    public void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    protected MainActivity startMain(Intent intent) {
        PrefUtil.setLogin("100");
        PrefUtil.setDisableRegistration(true);
        PrefUtil.setRegistered(true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle(300); // TabsManager.setDefault shows the keypad after 300 ms
        return main;
    }

    /** A tap on the drawer's item. */
    protected Fragment openTab(int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        idle(300);
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_root);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
