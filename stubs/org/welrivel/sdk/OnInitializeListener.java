// Stands in for the SIP SDK (org.welrivel): result of AbtoPhone.initialize.
package org.welrivel.sdk;

public interface OnInitializeListener {
    enum InitializeState {SUCCESS, FAIL}

    void onInitializeState(InitializeState state, String message);
}
