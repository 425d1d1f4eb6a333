// Stands in for the SIP SDK's (org.welrivel) call-connected listener.
package org.welrivel.sdk;

public interface OnCallConnectedListener {
    /** remoteContact is the peer's SIP address. */
    void onCallConnected(int callId, String remoteContact);
}
