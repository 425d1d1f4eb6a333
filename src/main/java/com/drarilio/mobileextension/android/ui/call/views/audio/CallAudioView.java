/*
 * Lays out the audio call screen as a vertical, horizontally centred column holding three bound
 * children: caller info, call options and the answer and hang-up controls. It adds no logic of its
 * own. setInfo and onEvent pass each call straight to the three children in the same fixed order,
 * so every child sees the same CallInfo snapshot or screen event.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.call.CallInfo;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;

public class CallAudioView extends LinearLayout implements CallScreenEvent.Callback {

    @BindView(R.id.call_user_info_view)
    CallUserInfoView callUserInfoView;

    @BindView(R.id.call_options_view)
    CallOptionsView callOptionsView;

    @BindView(R.id.call_control_view)
    CallControlView callControlView;


    public CallAudioView(Context context) {
        super(context);
        init(context);
    }

    public CallAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_audio, this, true);

        // Fields are bound right after inflation, so all three children exist before setInfo or
        // onEvent uses them.
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the options view receives the activity; it keeps it for playing a file.
     */
    public void setInfo(CallInfo info, Activity activity) {
        callUserInfoView.setInfo(info);
        callOptionsView.setInfo(info, activity);
        callControlView.setInfo(info);
    }

    @Override
    public void onEvent(int eventId, String data, boolean isVisible) {
        callUserInfoView.onEvent(eventId, data, isVisible);
        callOptionsView.onEvent(eventId, data, isVisible);
        callControlView.onEvent(eventId, data, isVisible);
    }

}
