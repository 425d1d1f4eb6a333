/*
 * Fills a number row holder's text view and call button fields by id from the row view, and clears
 * them again on unbind.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class ListNumbersAdapter$ContactViewHolder_ViewBinding implements Unbinder {
  private ListNumbersAdapter.ContactViewHolder target;

  /**
   * Throws if either id is missing from the row or names a view of another type.
   */
  public ListNumbersAdapter$ContactViewHolder_ViewBinding(ListNumbersAdapter.ContactViewHolder target,
      View source) {
    this.target = target;

    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.ibAudioCall = Utils.findRequiredViewAsType(source, R.id.b_audio_call, "field 'ibAudioCall'", ImageButton.class);
  }

  /**
   * Allowed once; a repeat call throws because target is already null.
   */
  @Override
  public void unbind() {
    ListNumbersAdapter.ContactViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumber = null;
    target.ibAudioCall = null;
  }
}
