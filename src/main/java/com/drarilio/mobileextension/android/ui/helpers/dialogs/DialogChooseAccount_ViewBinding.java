/*
 * Binds the account chooser's RecyclerView field and its cancel button click, and removes both on
 * unbind.
 */
package com.drarilio.mobileextension.android.ui.helpers.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class DialogChooseAccount_ViewBinding implements Unbinder {
  private DialogChooseAccount target;

  private View view7f080043;

  public DialogChooseAccount_ViewBinding(DialogChooseAccount target) {
    // The one-argument form searches the dialog's decor view, so the window content must already
    // be set; DialogChooseAccount calls setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  public DialogChooseAccount_ViewBinding(final DialogChooseAccount target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
    // The cancel button has no field on the target; only its view is kept, so that unbind can
    // remove the debouncing listener that calls onClickCancel.
    view = Utils.findRequiredView(source, R.id.b_cancel, "method 'onClickCancel'");
    view7f080043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  public void unbind() {
    DialogChooseAccount target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    view7f080043.setOnClickListener(null);
    view7f080043 = null;
  }
}
