/*
 * Holds the state of one call: the contact shown, the SDK call and account ids, and flags for
 * connection, hold, audio route, video, file playback and recording, plus the elapsed-time
 * counters. CallManager creates one per call and fills and toggles its public fields.
 */
package com.drarilio.mobileextension.android.sip.call;

import android.graphics.Point;

public class CallInfo{
    public int callId;
    public long accId;
    public String name;//name (or number) to display
    public String number;
    public String image;
    public boolean isIncomingCall;
    public boolean isActiveCall;
    public boolean isCallConnected;
    public boolean isMuted;
    public boolean isHold;
    public Point videoScreenSize;

    public boolean isSpeakerOn;
    public boolean isBluetooth;
    public boolean isPlayFile;
    public boolean isSendVideoEnabled;
    public boolean isShowVideoScreen;
    public boolean isShowVideoOptions;
    public boolean isLocalHold;
    public boolean isRemoteHold;
    public boolean isRecordCall;
    public boolean sideRotateVideoScreen;
    public boolean isShowFeedback;
    public boolean initialized;

    /**
     * pointTime marks the last timer tick in milliseconds, and totalTime sums the time accumulated
     * since connection.
     */
    public long pointTime = 0;
    public long totalTime = 0;

    public CallInfo() {
    }

    /**
     * Delegates with an accId of 0.
     */
    public CallInfo(String number, boolean isIncomingCall, boolean isSendVideoEnabled) {
        this(0, number, isIncomingCall, isSendVideoEnabled);
    }

    /**
     * Every new call starts active with video options shown; only an outgoing call with video
     * enabled also starts with the speaker on and the video screen shown.
     */
    public CallInfo(long accId, String number, boolean isIncomingCall, boolean isSendVideoEnabled) {
        this.accId = accId;
        this.number = number;
        this.isIncomingCall = isIncomingCall;
        this.isSendVideoEnabled = isSendVideoEnabled;
        isShowVideoOptions = true;

        isActiveCall = true;

        if (isSendVideoEnabled && !isIncomingCall) {
            isSpeakerOn = true;
        }

        if (!isIncomingCall && isSendVideoEnabled){
            isShowVideoScreen = true;
        }
    }
}
