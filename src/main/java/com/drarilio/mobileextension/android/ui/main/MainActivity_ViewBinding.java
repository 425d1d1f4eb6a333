/*
 * Connects MainActivity to its views: the constructor looks up the required toolbar, drawer layout
 * and navigation view by id and assigns them to the activity's fields, then sets the unregister
 * text's click listener to call onClickUnregister. Unbind clears those fields and the listener; a
 * second unbind throws because target is nulled first.
 */
package com.drarilio.mobileextension.android.ui.main;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.drarilio.mobileextension.android.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tvUnregister;

  public MainActivity_ViewBinding(MainActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_root, "field 'toolbar'", Toolbar.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.tv_unregister, "method 'onClickUnregister'");
    tvUnregister = view;
    // Rapid repeat taps are filtered by the debouncing listener before reaching onClickUnregister.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUnregister();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.drawer = null;
    target.navigationView = null;

    // The listener is removed so the view no longer refers back to the activity.
    tvUnregister.setOnClickListener(null);
    tvUnregister = null;
  }
}
