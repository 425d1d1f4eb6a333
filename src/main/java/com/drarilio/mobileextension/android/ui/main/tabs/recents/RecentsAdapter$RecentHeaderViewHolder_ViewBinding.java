/*
 * Assigns the header holder's title view from its layout on construction and nulls it on unbind,
 * which works only once. A missing view or one of the wrong type makes construction fail.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.recents;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class RecentsAdapter$RecentHeaderViewHolder_ViewBinding implements Unbinder {
  private RecentsAdapter.RecentHeaderViewHolder target;

  public RecentsAdapter$RecentHeaderViewHolder_ViewBinding(RecentsAdapter.RecentHeaderViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    RecentsAdapter.RecentHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.tvTitle = null;
  }
}
