/*
 * Reports whether the device has a connected network right now, using the connectivity service
 * from the application context so no activity is needed.
 */
package com.drarilio.mobileextension.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarilio.mobileextension.android.App;

public class NetworkUtil {

    /**
     * True while the active network is connected. No active network gives false.
     */
    public static boolean isInternetAccess() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no internet rather than as an error.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
