/*
 * Checks whether Android may restrict the app in the background to save battery, and offers a
 * dialog whose yes button opens the system prompt that exempts this package. isOptimizingBattery
 * reads the state through the application context from App, so it needs no screen. showDialog
 * needs a live activity, both to host the dialog and to start the system screen.
 */
package com.drarilio.mobileextension.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;

/**
 * Battery optimisation check and the prompt that asks to let the app run in the background.
 */
public class BatteryHelper {

    /**
     * True while the system may stop the app in the background, that is while the app is not on
     * the battery optimisation whitelist. Before Android M there is no such optimisation.
     */
    public boolean isOptimizingBattery() {
        // Below API 23 the PowerManager method does not exist, so this early return also keeps
        // older devices from calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        PowerManager pm = (PowerManager) App.getApp().getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not optimizing, so the result is false rather than an
        // exception.
        return pm != null && !pm.isIgnoringBatteryOptimizations(App.getApp().getPackageName());
    }

    /**
     * The positive button opens the system request to ignore battery optimisations for this
     * package.
     */
    public void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.battery_optimization_title)
                .setMessage(R.string.battery_optimization_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The request screen learns from the package: URI which app to exempt; without
                    // it the intent names no app.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
