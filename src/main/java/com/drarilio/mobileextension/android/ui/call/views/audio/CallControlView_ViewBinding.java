/*
 * Connects a CallControlView to its layout. The two answer buttons are found by id, cast to
 * ImageButton and stored in the view's fields. All three buttons get click listeners that call
 * pickupAudio, pickupVideo or hangUp on the target. The clicked views are kept here so unbind can
 * detach their listeners.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CallControlView_ViewBinding implements Unbinder {
  private CallControlView target;

  private View pickupAudioView;
  private View pickupVideoView;
  /**
   * The hang-up button is held only here; the target has no field for it, so it is looked up
   * solely for its click method.
   */
  private View hangUpView;

  public CallControlView_ViewBinding(CallControlView target) {
    this(target, target);
  }

  public CallControlView_ViewBinding(final CallControlView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.b_pickup_audio, "field 'bPickupAudio' and method 'pickupAudio'");
    target.bPickupAudio = Utils.castView(view, R.id.b_pickup_audio, "field 'bPickupAudio'", ImageButton.class);
    pickupAudioView = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeat taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickupAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_pickup_video, "field 'bPickupVideo' and method 'pickupVideo'");
    target.bPickupVideo = Utils.castView(view, R.id.b_pickup_video, "field 'bPickupVideo'", ImageButton.class);
    pickupVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickupVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_hang_up, "method 'hangUp'");
    hangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangUp();
      }
    });
  }

  @Override
  public void unbind() {
    CallControlView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bPickupAudio = null;
    target.bPickupVideo = null;

    // Removing the listeners stops the buttons from reaching the unbound view.
    pickupAudioView.setOnClickListener(null);
    pickupAudioView = null;
    pickupVideoView.setOnClickListener(null);
    pickupVideoView = null;
    hangUpView.setOnClickListener(null);
    hangUpView = null;
  }
}
