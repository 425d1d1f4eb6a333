/*
 * Binds the account-name TextView of one row in the account chooser list to the holder's tvName
 * field, and clears it again on unbind. Only the two-argument constructor exists, so the caller
 * supplies the row view to search.
 */
package com.drarilio.mobileextension.android.ui.helpers.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class DialogChooseAccount$ChooseAccAdapter$AccViewHolder_ViewBinding implements Unbinder {
  private DialogChooseAccount.ChooseAccAdapter.AccViewHolder target;

  public DialogChooseAccount$ChooseAccAdapter$AccViewHolder_ViewBinding(
      DialogChooseAccount.ChooseAccAdapter.AccViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    DialogChooseAccount.ChooseAccAdapter.AccViewHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
