package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.AnimationUtil;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.call.CallInfo;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;

/**
 * Information about who we call
 */
public class CallUserInfoView extends LinearLayout implements CallScreenEvent.Callback {

    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_contact_name)
    TextView tvContactName;
    @BindView(R.id.tv_call_to)
    TextView tvCallTo;
    @BindView(R.id.tv_call_duration)
    TextView tvCallDuration;

    public CallUserInfoView(Context context) {
        super(context);
        init(context);
    }

    public CallUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view. Binding
     * must follow, or the required lookups throw.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_user_info, this, true);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The photo loads asynchronously and is applied in the callback. The duration line shows
     * incoming or dialing until UPDATE_STATUS or UPDATE_HOLD_STATE replaces it. The whole view is
     * visible only while isShowVideoOptions is set.
     */
    public void setInfo(CallInfo callInfo) {
        // A null image leaves the current photo in place.
        if (callInfo.image != null) {
            SipManager.getInstance().getContactsManager().loadCallImage(bitmap -> ivPhoto.setImageBitmap(bitmap), callInfo.image);
        }
        tvContactName.setText(callInfo.name);
        tvCallTo.setText(callInfo.number);
        tvCallDuration.setText(callInfo.isIncomingCall ? R.string.incoming_call : R.string.dialing);
        // This only hides the photo. SHOW_VIDEO_SCREEN is what can show it again.
        if (callInfo.isCallConnected && callInfo.isShowVideoScreen) {
            ivPhoto.setVisibility(GONE);
        }
        setVisibility(callInfo.isShowVideoOptions ? View.VISIBLE : View.GONE);
    }

    /**
     * Only UPDATE_STATUS, UPDATE_HOLD_STATE, SHOW_VIDEO_SCREEN and SHOW_VIDEO_OPTIONS are handled.
     * str is read only for the first two, and val only for the last two.
     */
    @Override
    public void onEvent(int event, String str, boolean val) {
        switch (event) {
            // both events carry the text to show in the duration line
            case CallScreenEvent.UPDATE_STATUS:
            case CallScreenEvent.UPDATE_HOLD_STATE:
                tvCallDuration.setText(str);
                break;
            case CallScreenEvent.SHOW_VIDEO_SCREEN:
                // true hides the photo and false shows it.
                ivPhoto.setVisibility(val ? GONE : View.VISIBLE);
                break;
            case CallScreenEvent.SHOW_VIDEO_OPTIONS:
                // Fades the whole view in or out instead of switching visibility at once.
                if (val) {
                    AnimationUtil.showAnimationAlpha(this);
                } else {
                    AnimationUtil.hideAnimationAlpha(this);
                }
                break;
        }
    }
}
