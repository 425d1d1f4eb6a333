/*
 * Fills a codec row holder's title and switch fields from the row view, using
 * findRequiredViewAsType so an absent or wrongly typed id fails at bind time. Unbind sets both
 * fields back to null.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs.helpers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CodecsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CodecsAdapter.ViewHolder target;

    public CodecsAdapter$ViewHolder_ViewBinding(CodecsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.switchCodec = Utils.findRequiredViewAsType(source, R.id.switch_codec, "field 'switchCodec'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        CodecsAdapter.ViewHolder target = this.target;
        // Unbinding twice throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.switchCodec = null;
    }
}
