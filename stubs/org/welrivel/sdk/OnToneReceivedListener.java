// Stands in for the SIP SDK (org.welrivel): a DTMF tone came from the peer.
package org.welrivel.sdk;

public interface OnToneReceivedListener {
    /** tone is the DTMF digit: '0'..'9', '*', '#' (or 'A'..'D'). */
    void onToneReceived(int callId, char tone);
}
