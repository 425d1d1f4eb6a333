/*
 * Keeps one non-cancelable progress dialog in step with an activity's lifecycle: the constructor
 * registers it as an observer, pause dismisses a showing dialog and resume shows it again, and
 * show called while paused builds the dialog but waits for resume.
 */
package com.drarilio.mobileextension.android.ui.helpers.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class DialogLoadingHelper implements LifecycleObserver {
    private Context context;
    private ProgressDialog dialog;

    private boolean isPause;

    public DialogLoadingHelper(AppCompatActivity activity) {
        this.context = activity;
        activity.getLifecycle().addObserver(this);
    }

    public void show(int resId) {
        // While a dialog is already showing, another show call is ignored and the message stays as
        // it was.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(resId));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!isPause) {
                dialog.show();
            }
        }
    }

    public void hide() {
        // While paused the dialog is held back, not showing, and is dropped all the same so that
        // onResume does not show it again.
        if (dialog != null) {
            if (!isPause) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        isPause = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Resume brings back a dialog that pause dismissed or that show built while paused; hide
        // nulls it to prevent this.
        if (isPause && dialog != null) {
            dialog.show();
        }
        isPause = false;
    }
}
