// Stands in for the SIP SDK (org.welrivel): a provisional answer (trying, ringing) to an outgoing call.
package org.welrivel.sdk;

public interface OnRemoteAlertingListener {
    /** statusCode is the provisional SIP status, e.g. 100, 180 or 183. */
    void onRemoteAlerting(int callId, int statusCode, String statusText);
}
