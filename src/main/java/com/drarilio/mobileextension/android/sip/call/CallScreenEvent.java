/*
 * Integer event codes that CallManager passes to Callback.onEvent, with param1 carrying text such
 * as a status or hold message and param2 a flag such as whether video sending is on.
 */
package com.drarilio.mobileextension.android.sip.call;

public class CallScreenEvent {
    public interface Callback {
        void onEvent(int event, String param1, boolean param2);
    }

    public static final int CALL_CONNECTED = 1;
    public static final int CALL_DISCONNECTED = 2;
    public static final int UPDATE_STATUS = 3;
    public static final int UPDATE_HOLD_STATE = 4;
    public static final int SHOW_DTMF = 5;
    public static final int SEND_VIDEO_ENABLE = 7;
    public static final int SHOW_VIDEO_SCREEN = 8;
    public static final int SHOW_VIDEO_OPTIONS = 9;
    public static final int RESIZE_VIDEO_WINDOW = 10;
    public static final int PLAY_FILE = 11;
}
