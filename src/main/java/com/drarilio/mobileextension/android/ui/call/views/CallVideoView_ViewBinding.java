/*
 * Fills the two surface fields of a CallVideoView by looking up required views by id in the source
 * view and casting them to SurfaceView, and sets both fields back to null on unbind.
 */
package com.drarilio.mobileextension.android.ui.call.views;

import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CallVideoView_ViewBinding implements Unbinder {
  private CallVideoView target;

  public CallVideoView_ViewBinding(CallVideoView target) {
    this(target, target);
  }

  public CallVideoView_ViewBinding(CallVideoView target, View source) {
    this.target = target;

    target.flIncomingVideo = Utils.findRequiredViewAsType(source, R.id.fl_incoming_video, "field 'flIncomingVideo'", SurfaceView.class);
    target.flOutgoingPreview = Utils.findRequiredViewAsType(source, R.id.fl_outgoing_preview, "field 'flOutgoingPreview'", SurfaceView.class);
  }

  @Override
  public void unbind() {
    CallVideoView target = this.target;
    // A second unbind throws, since the target reference is dropped on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flIncomingVideo = null;
    target.flOutgoingPreview = null;
  }
}
