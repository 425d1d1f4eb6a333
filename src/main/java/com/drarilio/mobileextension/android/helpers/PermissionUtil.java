/*
 * Checks and requests runtime permissions, with the requests made through the Dexter library. The
 * check methods read the current grant state from the system. The request methods ask the user,
 * call PermissionGrantedListener only when all requested permissions end up granted, and otherwise
 * show a permission_denied toast.
 */
package com.drarilio.mobileextension.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.drarilio.mobileextension.android.R;

import java.util.List;

public class PermissionUtil {

    public static boolean checkPermission(Context context, String key) {
        return ActivityCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission not granted. An empty array returns true. A call with
     * one String resolves to the single-key overload instead.
     */
    public static boolean checkPermission(Context context, String... keys) {
        for (String key : keys) {
            if (ActivityCompat.checkSelfPermission(context, key) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The listener fires only on grant. Denial shows a toast. After a rationale the request goes on
     * and the user is asked again.
     */
    public static void request(Activity activity, PermissionGrantedListener listener, String key) {
        Dexter.withActivity(activity)
                .withPermission(key)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request without a custom rationale screen, so the system
                        // prompt goes ahead.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Ignores the report and re-checks every key against the system once Dexter finishes. With two
     * keys where one is denied, only the toast appears and the listener is not called.
     */
    public static void request(Activity activity, PermissionGrantedListener listener, String... keys) {
        Dexter.withActivity(activity)
                .withPermissions(keys)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (checkPermission(activity, keys)) {
                            listener.onPermissionGranted();
                        } else {
                            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // A rationale request is shown as a denial, then the user is asked again.
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                        token.continuePermissionRequest();
                    }
                })
                .check();

    }

    /**
     * Called only on success; denial is handled inside PermissionUtil with a toast.
     */
    public interface PermissionGrantedListener{
        void onPermissionGranted();
    }
}
