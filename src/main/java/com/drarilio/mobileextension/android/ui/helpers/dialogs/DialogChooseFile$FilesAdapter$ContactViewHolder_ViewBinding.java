/*
 * Wires a file-list row holder to its row view: the constructor looks up the required text view by
 * id and stores it in the holder's name field, and unbind clears that field again.
 */
package com.drarilio.mobileextension.android.ui.helpers.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class DialogChooseFile$FilesAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private DialogChooseFile.FilesAdapter.ContactViewHolder target;

  public DialogChooseFile$FilesAdapter$ContactViewHolder_ViewBinding(
      DialogChooseFile.FilesAdapter.ContactViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    DialogChooseFile.FilesAdapter.ContactViewHolder target = this.target;
    // Nulling target just below makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
