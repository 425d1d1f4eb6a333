/*
 * Connects a SearchWidget to its views. It looks up the input row, label row, search field and
 * clear button under the given source view, stores the first three in the widget's fields, and
 * attaches click and text listeners that call the widget's handlers. It keeps its own references
 * to the source views and the text watcher so unbind can detach exactly those listeners and null
 * the widget's fields.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class SearchWidget_ViewBinding implements Unbinder {
    private SearchWidget target;

    private View layLabelView;
    private TextWatcher etSearchTextWatcher;
    private View etSearchView;
    private View clearSearchView;

    public SearchWidget_ViewBinding(SearchWidget target) {
        // Searches the widget itself as the view tree; SearchWidget instead binds against its
        // inflated layout through the two-argument form.
        this(target, target);
    }

    public SearchWidget_ViewBinding(final SearchWidget target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException naming the field or method when the id
        // is missing or the view has the wrong type.
        target.layInput = Utils.findRequiredViewAsType(source, R.id.lay_input, "field 'layInput'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.lay_label, "field 'layLabel' and method 'onClickLabel'");
        target.layLabel = Utils.castView(view, R.id.lay_label, "field 'layLabel'", LinearLayout.class);
        layLabelView = view;
        // The debouncing listener drops a click that arrives before the previous click's reset has
        // run, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLabel();
            }
        });

        view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onTextChanged'");
        target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
        etSearchView = view;
        etSearchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(etSearchTextWatcher);

        view = Utils.findRequiredView(source, R.id.but_clear_search, "method 'onClickClearSearch'");
        clearSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClearSearch();
            }
        });
    }

    @Override
    public void unbind() {
        SearchWidget target = this.target;
        // A second unbind fails here because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layInput = null;
        target.layLabel = null;
        target.etSearch = null;

        layLabelView.setOnClickListener(null);
        layLabelView = null;
        ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
        etSearchTextWatcher = null;
        etSearchView = null;
        clearSearchView.setOnClickListener(null);
        clearSearchView = null;
    }
}
