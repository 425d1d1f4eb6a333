// Stands in for the SIP SDK (org.welrivel): the device's connectivity changes.
package org.welrivel.sdk;

public interface OnNetworkEventListener {
    void onNetworkEvent(boolean connected, String description);
}
