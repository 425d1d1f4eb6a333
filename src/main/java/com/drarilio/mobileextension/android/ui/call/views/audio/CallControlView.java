/*
 * Shows the answer-with-audio, answer-with-video and hang-up buttons of a call and forwards their
 * taps to the shared CallManager, which is fetched once at construction. setInfo picks which
 * answer buttons are visible from the call state and from an SDK query on whether the call has
 * video. A later CALL_CONNECTED event hides both answer buttons.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.call.CallInfo;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;

public class CallControlView extends LinearLayout implements CallScreenEvent.Callback {

    private CallManager manager;

    @BindView(R.id.b_pickup_audio)
    ImageButton bPickupAudio;

    @BindView(R.id.b_pickup_video)
    ImageButton bPickupVideo;

    public CallControlView(Context context) {
        super(context);
        init(context);
    }

    public CallControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Taken before inflation and binding, so the click handlers always have a manager.
        manager = SipManager.getInstance().getCallManager();

        LayoutInflater.from(context).inflate(R.layout.view_call_control, this, true);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
    }

    @OnClick(R.id.b_pickup_audio)
    public void pickupAudio() {
        // false answers with audio only; pickupVideo passes true.
        manager.answerCall(false);

    }

    @OnClick(R.id.b_pickup_video)
    public void pickupVideo() {
        manager.answerCall(true);
    }

    @OnClick(R.id.b_hang_up)
    public void hangUp() {
        manager.endCall();
    }

    /**
     * The audio answer button shows only for an incoming call that is not yet connected; the video
     * one also needs the SDK to report a video call. An incoming, unconnected video call shows
     * both, while an outgoing call shows neither.
     */
    public void setInfo(CallInfo info) {
        boolean isVideoCall = false;
        try {
            // Any exception from the SDK query leaves isVideoCall false, so the video answer
            // button is then hidden.
            isVideoCall = App.getApp().getAbtoPhone().isVideoCall(info.callId);
        } catch (Exception ignore) {
        }
        //incoming show receive buttons
        bPickupAudio.setVisibility(!info.isCallConnected && info.isIncomingCall ? VISIBLE : GONE);
        //if it's video call show video Button
        bPickupVideo.setVisibility(info.isCallConnected || !info.isIncomingCall || !isVideoCall ? GONE : VISIBLE);
    }

    @Override
    public void onEvent(int eventId, String data, boolean isVisible) {
        // CALL_CONNECTED hides both answer buttons; hang-up is never hidden here.
        if (eventId == CallScreenEvent.CALL_CONNECTED) {
            bPickupAudio.setVisibility(GONE);
            bPickupVideo.setVisibility(GONE);
        }
    }
}
