/*
 * Links RecentFragment's list and empty-state views to their layout ids when constructed, and
 * clears them on unbind. findRequiredViewAsType fails if a view is missing or has another type.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.recents;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class RecentFragment_ViewBinding implements Unbinder {
  private RecentFragment target;

  public RecentFragment_ViewBinding(RecentFragment target, View source) {
    this.target = target;

    target.rvRecent = Utils.findRequiredViewAsType(source, R.id.rv_recent, "field 'rvRecent'", RecyclerView.class);
    target.lEmptyList = Utils.findRequiredViewAsType(source, R.id.l_empty_list, "field 'lEmptyList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecentFragment target = this.target;
    // unbind may run only once; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRecent = null;
    target.lEmptyList = null;
  }
}
