/*
 * Text field that keeps the system soft keyboard away unless setActiveEditing(true) has been
 * called. The constructor adds the no-suggestions flag to whatever input type the layout set, and
 * on API 21 and later stops focus from opening the keyboard. After every focus change and touch,
 * the keyboard is hidden again if the input method is active on this view.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DigitsEditText extends EditText {
    /**
     * While true, focus and touch events leave the keyboard alone; it starts false.
     */
    private boolean activeEditing = false;

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (Build.VERSION.SDK_INT >= 21)
            setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (activeEditing)
            return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this))
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The normal touch handling runs first so cursor placement and clicks still work, and its
        // result is returned unchanged.
        boolean rv = super.onTouchEvent(event);
        if (activeEditing)
            return rv;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this))
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        return rv;
    }

    public void setActiveEditing(boolean activeEditing) {
        this.activeEditing = activeEditing;
    }

}
