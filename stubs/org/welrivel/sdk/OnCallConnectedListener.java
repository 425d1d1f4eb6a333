// Stands in for the SIP SDK (org.welrivel): a call was connected.
package org.welrivel.sdk;

public interface OnCallConnectedListener {
    /** remoteContact is the peer's SIP address. */
    void onCallConnected(int callId, String remoteContact);
}
