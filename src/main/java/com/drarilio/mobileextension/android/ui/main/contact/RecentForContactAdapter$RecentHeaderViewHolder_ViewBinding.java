/*
 * Binds a date header holder's title text view by id from the header view, and clears it on
 * unbind.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class RecentForContactAdapter$RecentHeaderViewHolder_ViewBinding implements Unbinder {
  private RecentForContactAdapter.RecentHeaderViewHolder target;

  /**
   * Throws if tv_title is missing from the header layout or is not a TextView.
   */
  public RecentForContactAdapter$RecentHeaderViewHolder_ViewBinding(
      RecentForContactAdapter.RecentHeaderViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  /**
   * Works once; calling it again throws because target has been cleared.
   */
  @Override
  public void unbind() {
    RecentForContactAdapter.RecentHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
