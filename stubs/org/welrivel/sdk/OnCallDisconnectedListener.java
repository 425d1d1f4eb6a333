// Stands in for the SIP SDK (org.welrivel): a call ended.
package org.welrivel.sdk;

public interface OnCallDisconnectedListener {
    /** statusCode and statusText are the SIP status that ended the call (e.g. 200 after a BYE). */
    void onCallDisconnected(int callId, String reason, int statusCode, String statusText);
}
