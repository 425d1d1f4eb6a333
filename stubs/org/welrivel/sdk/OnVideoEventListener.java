// Stands in for the SIP SDK (org.welrivel): a video event (the remote frame size).
package org.welrivel.sdk;

public interface OnVideoEventListener {
    /** event 1: the remote video frame size (width x height in pixels) is known or changed. */
    void onVideoEvent(int event, int width, int height);
}
