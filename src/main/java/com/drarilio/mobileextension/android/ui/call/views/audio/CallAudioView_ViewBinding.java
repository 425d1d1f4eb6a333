/*
 * Assigns the three child fields of a CallAudioView from required views found by id in the source
 * and cast to their view types. On unbind it sets those fields back to null.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CallAudioView_ViewBinding implements Unbinder {
  private CallAudioView target;

  /**
   * With one argument, the view itself is both the target and the place where the ids are looked
   * up.
   */
  public CallAudioView_ViewBinding(CallAudioView target) {
    this(target, target);
  }

  public CallAudioView_ViewBinding(CallAudioView target, View source) {
    this.target = target;

    target.callUserInfoView = Utils.findRequiredViewAsType(source, R.id.call_user_info_view, "field 'callUserInfoView'", CallUserInfoView.class);
    target.callOptionsView = Utils.findRequiredViewAsType(source, R.id.call_options_view, "field 'callOptionsView'", CallOptionsView.class);
    target.callControlView = Utils.findRequiredViewAsType(source, R.id.call_control_view, "field 'callControlView'", CallControlView.class);
  }

  @Override
  public void unbind() {
    CallAudioView target = this.target;
    // Unbinding twice throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callUserInfoView = null;
    target.callOptionsView = null;
    target.callControlView = null;
  }
}
