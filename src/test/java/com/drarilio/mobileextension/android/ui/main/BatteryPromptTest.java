/*
 * Tests MainActivity's battery-optimisation prompt through the shadow PowerManager. It starts
 * MainActivity three times, tearing each one down before the next. ShadowDialog's shown list is
 * not cleared between starts, so the counts are cumulative. No dialog appears while the app is
 * exempt. Once optimised, one dialog appears, and its positive button starts
 * ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS for the app's package URI. A third start adds no
 * dialog.
 */
package com.drarilio.mobileextension.android.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarilio.mobileextension.android.R;

import com.drarilio.mobileextension.android.ui.UiTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity asks once to leave battery optimisation, and only while the app is optimised. */
public class BatteryPromptTest extends UiTestBase {

    @Test
    public void promptsOnceWhileOptimised() {
        PowerManager pm = app.getSystemService(PowerManager.class);
        // true marks the app as exempt, that is, not optimised.
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        startMain(null);
        assertTrue("no prompt while not optimised", ShadowDialog.getShownDialogs().isEmpty());
        controller.pause().stop().destroy();

        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        startMain(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.battery_optimization_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the click start the settings screen before the intent is
        // read.
        idle(0);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());
        controller.pause().stop().destroy();

        startMain(null);
        // The app is still optimised here, so the count staying at 1 shows the prompt is not
        // repeated.
        assertEquals("asked only once", 1, ShadowDialog.getShownDialogs().size());
    }
}
