/*
 * Drives the in-call option buttons: mute, hold, speaker, video, recording, Bluetooth, play file
 * and DTMF. Each tap calls the shared CallManager, which returns the new on/off state, and the
 * matching show method swaps that button's icon and, for some buttons, its label. setInfo redraws
 * every button from a CallInfo snapshot and must run before playFile, because it stores the
 * activity that playFile passes on. onEvent updates single buttons or fades the whole panel in or
 * out.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.AnimationUtil;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.call.CallInfo;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;

public class CallOptionsView extends LinearLayout implements CallScreenEvent.Callback {

    private CallManager manager;
    /**
     * Set by setInfo and handed to the call manager when a file is played; it stays null until
     * setInfo runs.
     */
    private Activity activity;

    @BindView(R.id.ll_mute)
    LinearLayout llMute;

    @BindView(R.id.ll_hold)
    LinearLayout llHold;

    @BindView(R.id.ll_speaker)
    LinearLayout llSpeaker;

    @BindView(R.id.ll_video)
    LinearLayout llVideo;

    @BindView(R.id.ll_record_call)
    LinearLayout llRecordCall;

    @BindView(R.id.ll_bluetooth)
    LinearLayout llBluetooth;

    @BindView(R.id.ll_play_file)
    LinearLayout llPlayFile;

    public CallOptionsView(Context context) {
        super(context);
        init(context);
    }

    public CallOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        manager = SipManager.getInstance().getCallManager();
        LayoutInflater.from(context).inflate(R.layout.view_call_options, this, true);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @OnClick(R.id.ll_mute)
    public void mute() {
        // The returned value is the new mute state, and it picks the icon and label.
        showMute(manager.mute());
    }

    /**
     * ll_sent_dtmf has no bound field, and a DTMF request changes no icon or label.
     */
    @OnClick(R.id.ll_sent_dtmf)
    public void dtmf() {
        manager.dtmf();
    }

    @OnClick(R.id.ll_speaker)
    public void speaker() {
        showSpeaker(manager.speaker());
    }

    @OnClick(R.id.ll_hold)
    public void hold() {
        showHold(manager.hold());
    }

    @OnClick(R.id.ll_play_file)
    public void playFile() {
        // Shown as not playing at once; PLAY_FILE later sets the real play state.
        showPlayFile(false);
        manager.playFile(activity);
    }

    @OnClick(R.id.ll_record_call)
    public void recordCall() {
        showRecordCall(manager.recordCall());
    }

    @OnClick(R.id.ll_video)
    public void video() {
        showVideo(manager.video());
    }

    @OnClick(R.id.ll_bluetooth)
    public void bluetooth() {
        showBluetooth(manager.changeBluetoothStatus());
    }

    public void setInfo(CallInfo info, Activity activity) {
        this.activity = activity;
        showMute(info.isMuted);
        showSpeaker(info.isSpeakerOn);
        showHold(info.isHold);
        showVideo(info.isSendVideoEnabled);
        showRecordCall(info.isRecordCall);
        showBluetooth(info.isBluetooth);
        showPlayFile(info.isPlayFile);
        //options are visible if call is connected and video options are shown
        setVisibility(info.isCallConnected && info.isShowVideoOptions ? VISIBLE : GONE);
    }

    /**
     * Called here only with true, from CALL_CONNECTED. It fades the panel in only when the panel
     * is GONE, so an already visible panel is not animated again. A false argument would hide the
     * panel at once.
     */
    private void enableOptionButtons(boolean isAudioCall) {
        if (isAudioCall) {
            if (getVisibility() == GONE) {
                AnimationUtil.showAnimationAlpha(this);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void showMute(boolean isOn) {
        // When muted, the icon and text offer unmuting, so the button shows what a tap would do.
        int resId = isOn ? R.drawable.ic_mute_off : R.drawable.ic_mute_on;
        int resTextId = isOn ? R.string.unmute : R.string.mute;
        initButton(llMute, resId, resTextId);
    }

    private void showSpeaker(boolean isOn) {
        int resId = isOn ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off;
        // For the speaker, the icon and label show the current state rather than the next action.
        int resTextId = isOn ? R.string.speaker : R.string.speaker_off;
        initButton(llSpeaker, resId, resTextId);
    }

    private void showHold(boolean isOn) {
        // Like mute, hold shows the opposite action: while on hold it shows the unhold icon and
        // label.
        int resId = isOn ? R.drawable.ic_unhold : R.drawable.ic_hold;
        int resTextId = isOn ? R.string.unhold : R.string.hold;
        initButton(llHold, resId, resTextId);
    }

    private void showVideo(boolean isOn) {
        int resId = isOn ? R.drawable.ic_video_on : R.drawable.ic_video_off;
        // A text id of 0 leaves the label from the layout in place, so video, Bluetooth and
        // recording change only their icon.
        initButton(llVideo, resId, 0);
    }

    private void showBluetooth(boolean isOn) {
        int resId = isOn ? R.drawable.ic_bluetooth_on : R.drawable.ic_bluetooth;
        initButton(llBluetooth, resId, 0);
    }

    private void showRecordCall(boolean isOn) {
        int resId = isOn ? R.drawable.ic_recording : R.drawable.ic_record;
        initButton(llRecordCall, resId, 0);
    }

    private void showPlayFile(boolean isOn) {
        int resId = isOn ? R.drawable.ic_stop : R.drawable.ic_play;
        int resTextId = isOn ? R.string.stop : R.string.play_file;
        initButton(llPlayFile, resId, resTextId);
    }

    /**
     * Expects each button layout's first child to be an ImageView and, when a label is given, its
     * second child to be a TextView. The casts throw if the layout differs.
     */
    private void initButton(LinearLayout llButton, int resId, int resTextId) {
        ImageView imageView = (ImageView) llButton.getChildAt(0);
        imageView.setImageResource(resId);
        if (resTextId != 0) {
            TextView textView = (TextView) llButton.getChildAt(1);
            textView.setText(resTextId);
        }
    }

    @Override
    public void onEvent(int eventId, String data, boolean isVisible) {
        // CALL_CONNECTED fades the panel in, PLAY_FILE sets the play-file state, SHOW_VIDEO_SCREEN
        // sets the video icon, and SHOW_VIDEO_OPTIONS fades the panel in or out. Other ids are
        // ignored.
        switch (eventId) {
            case CallScreenEvent.CALL_CONNECTED:
                enableOptionButtons(true);
                break;
            case CallScreenEvent.PLAY_FILE:
                showPlayFile(isVisible);
                break;
            case CallScreenEvent.SHOW_VIDEO_SCREEN:
                showVideo(isVisible);
                break;
            // Unlike CALL_CONNECTED, this runs the show or hide animation without checking the
            // panel's current visibility.
            case CallScreenEvent.SHOW_VIDEO_OPTIONS:
                if (isVisible) {
                    AnimationUtil.showAnimationAlpha(this);
                } else {
                    AnimationUtil.hideAnimationAlpha(this);
                }
                break;
        }
    }

}
