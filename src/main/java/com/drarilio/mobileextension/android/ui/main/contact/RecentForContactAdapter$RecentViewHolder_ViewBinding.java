/*
 * Binds a recent-call row holder's status icon, date and name views by id from the row view, and
 * clears all three on unbind.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class RecentForContactAdapter$RecentViewHolder_ViewBinding implements Unbinder {
  private RecentForContactAdapter.RecentViewHolder target;

  /**
   * Each lookup throws if its id is missing or the view has the wrong type, naming the field in
   * the message.
   */
  public RecentForContactAdapter$RecentViewHolder_ViewBinding(
      RecentForContactAdapter.RecentViewHolder target, View source) {
    this.target = target;

    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  /**
   * A second call throws, since the first call sets target to null.
   */
  @Override
  public void unbind() {
    RecentForContactAdapter.RecentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStatus = null;
    target.tvDate = null;
    target.tvName = null;
  }
}
