/*
 * Lets the drag callback reorder rows and commit the final order.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs.helpers;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onChange();
}
