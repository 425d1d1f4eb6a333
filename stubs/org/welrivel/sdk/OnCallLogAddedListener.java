// Stands in for the SIP SDK (org.welrivel): a call log row was stored.
package org.welrivel.sdk;

public interface OnCallLogAddedListener {
    void onCallLogAdded(int callLogId);
}
