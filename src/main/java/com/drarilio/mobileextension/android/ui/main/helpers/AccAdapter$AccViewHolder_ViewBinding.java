/*
 * Connects the three view fields of an account row holder to views looked up by id in the row
 * layout, and clears them again on unbind. Each lookup fails at once if the id is missing, rather
 * than leaving a null field.
 */
package com.drarilio.mobileextension.android.ui.main.helpers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class AccAdapter$AccViewHolder_ViewBinding implements Unbinder {
    private AccAdapter.AccViewHolder target;

    public AccAdapter$AccViewHolder_ViewBinding(AccAdapter.AccViewHolder target, View source) {
        this.target = target;

        target.status = Utils.findRequiredView(source, R.id.iv_status, "field 'status'");
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        AccAdapter.AccViewHolder target = this.target;
        // Calling unbind a second time fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.status = null;
        target.tvName = null;
        target.tvStatus = null;
    }
}
