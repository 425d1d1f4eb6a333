/*
 * Callback that hands the clicked item of type T to a listener.
 */
package com.drarilio.mobileextension.android.helpers.interfaces;

public interface OnItemClick<T> {
    void onClick(T item);
}
