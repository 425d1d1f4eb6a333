/*
 * Static helpers that show or hide the soft keyboard, either through the InputMethodManager for a
 * view, activity or dialog, or by setting a window's soft input mode. The manager-based calls look
 * the manager up each time and skip their work when the lookup returns null.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    public static void openKeyboard(Context context, EditText editText) {
        // Focus is requested before toggling so the keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Uses the window token of the given view, so that view must be attached to a window for the
     * hide to reach it.
     */
    public static void hideKeyboard(Context context, View currentView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentView = activity.getCurrentFocus();
        // With nothing focused, a new detached View is used instead; it has no window token.
        if (currentView == null) {
            currentView = new View(activity);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        // A dialog with no focused view returns without touching the keyboard.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * These two only set the window's soft input mode instead of acting on the keyboard directly.
     */
    public static void openKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void hideKeyboard(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
