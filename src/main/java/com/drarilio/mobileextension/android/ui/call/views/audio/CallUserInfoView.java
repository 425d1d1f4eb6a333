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
     * incoming or dialing until event 3 or 4 replaces it. The whole view is visible only while
     * isShowVideoOptions is set.
     */
    public void setInfo(CallInfo callInfo) {
        // A null image leaves the current photo in place.
        if (callInfo.image != null) {
            SipManager.getInstance().getContactsManager().loadCallImage(bitmap -> ivPhoto.setImageBitmap(bitmap), callInfo.image);
        }
        tvContactName.setText(callInfo.name);
        tvCallTo.setText(callInfo.number);
        tvCallDuration.setText(callInfo.isIncomingCall ? R.string.incoming_call : R.string.dialing);
        // This only hides the photo. Event 8 is what can show it again.
        if (callInfo.isCallConnected && callInfo.isShowVideoScreen) {
            ivPhoto.setVisibility(GONE);
        }
        setVisibility(callInfo.isShowVideoOptions ? View.VISIBLE : View.GONE);
    }

    /**
     * Only events 3, 4, 8 and 9 are handled. str is read only for 3 and 4, and val only for 8 and
     * 9.
     */
    @Override
    public void onEvent(int event, String str, boolean val) {
        switch (event) {
            // both events carry the text to show in the duration line
            case 3:
            case 4:
                tvCallDuration.setText(str);
                break;
            case 8:
                // true hides the photo and false shows it.
                ivPhoto.setVisibility(val ? GONE : View.VISIBLE);
                break;
            case 9:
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
