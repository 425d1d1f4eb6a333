/*
 * Wires ContactActivity's view fields to views found by id in its layout, and routes clicks on the
 * edit button to onClickEdit. unbind clears both the fields and the listener.
 */
package com.drarilio.mobileextension.android.ui.main.contact;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class ContactActivity_ViewBinding implements Unbinder {
  private ContactActivity target;

  private View bEditView;

  public ContactActivity_ViewBinding(ContactActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is absent or the view has the wrong type. The quoted text names
   * the field in that exception's message.
   */
  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_root, "field 'toolbar'", Toolbar.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.b_edit, "field 'bEdit' and method 'onClickEdit'");
    target.bEdit = Utils.castView(view, R.id.b_edit, "field 'bEdit'", ImageButton.class);
    // Kept so that unbind can remove the click listener.
    bEditView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding one to onClickEdit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickEdit();
      }
    });
  }

  /**
   * A second call throws, because target is nulled on the first call.
   */
  @Override
  public void unbind() {
    ContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvNumber = null;
    target.recyclerView = null;
    target.bEdit = null;

    bEditView.setOnClickListener(null);
    bEditView = null;
  }
}
