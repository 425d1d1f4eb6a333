/*
 * Assigns the five views of a call-history row holder from its layout when constructed, and nulls
 * them again on unbind. Each lookup fails if its id is missing or the view has another type, so
 * the row layout must contain all five.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.recents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class RecentsAdapter$RecentViewHolder_ViewBinding implements Unbinder {
  private RecentsAdapter.RecentViewHolder target;

  public RecentsAdapter$RecentViewHolder_ViewBinding(RecentsAdapter.RecentViewHolder target,
      View source) {
    this.target = target;

    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    // The status icon shows the call type drawable chosen in RecentsAdapter.bind.
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Holds the initials text that RecentsAdapter shows when a recent has no image.
    target.tvIcon = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'tvIcon'", TextView.class);
  }

  @Override
  public void unbind() {
    RecentsAdapter.RecentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind call throws IllegalStateException because target is already null.
    this.target = null;

    target.ivPhoto = null;
    target.ivStatus = null;
    target.tvDate = null;
    target.tvName = null;
    target.tvIcon = null;
  }
}
