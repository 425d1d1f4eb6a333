/*
 * Dial pad screen: key taps edit the number in a DigitsEditText at its cursor, and the call and
 * add-contact buttons act on the current text. addSymbol and onClickBackSpace rebuild the string
 * around the selection and then place the cursor. The soft keyboard is hidden when the view is
 * created and torn down, and is shown only while the keyboard toggle is on. Numbers from outside
 * arrive through setNumber and wait in receivedNumber until the view is bound, when onResume
 * writes them in.
 */
package com.drarilio.mobileextension.android.ui.main.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.DigitsEditText;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.ui.helpers.BaseFragment;

public class KeypadFragment extends BaseFragment {

    @BindView(R.id.et_dial_number)
    DigitsEditText etNumber;

    /**
     * Starts false, so the first tap on the keyboard icon turns the soft keyboard on.
     */
    private boolean enableKeyboard;

    private String receivedNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keypad;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the view appears; it opens only through
        // onClickKeyboard.
        imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes a number that setNumber received before etNumber was bound, then clears it so it
        // is applied once.
        if (receivedNumber != null) {
            etNumber.setText(receivedNumber);
            receivedNumber = null;
        }
    }

    @OnClick({R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_0, R.id.tv_asterisk, R.id.tv_number_sign})
    public void onClickKeypad(ViewGroup v) {
        // Each key is a group whose first child is the label; its text, such as '5' or '#', is the
        // symbol added.
        TextView tv = (TextView) v.getChildAt(0);
        addSymbol(tv.getText().toString());
    }

    private void addSymbol(String symbol) {
        String number = etNumber.getText().toString();
        // Symbols are accepted only while the text is shorter than 16 characters, so this path
        // adds at most 16. A selected range is replaced: with '1234' and '23' selected (start 1,
        // end 3), adding '9' gives '194'.
        if (number.length() < 16) {
            int startSelection = etNumber.getSelectionStart();
            int endSelection = etNumber.getSelectionEnd();
            number = number.substring(0, startSelection) + symbol + number.substring(endSelection);
            etNumber.setText(number);
            // The symbol is one character, so start+1 puts the cursor right after it; in the
            // example above, at 2.
            etNumber.setSelection(startSelection + 1);
        }
    }

    @OnClick(R.id.rl_audio_call)
    public void onClickAudioCall() {
        String number = etNumber.getText().toString();
        // Empty text does nothing. The false flag asks for an audio call, while the video button
        // passes true.
        if (number.length() > 0) {
            CallManager.startOutCall(getActivity(), number, false);
        }
    }

    @OnClick(R.id.rl_video_call)
    public void onClickVideoCall() {
        String number = etNumber.getText().toString();
        if (number.length() > 0) {
            CallManager.startOutCall(getActivity(), number, true);
        }
    }

    @OnClick(R.id.rl_add_contact)
    public void onClickAddContact() {
        String number = etNumber.getText().toString();
        if (number.length() > 0) {
            // Opens the contacts insert screen with the number filled in as the phone field.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            startActivity(intent);
        }
    }

    @OnClick(R.id.iv_backspace)
    public void onClickBackSpace() {
        String number = etNumber.getText().toString();
        if (number.length() > 0) {
            int startSelectionPos = etNumber.getSelectionStart();
            int endSelectionPos = etNumber.getSelectionEnd();
            // With no selection, the character before the cursor is removed: '1234' with the
            // cursor at 2 gives '134' with the cursor at 1. With the cursor at 0 there is nothing
            // before it, so nothing changes.
            if (startSelectionPos == endSelectionPos) {
                if (startSelectionPos == 0) {
                    return;
                }
                number = number.substring(0, startSelectionPos - 1) + number.substring(startSelectionPos);
                etNumber.setText(number);
                etNumber.setSelection(startSelectionPos - 1);
            } else {
                // With a selection, only the selected range is removed: '1234' with 1..3 selected
                // gives '14' with the cursor at 1.
                number = number.substring(0, startSelectionPos) + number.substring(endSelectionPos);
                etNumber.setText(number);
                etNumber.setSelection(startSelectionPos);
            }
        }
    }

    @OnLongClick(R.id.iv_backspace)
    public boolean onLongClickBackSpace() {
        etNumber.setText("");
        // Returning true consumes the long press, so the single-character delete click does not
        // also fire.
        return true;
    }

    @OnLongClick(R.id.tv_0)
    public boolean onLongClickPlus() {
        // A long press on 0 inserts '+' through the same length limit and selection handling.
        // Returning true keeps the '0' click from firing as well.
        addSymbol("+");
        return true;
    }

    @OnClick(R.id.iv_keyboard)
    public void onClickKeyboard(ImageView iv) {
        enableKeyboard = !enableKeyboard;
        // The icon is tinted one way when the toggle is on and another when it is off.
        String color = enableKeyboard ? "#77B42D" : "#666666";
        iv.setColorFilter(Color.parseColor(color));

        if (enableKeyboard) {
            etNumber.setActiveEditing(true);
            // The field is made focusable before requestFocus, since an unfocusable view cannot
            // take focus. The keyboard is then forced open.
            etNumber.setFocusable(true);
            etNumber.setFocusableInTouchMode(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etNumber, 0);
            etNumber.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            etNumber.setActiveEditing(false);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while etNumber is still bound; the call to super follows.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
        super.onDestroyView();
    }

    /**
     * This may be called before the view exists. The value is shown at once if the field is
     * bound, else stored for onResume.
     */
    public void setNumber(String number) {
        // Clearing receivedNumber after a direct set keeps onResume from writing the same value
        // again.
        receivedNumber = number;
        if (etNumber != null) {
            etNumber.setText(number);
            receivedNumber = null;
        }
    }
}
