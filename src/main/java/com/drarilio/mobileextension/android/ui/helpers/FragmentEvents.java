/*
 * Declares show and hide callbacks that take no arguments and return nothing.
 */
package com.drarilio.mobileextension.android.ui.helpers;

public interface FragmentEvents {

    void show();

    void hide();
}
