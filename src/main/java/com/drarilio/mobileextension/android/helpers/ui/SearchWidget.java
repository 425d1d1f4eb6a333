/*
 * Search box view that switches between a label row and an input row. It inflates widget_search,
 * binds the views and the click and text handlers through ButterKnife, then adds the inflated
 * layout as a child. Tapping the label fades in the input, focuses the field and asks for the
 * keyboard. The clear button reverses this: it empties the field, makes it unfocusable and hides
 * the keyboard. Every text change, and the clear, is reported to the optional OnChange listener.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.drarilio.mobileextension.android.R;

public class SearchWidget extends RelativeLayout {

    private OnChange<String> onChange;

    @BindView(R.id.lay_input)
    LinearLayout layInput;

    @BindView(R.id.lay_label)
    LinearLayout layLabel;

    @BindView(R.id.et_search)
    EditText etSearch;


    public SearchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SearchWidget(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // The layout is inflated without a parent, so its root's layout_ attributes are not
        // applied. ButterKnife.bind then runs SearchWidget_ViewBinding against that inflated root
        // before it is added.
        View root = inflate(context, R.layout.widget_search, null);
        ButterKnife.bind(this, root);
        addView(root);
    }

    public void hideKeyboard() {
        Context context = getContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    @OnClick(R.id.lay_label)
    public void onClickLabel() {
        // Acts only while the input row is hidden, so repeated taps on the label do nothing.
        if (layInput.getVisibility() == GONE) {

            AnimationUtil.hideAnimationAlpha(layLabel);
            AnimationUtil.showAnimationAlpha(layInput);

            // The clear handler turns focusability off, so it has to be restored here before
            // requestFocus can succeed.
            if (!etSearch.isFocusable()) {
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
            }
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etSearch, 0);
            // Puts the cursor after any existing text.
            etSearch.setSelection(etSearch.length());
        }
    }

    @OnClick(R.id.but_clear_search)
    public void onClickClearSearch() {
        if (layLabel.getVisibility() == GONE) {
            // hide layInput ,show layLabel and remove focus from EditText for losing keyboard
            AnimationUtil.hideAnimationAlpha(layInput);
            AnimationUtil.showAnimationAlpha(layLabel);

            // setText also goes through the bound text watcher, so the listener hears the empty
            // text from there as well as from the explicit call below.
            etSearch.setText("");
            etSearch.clearFocus();
            // While unfocusable, the field can't take focus again until the label is tapped.
            etSearch.setFocusable(false);
            etSearch.setFocusableInTouchMode(false);

            Context context = getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }

            if (onChange != null) {
                onChange.change("");
            }
        }
    }

    /**
     * Null is allowed and simply stops notifications.
     */
    public void setOnChange(OnChange<String> onChange) {
        this.onChange = onChange;
    }

    /**
     * Called through the watcher set up in SearchWidget_ViewBinding for each edit, passing the
     * whole current text.
     */
    @OnTextChanged(R.id.et_search)
    public void onTextChanged(CharSequence text) {
        if (onChange != null) {
            onChange.change(text.toString());
        }
    }

    public interface OnChange<T> {
        void change(T newText);
    }
}
