/*
 * Opens the main screen, switches to the about tab and checks its fragment, the version line built
 * from the installed package's versionName, the fixed SDK build text and the action bar title
 * taken from the about string.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.about;

import android.widget.TextView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.UiTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The about tab shows the app version and the SDK build date. */
public class AboutTest extends UiTestBase {

    @Test
    public void showsVersionAndSdkBuildDate() throws Exception {
        startMain(null);
        assertTrue(openTab(R.id.nav_about) instanceof AboutFragment);

        // The expected version is read from the package manager, not written out, so the check
        // holds whatever version the build sets.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("SIP SDK build 2020.06.11", ((TextView) main.findViewById(R.id.tv_sdk_build)).getText().toString());
        assertEquals(main.getString(R.string.about), main.getSupportActionBar().getTitle());
    }
}
