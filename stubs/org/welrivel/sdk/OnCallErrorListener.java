// Stands in for the SIP SDK (org.welrivel): a call failed.
package org.welrivel.sdk;

public interface OnCallErrorListener {
    /** code is the SIP status; icmp is true when no answer came at all (timeout or transport error). */
    void onCallError(String errorMessage, int code, boolean icmp);
}
