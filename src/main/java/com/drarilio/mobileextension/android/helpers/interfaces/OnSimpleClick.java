/*
 * Callback for a click that carries no data to the listener.
 */
package com.drarilio.mobileextension.android.helpers.interfaces;

public interface OnSimpleClick {
    void onClick();
}
