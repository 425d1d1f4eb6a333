// Stands in for the SIP SDK (org.welrivel): an incoming SIP MESSAGE was answered and stored in DBProvider.
package org.welrivel.sdk;

public interface OnIncomingMessageListener {
    void onMessageReceived();
}
