/*
 * Wires CallDtmfView's edit field and fourteen clickable views to its handler methods, using the
 * view itself as the search root. Each view that gets a listener is also kept in a field, so
 * unbind can later remove those listeners and drop every reference to the target. Twelve key views
 * share onClickKeypad, the close button calls onClickCloseDtmf, and the backspace view and the 0
 * key each get both a click and a long-click handler. Every lookup is required, so a layout
 * missing any of these ids fails during binding.
 */
package com.drarilio.mobileextension.android.ui.call.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CallDtmfView_ViewBinding implements Unbinder {
    private CallDtmfView target;

    /**
     * One field per view that got a listener, kept only so unbind can detach it; the field names
     * are used as they stand.
     */
    private View view7f080053;
    private View view7f08015c;
    private View view7f080168;
    private View view7f08015d;
    private View view7f08015e;
    private View view7f08015f;
    private View view7f080160;
    private View view7f080161;
    private View view7f080162;
    private View view7f080163;
    private View view7f080164;
    private View view7f080165;
    private View view7f080176;
    private View view7f0800ba;

    public CallDtmfView_ViewBinding(CallDtmfView target) {
        // The view serves as its own search root because init inflates the keypad layout into it
        // before calling ButterKnife.bind.
        this(target, target);
    }

    public CallDtmfView_ViewBinding(final CallDtmfView target, View source) {
        this.target = target;

        View view;
        // A required lookup throws at bind time, naming the field or method, if the id is absent
        // from the layout.
        target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_dial_number, "field 'etNumber'", EditText.class);
        view = Utils.findRequiredView(source, R.id.button_close_dtmf, "method 'onClickCloseDtmf'");
        view7f080053 = view;
        // Click handlers go through ButterKnife's debouncing listener, which filters out rapid
        // repeated clicks so one quick double tap does not fire a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCloseDtmf();
            }
        });
        // The 0 key is the only key with two handlers: a click types "0" and sends its tone, and a
        // long click types "+".
        view = Utils.findRequiredView(source, R.id.tv_0, "method 'onClickKeypad' and method 'onLongClickPlus'");
        view7f08015c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam casts the clicked view to ViewGroup for onClickKeypad, which reads its
                // first child; a key that is not a ViewGroup fails here with an error naming the
                // method.
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickPlus();
            }
        });
        // Keys 1 to 9 repeat the same click-only wiring to onClickKeypad, each kept in its own
        // field.
        view = Utils.findRequiredView(source, R.id.tv_1, "method 'onClickKeypad'");
        view7f08015d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_2, "method 'onClickKeypad'");
        view7f08015e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_3, "method 'onClickKeypad'");
        view7f08015f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_4, "method 'onClickKeypad'");
        view7f080160 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_5, "method 'onClickKeypad'");
        view7f080161 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_6, "method 'onClickKeypad'");
        view7f080162 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_7, "method 'onClickKeypad'");
        view7f080163 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_8, "method 'onClickKeypad'");
        view7f080164 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_9, "method 'onClickKeypad'");
        view7f080165 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        // The asterisk and number-sign keys use the same click-only wiring; sendDTMFTone tells
        // them apart by view id.
        view = Utils.findRequiredView(source, R.id.tv_asterisk, "method 'onClickKeypad'");
        view7f080168 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_number_sign, "method 'onClickKeypad'");
        view7f080176 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
            }
        });
        // Backspace gets two handlers: a click deletes one character and a long click clears the
        // field.
        view = Utils.findRequiredView(source, R.id.iv_backspace, "method 'onClickBackSpace' and method 'onLongClickBackSpace'");
        view7f0800ba = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The raw view is passed unchanged, since onClickBackSpace accepts any View.
                target.onClickBackSpace(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickBackSpace();
            }
        });
    }

    @Override
    public void unbind() {
        CallDtmfView target = this.target;
        // Unbinding twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etNumber = null;

        // Each stored view loses its click listener so the anonymous listeners, which capture
        // target, no longer keep the keypad view reachable.
        view7f080053.setOnClickListener(null);
        view7f080053 = null;
        view7f08015c.setOnClickListener(null);
        // Only the 0 key and backspace had long-click listeners, so only those two are cleared
        // here as well.
        view7f08015c.setOnLongClickListener(null);
        view7f08015c = null;
        view7f08015d.setOnClickListener(null);
        view7f08015d = null;
        view7f08015e.setOnClickListener(null);
        view7f08015e = null;
        view7f08015f.setOnClickListener(null);
        view7f08015f = null;
        view7f080160.setOnClickListener(null);
        view7f080160 = null;
        view7f080161.setOnClickListener(null);
        view7f080161 = null;
        view7f080162.setOnClickListener(null);
        view7f080162 = null;
        view7f080163.setOnClickListener(null);
        view7f080163 = null;
        view7f080164.setOnClickListener(null);
        view7f080164 = null;
        view7f080165.setOnClickListener(null);
        view7f080165 = null;
        view7f080168.setOnClickListener(null);
        view7f080168 = null;
        view7f080176.setOnClickListener(null);
        view7f080176 = null;
        // Backspace is cleared last, both listeners, leaving every stored view field null after
        // unbind.
        view7f0800ba.setOnClickListener(null);
        view7f0800ba.setOnLongClickListener(null);
        view7f0800ba = null;
    }
}
