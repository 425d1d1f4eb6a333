/*
 * Wires the call-option controls of a CallOptionsView to its fields and click methods, and undoes
 * that wiring. The constructor looks up each control by id under source, stores seven of them in
 * the target's LinearLayout fields, and attaches a debouncing click listener that calls the
 * matching target method. The DTMF control gets only a listener. Each looked-up view is also kept
 * in a private field so that unbind can later detach its listener. unbind must follow the
 * constructor and may run only once, because a second call finds target already null and throws.
 */
package com.drarilio.mobileextension.android.ui.call.views.audio;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class CallOptionsView_ViewBinding implements Unbinder {
  private CallOptionsView target;

  /**
   * These View fields keep each control only so that unbind can remove its listener.
   */
  private View view7f0800d2;

  private View view7f0800d0;

  private View view7f0800d3;

  private View view7f0800d1;

  private View view7f0800d5;

  private View view7f0800d6;

  private View view7f0800cf;

  private View view7f0800d4;

  /**
   * Searches the CallOptionsView itself, so every control id must be inside its own inflated
   * layout.
   */
  public CallOptionsView_ViewBinding(CallOptionsView target) {
    this(target, target);
  }

  public CallOptionsView_ViewBinding(final CallOptionsView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is missing and quotes the
    // description string in the message; castView throws if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_play_file, "field 'llPlayFile' and method 'playFile'");
    target.llPlayFile = Utils.castView(view, R.id.ll_play_file, "field 'llPlayFile'", LinearLayout.class);
    view7f0800d2 = view;
    // A tap that arrives before the debouncing listener re-enables clicks on the main thread is
    // dropped, so a fast double tap calls playFile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hold, "field 'llHold' and method 'hold'");
    target.llHold = Utils.castView(view, R.id.ll_hold, "field 'llHold'", LinearLayout.class);
    view7f0800d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hold();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_record_call, "field 'llRecordCall' and method 'recordCall'");
    target.llRecordCall = Utils.castView(view, R.id.ll_record_call, "field 'llRecordCall'", LinearLayout.class);
    view7f0800d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mute, "field 'llMute' and method 'mute'");
    target.llMute = Utils.castView(view, R.id.ll_mute, "field 'llMute'", LinearLayout.class);
    view7f0800d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mute();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_speaker, "field 'llSpeaker' and method 'speaker'");
    target.llSpeaker = Utils.castView(view, R.id.ll_speaker, "field 'llSpeaker'", LinearLayout.class);
    view7f0800d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.speaker();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_video, "field 'llVideo' and method 'video'");
    target.llVideo = Utils.castView(view, R.id.ll_video, "field 'llVideo'", LinearLayout.class);
    view7f0800d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.video();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bluetooth, "field 'llBluetooth' and method 'bluetooth'");
    target.llBluetooth = Utils.castView(view, R.id.ll_bluetooth, "field 'llBluetooth'", LinearLayout.class);
    view7f0800cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bluetooth();
      }
    });
    // The DTMF control has no field on the target, so it is neither cast here nor cleared on the
    // target in unbind.
    view = Utils.findRequiredView(source, R.id.ll_sent_dtmf, "method 'dtmf'");
    view7f0800d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dtmf();
      }
    });
  }

  @Override
  public void unbind() {
    CallOptionsView target = this.target;
    // Nulling target before clearing anything makes a second unbind throw instead of touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPlayFile = null;
    target.llHold = null;
    target.llRecordCall = null;
    target.llMute = null;
    target.llSpeaker = null;
    target.llVideo = null;
    target.llBluetooth = null;

    // Removing the listeners releases the anonymous listeners, each of which holds the target.
    view7f0800d2.setOnClickListener(null);
    view7f0800d2 = null;
    view7f0800d0.setOnClickListener(null);
    view7f0800d0 = null;
    view7f0800d3.setOnClickListener(null);
    view7f0800d3 = null;
    view7f0800d1.setOnClickListener(null);
    view7f0800d1 = null;
    view7f0800d5.setOnClickListener(null);
    view7f0800d5 = null;
    view7f0800d6.setOnClickListener(null);
    view7f0800d6 = null;
    view7f0800cf.setOnClickListener(null);
    view7f0800cf = null;
    view7f0800d4.setOnClickListener(null);
    view7f0800d4 = null;
  }
}
