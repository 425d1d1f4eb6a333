/*
 * Shows a keypad overlay over the call that keeps the typed characters in an edit field and sends
 * a DTMF tone for each key to the current call. CallActivity feeds it every call event; only
 * SHOW_DTMF matters here, and it clears the field and fades the overlay in. Key presses go through
 * onClickKeypad, which appends the key's label and then maps the key id to a tone code in
 * sendDTMFTone. close() lets the activity's back handling hide an open keypad instead of ending
 * the call.
 */
package com.drarilio.mobileextension.android.ui.call.views;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.AnimationUtil;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;

/**
 * Keypad overlay for sending DTMF during a call; starts hidden and fades in on SHOW_DTMF.
 */
public class CallDtmfView extends RelativeLayout implements CallScreenEvent.Callback {

    @BindView(R.id.et_dial_number) EditText etNumber;

    public CallDtmfView(Context context) {
        super(context);
        init(context);
    }

    public CallDtmfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallDtmfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_dtmf, this, true);
        ButterKnife.bind(this);

        // It starts GONE, so close() returns false until SHOW_DTMF has shown it; being clickable
        // stops touches on the translucent backdrop from reaching the call views beneath.
        setVisibility(View.GONE);
        setBackgroundColor(0x88000000);
        setClickable(true);
    }

    @Override
    public void onEvent(int eventCode, String message, boolean flag) {
        if (eventCode == CallScreenEvent.SHOW_DTMF) {
            // Each opening starts with an empty field, so digits from an earlier opening are
            // dropped.
            etNumber.setText("");
            AnimationUtil.showAnimationAlpha(this);
        }
    }

    @OnClick(R.id.button_close_dtmf)
    public void onClickCloseDtmf() {
        AnimationUtil.hideAnimationAlpha(this);
    }

    @OnClick({
            R.id.tv_0,
            R.id.tv_1,
            R.id.tv_2,
            R.id.tv_3,
            R.id.tv_4,
            R.id.tv_5,
            R.id.tv_6,
            R.id.tv_7,
            R.id.tv_8,
            R.id.tv_9,
            R.id.tv_asterisk,
            R.id.tv_number_sign,
    })
    public void onClickKeypad(ViewGroup v) {
        // Each key is a ViewGroup whose first child is the TextView with its label; the label is
        // appended, the cursor is moved to the end, and then the tone is sent by key id.
        String number = etNumber.getText().toString();
        number += ((TextView) v.getChildAt(0)).getText();
        etNumber.setText(number);
        etNumber.setSelection(etNumber.length());

        sendDTMFTone(v.getId());
    }

    private void sendDTMFTone(int key) {
        // Keys map to consecutive tone codes, for example tv_0 to 7, tv_5 to 12 and tv_number_sign
        // to 18; an id outside the switch leaves -1, and then nothing is sent.
        int dtmfSignal = -1;
        switch (key) {
            case R.id.tv_0: {
                dtmfSignal = 7;
                break;
            }
            case R.id.tv_1: {
                dtmfSignal = 8;
                break;
            }
            case R.id.tv_2: {
                dtmfSignal = 9;
                break;
            }
            case R.id.tv_3: {
                dtmfSignal = 10;
                break;
            }
            case R.id.tv_4: {
                dtmfSignal = 11;
                break;
            }
            case R.id.tv_5: {
                dtmfSignal = 12;
                break;
            }
            case R.id.tv_6: {
                dtmfSignal = 13;
                break;
            }
            case R.id.tv_7: {
                dtmfSignal = 14;
                break;
            }
            case R.id.tv_8: {
                dtmfSignal = 15;
                break;
            }
            case R.id.tv_9: {
                dtmfSignal = 16;
                break;
            }
            case R.id.tv_asterisk: {
                dtmfSignal = 17;
                break;
            }
            case R.id.tv_number_sign: {
                dtmfSignal = 18;
                break;
            }
        }

        if (dtmfSignal != -1) {
            try {
                App.getApp()
                        .getAbtoPhone()
                        .sendTone(CallManager.getCallInfo().callId, dtmfSignal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A long press on 0 appends "+" without sending a tone, and returning true consumes the press
     * so the plain click handler does not also add "0".
     */
    @OnLongClick(R.id.tv_0)
    public boolean onLongClickPlus() {
        String number = etNumber.getText().toString();
        number += "+";
        etNumber.setText(number);
        etNumber.setSelection(etNumber.length());
        return true;
    }

    @OnClick(R.id.iv_backspace)
    public void onClickBackSpace(View v) {
        String number = etNumber.getText().toString();
        // The length check keeps an empty field from reaching substring(0, -1).
        if (number.length() > 0) {
            etNumber.setText(number.substring(0, number.length() - 1));
            etNumber.setSelection(etNumber.length());
        }
    }

    @OnLongClick(R.id.iv_backspace)
    public boolean onLongClickBackSpace() {
        // A long press clears the whole field at once and consumes the press, so no
        // single-character delete follows.
        etNumber.setText("");
        return true;
    }

    /**
     * Returns true only if it started hiding a visible keypad; CallActivity.onBackPressed relies
     * on this to decide whether back should end the call.
     */
    public boolean close() {
        if (getVisibility() == View.VISIBLE) {
            onClickCloseDtmf();
            return true;
        }
        return false;
    }
}
