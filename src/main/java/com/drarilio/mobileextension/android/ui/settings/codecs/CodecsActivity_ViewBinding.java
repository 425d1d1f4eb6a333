/*
 * Fills the activity's toolbar and codec list fields by looking up their view ids. It searches the
 * window's decor view or a given root, and unbind clears the fields again.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CodecsActivity_ViewBinding implements Unbinder {
    private CodecsActivity target;

    public CodecsActivity_ViewBinding(CodecsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CodecsActivity_ViewBinding(CodecsActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvCodecs = Utils.findRequiredViewAsType(source, R.id.rv_codecs, "field 'rvCodecs'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CodecsActivity target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rvCodecs = null;
    }
}
