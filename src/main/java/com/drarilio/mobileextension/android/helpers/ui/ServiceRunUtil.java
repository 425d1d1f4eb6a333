/*
 * Starts a service by class, as a foreground service on Android 8.0 and later. It also checks
 * whether a service class is running by comparing class names against the activity manager's list.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarilio.mobileextension.android.App;

public class ServiceRunUtil {

    public static void startService(Context context, Class<?> cls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground soon after it starts, or the
            // system treats it as an error.
            context.startForegroundService(new Intent(context, cls));
        } else {
            context.startService(new Intent(context, cls));
        }

    }

    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) App.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; on Android 8.0 and later this list holds only
        // the app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
