/*
 * Keeps one fragment instance per navigation id, swaps the chosen one into R.id.fl_root and sets
 * the action bar title to match. The constructor builds the fragment and title tables, then passes
 * the launching intent's data to the keypad, so a dial link opens with its number filled in.
 * setDefault schedules the keypad tab 300 ms later and returns its id at once. setActiveFragment
 * skips the tab already shown and records the new id only after the transaction and title calls
 * succeed.
 */
package com.drarilio.mobileextension.android.ui.main.helpers;

import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.main.tabs.KeypadFragment;
import com.drarilio.mobileextension.android.ui.main.tabs.about.AboutFragment;
import com.drarilio.mobileextension.android.ui.main.tabs.contacts.ContactsFragment;
import com.drarilio.mobileextension.android.ui.main.tabs.recents.RecentFragment;

public class TabsManager {
    private AppCompatActivity activity;

    public static final int KEYPAD = R.id.nav_keypad;

    private static final int CONTACTS = R.id.nav_contacts;
    private static final int RECENT = R.id.nav_recent;
    private final int ABOUT = R.id.nav_about;

    private SparseArray<Fragment> tabs = new SparseArray<>();
    private SparseIntArray titles = new SparseIntArray();
    /**
     * -1 means no tab has been shown yet, so the first call with a real tab id goes through.
     */
    private int activeFragment = -1;

    public TabsManager(AppCompatActivity activity) {
        this.activity = activity;
        initFragments();
        // Must follow initFragments, because checkTelNumber reads the keypad fragment from tabs.
        checkTelNumber(activity.getIntent());
    }

    public void initFragments() {
        tabs.put(KEYPAD, new KeypadFragment());
        tabs.put(CONTACTS, new ContactsFragment());
        tabs.put(RECENT, new RecentFragment());
        tabs.put(ABOUT, new AboutFragment());

        titles.put(KEYPAD, R.string.keypad);
        titles.put(CONTACTS, R.string.contacts);
        titles.put(RECENT, R.string.recent);
        titles.put(ABOUT, R.string.about);
    }

    /**
     * Hands the number to the keypad fragment without changing which tab is shown.
     */
    public void selectKeypadTab(String number) {
        ((KeypadFragment) tabs.get(KEYPAD)).setNumber(number);
    }

    public int setDefault() {
        // Runs later on the calling thread's looper. The caller gets KEYPAD back immediately,
        // before the switch happens.
        new Handler().postDelayed(() -> setActiveFragment(KEYPAD), 300);
        return KEYPAD;
    }

    public void setActiveFragment(int fragmentId) {
        if (fragmentId == activeFragment)
            return;
        // Any exception, such as a null action bar, is swallowed. activeFragment then keeps its
        // old value, so the same id can be tried again.
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_root, tabs.get(fragmentId));
            ft.commit();

            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(titles.get(fragmentId));

            activeFragment = fragmentId;
        } catch (Exception e) {
        }
    }

    /**
     * An intent with no data leaves the keypad as it is. This can be called again for a later
     * intent.
     */
    public void checkTelNumber(Intent intent) {
        if (intent != null && intent.getData() != null) {
            // The part after the scheme, decoded, so "tel:123" gives "123" and "tel:%2B123" gives
            // "+123".
            String number = intent.getData().getSchemeSpecificPart();
            ((KeypadFragment) tabs.get(KEYPAD)).setNumber(number);
        }
    }


}
