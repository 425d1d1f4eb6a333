/*
 * Looks up the four child views of a CallUserInfoView by id and assigns them to its photo, name,
 * number and duration fields, then clears them on unbind. A missing id or a wrong view type throws
 * during construction, so the layout inflated into the view must contain all four.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CallUserInfoView_ViewBinding implements Unbinder {
  private CallUserInfoView target;

  public CallUserInfoView_ViewBinding(CallUserInfoView target) {
    this(target, target);
  }

  public CallUserInfoView_ViewBinding(CallUserInfoView target, View source) {
    this.target = target;

    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tvContactName'", TextView.class);
    target.tvCallTo = Utils.findRequiredViewAsType(source, R.id.tv_call_to, "field 'tvCallTo'", TextView.class);
    target.tvCallDuration = Utils.findRequiredViewAsType(source, R.id.tv_call_duration, "field 'tvCallDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    CallUserInfoView target = this.target;
    // A second unbind throws because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvContactName = null;
    target.tvCallTo = null;
    target.tvCallDuration = null;
  }
}
