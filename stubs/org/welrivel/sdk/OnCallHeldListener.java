// Stands in for the SIP SDK (org.welrivel): a call was put on hold or taken off it.
package org.welrivel.sdk;

public interface OnCallHeldListener {
    enum HoldState { ACTIVE, LOCAL_HOLD, REMOTE_HOLD }

    void onCallHeld(int callId, HoldState state);
}
