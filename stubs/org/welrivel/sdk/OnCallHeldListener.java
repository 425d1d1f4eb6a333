// Stands in for the SIP SDK's (org.welrivel) call hold listener.
package org.welrivel.sdk;

public interface OnCallHeldListener {
    enum HoldState { ACTIVE, LOCAL_HOLD, REMOTE_HOLD }

    void onCallHeld(int callId, HoldState state);
}
