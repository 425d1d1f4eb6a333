/*
 * Connects a KeypadFragment to its layout. It looks up the number field and each key, call,
 * contact, backspace and keyboard view by id, and attaches click and long-click listeners that
 * call the fragment's handlers. Each view with a handler is kept so unbind can detach it. Lookups
 * use Utils.findRequiredView, so a missing id fails the constructor instead of leaving a null. Key
 * clicks cast the tapped view to ViewGroup, and the keyboard click casts it to ImageView, before
 * the handler runs. unbind may run once: it clears the fragment's field and every listener and
 * view reference it set.
 */
package com.drarilio.mobileextension.android.ui.main.tabs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.DigitsEditText;

public class KeypadFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here marks the binding as already cleared.
     */
    private KeypadFragment target;

    /**
     * These views are kept only so unbind can remove the listeners set on them. There is one field
     * per view that gets a handler.
     */
    private View tv0View;
    private View tv1View;
    private View tv2View;
    private View tv3View;
    private View tv4View;
    private View tv5View;
    private View tv6View;
    private View tv7View;
    private View tv8View;
    private View tv9View;
    private View tvAsteriskView;
    private View tvNumberSignView;
    private View rlAudioCallView;
    private View rlVideoCallView;
    private View rlAddContactView;
    private View ivBackspaceView;
    private View ivKeyboardView;

    public KeypadFragment_ViewBinding(KeypadFragment target, View source) {
        this.target = target;

        // Fails unless the view with this id is a DigitsEditText, since the fragment edits the
        // number through that type.
        target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_dial_number, "field 'etNumber'", DigitsEditText.class);
        View view;
        // The 0 key is the only digit with two handlers: a click adds '0' and a long click adds
        // '+'. The description string names both methods for the error message.
        view = Utils.findRequiredView(source, R.id.tv_0, "method 'onClickKeypad' and method 'onLongClickPlus'");
        tv0View = view;
        // ButterKnife's debouncing listener lets one click through and drops clicks that follow in
        // quick succession, so a double tap adds one digit.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam checks that the clicked view is a ViewGroup and fails with a message
                // naming onClickKeypad otherwise, since the handler reads the key's first child.
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        // The long-click listener is not debounced. Its result comes from the handler, which
        // returns true so the click is not delivered too.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickPlus();
            }
        });
        // Keys 1 to 9, '*' and '#' follow the same pattern as 0, but with a click handler only.
        view = Utils.findRequiredView(source, R.id.tv_1, "method 'onClickKeypad'");
        tv1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_2, "method 'onClickKeypad'");
        tv2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_3, "method 'onClickKeypad'");
        tv3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_4, "method 'onClickKeypad'");
        tv4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_5, "method 'onClickKeypad'");
        tv5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_6, "method 'onClickKeypad'");
        tv6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_7, "method 'onClickKeypad'");
        tv7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_8, "method 'onClickKeypad'");
        tv8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_9, "method 'onClickKeypad'");
        tv9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_asterisk, "method 'onClickKeypad'");
        tvAsteriskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_number_sign, "method 'onClickKeypad'");
        tvNumberSignView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        // The action buttons call handlers that take no parameter, so there is no cast.
        view = Utils.findRequiredView(source, R.id.rl_audio_call, "method 'onClickAudioCall'");
        rlAudioCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAudioCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_video_call, "method 'onClickVideoCall'");
        rlVideoCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickVideoCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_add_contact, "method 'onClickAddContact'");
        rlAddContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAddContact();
            }
        });
        // Backspace, like 0, has both handlers: a click deletes one character or the selection,
        // and a long click clears the whole field.
        view = Utils.findRequiredView(source, R.id.iv_backspace, "method 'onClickBackSpace' and method 'onLongClickBackSpace'");
        ivBackspaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBackSpace();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickBackSpace();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_keyboard, "method 'onClickKeyboard'");
        ivKeyboardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Cast to ImageView because the handler tints the icon it receives.
                target.onClickKeyboard(Utils.castParam(p0, "doClick", 0, "onClickKeyboard", 0, ImageView.class));
            }
        });
    }

    @Override
    public void unbind() {
        KeypadFragment target = this.target;
        // A second unbind call fails here, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment's field lets setNumber see a null etNumber and store the number
        // for later instead of writing to a dropped view.
        target.etNumber = null;

        // The 0 key and backspace have both their click and long-click listeners removed, because
        // both were set on them.
        tv0View.setOnClickListener(null);
        tv0View.setOnLongClickListener(null);
        tv0View = null;
        tv1View.setOnClickListener(null);
        tv1View = null;
        tv2View.setOnClickListener(null);
        tv2View = null;
        tv3View.setOnClickListener(null);
        tv3View = null;
        tv4View.setOnClickListener(null);
        tv4View = null;
        tv5View.setOnClickListener(null);
        tv5View = null;
        tv6View.setOnClickListener(null);
        tv6View = null;
        tv7View.setOnClickListener(null);
        tv7View = null;
        tv8View.setOnClickListener(null);
        tv8View = null;
        tv9View.setOnClickListener(null);
        tv9View = null;
        tvAsteriskView.setOnClickListener(null);
        tvAsteriskView = null;
        tvNumberSignView.setOnClickListener(null);
        tvNumberSignView = null;
        rlAudioCallView.setOnClickListener(null);
        rlAudioCallView = null;
        rlVideoCallView.setOnClickListener(null);
        rlVideoCallView = null;
        rlAddContactView.setOnClickListener(null);
        rlAddContactView = null;
        ivBackspaceView.setOnClickListener(null);
        ivBackspaceView.setOnLongClickListener(null);
        ivBackspaceView = null;
        // The keyboard icon is the last view bound. After this, no listener set by the constructor
        // remains.
        ivKeyboardView.setOnClickListener(null);
        ivKeyboardView = null;
    }
}
