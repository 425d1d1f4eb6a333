/*
 * Shows the remote video and the local camera preview of the current call as two surfaces inside
 * one container, and hands those surfaces to the AbtoPhone SDK. setInfo applies a CallInfo
 * snapshot and must run before any resize, because it stores the activity whose display size
 * drives the fit. It also starts an orientation listener that rotates capture and both video
 * streams, and writes the side-rotation flag back into the shared CallManager call info. onEvent
 * reacts to screen events by toggling a surface, rebinding both surfaces to the SDK, or re-fitting
 * the remote surface from that shared call info.
 */
package com.drarilio.mobileextension.android.ui.call.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.call.CallInfo;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhone.Rotation;

/**
 * Video call area holding the remote video surface and the local preview surface. It reacts to
 * screen events SHOW_VIDEO_SCREEN (remote surface), SEND_VIDEO_ENABLE (preview, then rebinding)
 * and RESIZE_VIDEO_WINDOW (re-fit the remote surface).
 */
public class CallVideoView extends FrameLayout implements CallScreenEvent.Callback {

    @BindView(R.id.fl_incoming_video)
    SurfaceView flIncomingVideo;

    @BindView(R.id.fl_outgoing_preview)
    SurfaceView flOutgoingPreview;

    private Activity activity;
    private OrientationEventListener rotationListener;


    public CallVideoView(Context context) {
        super(context);
        init(context);
    }

    public CallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_video, this, true);
        // Binding must come before setVisibility below, because the overridden setVisibility
        // touches both bound surfaces.
        ButterKnife.bind(this);
        setVisibility(GONE);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Tapping anywhere on the video area asks the call manager to toggle the option views.
        setOnClickListener(v -> {
            SipManager.getInstance().getCallManager().changeVisibilityOptionViews();
        });
    }

    /**
     * Stores the activity that resizeRemoteVideoWindow reads the display size from, so this must
     * run before any resize.
     */
    public void setInfo(CallInfo info, Activity activity) {
        this.activity = activity;
        //show view if call is connected and video screen is visible
        if (!info.isCallConnected || !info.isShowVideoScreen) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        // A null size means the remote stream dimensions are not known yet, so the current surface
        // size is kept.
        if (info.videoScreenSize != null) {
            resizeRemoteVideoWindow(info.videoScreenSize.x, info.videoScreenSize.y, info.sideRotateVideoScreen);
        }

        //own preview is visible only while sending video in a connected call
        flOutgoingPreview.setVisibility(info.isCallConnected && info.isSendVideoEnabled ? VISIBLE : GONE);

        // A new listener is created and enabled on every call to setInfo; the earlier one stops.
        if (rotationListener != null) rotationListener.disable();
        rotationListener = new OrientationEventListener(activity) {

            // Last rotation applied to the SDK; because it starts at ROTATION_0, a first reading
            // near 0 degrees makes no SDK call.
            private Rotation angle = Rotation.ROTATION_0;

            @Override
            public void onOrientationChanged(int i) {
                try {
                    AbtoPhone phone = App.getApp().getAbtoPhone();
                    // Rounds to the nearest multiple of 90: i = 100 gives 145 / 90 * 90 = 90, i =
                    // 315 gives 360, which maps to ROTATION_0, and the unknown reading -1 gives 44
                    // / 90 * 90 = 0.
                    Rotation rotation = degreeToRotation(((i + 45) / 90 * 90));
                    int callId = CallManager.getCallInfo().callId;
                    // The SDK rotation calls and the resize happen only when the rounded rotation
                    // actually changes.
                    if (angle != rotation) {
                        phone.rotateCapturer(callId, rotation);
                        phone.rotateLocalVideo(callId, rotation);
                        phone.rotateRemoteVideo(callId, rotation);
                        angle = rotation;

                        // At 90 or 270 degrees the remote frame's width and height swap on screen.
                        boolean sideRotateVideoScreen = angle == Rotation.ROTATION_90 || angle == Rotation.ROTATION_270;

                        CallInfo callInfo = CallManager.getCallInfo();
                        // A resize runs only when switching between upright and sideways, not for
                        // 0 to 180 or 90 to 270.
                        if (sideRotateVideoScreen != callInfo.sideRotateVideoScreen) {
                            callInfo.sideRotateVideoScreen = sideRotateVideoScreen;
                            if (callInfo.videoScreenSize != null) {
                                resizeRemoteVideoWindow(callInfo.videoScreenSize.x, callInfo.videoScreenSize.y, callInfo.sideRotateVideoScreen);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Receives only 0, 90, 180, 270 or 360 from the rounding above, so the shared bounds
            // at 140 and 220 never matter, and 360 falls through to ROTATION_0.
            private Rotation degreeToRotation(int degree) {
                if (degree >= 60 && degree <= 140) {
                    return Rotation.ROTATION_90;
                } else if (degree >= 140 && degree <= 220) {
                    return Rotation.ROTATION_180;
                } else if (degree >= 220 && degree <= 300) {
                    return Rotation.ROTATION_270;
                }
                return Rotation.ROTATION_0;
            }
        };
        rotationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The sensor listener would otherwise outlive the call screen.
        if (rotationListener != null) rotationListener.disable();
        super.onDetachedFromWindow();
    }

    /**
     * Applies the visibility to both surfaces rather than to the container, so init and setInfo
     * show or hide the remote video and the preview together.
     */
    @Override
    public void setVisibility(int visibility) {
        flIncomingVideo.setVisibility(visibility);
        flOutgoingPreview.setVisibility(visibility);
    }

    @Override
    public void onEvent(int eventId, String data, boolean isVisible) {
        switch (eventId) {
            case CallScreenEvent.SHOW_VIDEO_SCREEN:
                flIncomingVideo.setVisibility(isVisible ? VISIBLE : GONE);
                break;

            case CallScreenEvent.SEND_VIDEO_ENABLE:
                flOutgoingPreview.setVisibility(isVisible ? VISIBLE : GONE);
                reloadVideoScreens();

                break;
            case CallScreenEvent.RESIZE_VIDEO_WINDOW:
                CallInfo info = CallManager.getCallInfo();
                if (info.videoScreenSize != null) {
                    resizeRemoteVideoWindow(info.videoScreenSize.x, info.videoScreenSize.y, info.sideRotateVideoScreen);
                }
                break;
        }
    }

    /**
     * Clears the call's video windows with nulls and then sets them again to the preview and
     * remote surfaces, so the SDK is bound afresh after the preview's visibility changes. The
     * preview is raised only when it is visible.
     */
    private void reloadVideoScreens() {
        AbtoPhone phone = App.getApp().getAbtoPhone();
        phone.setVideoWindows(CallManager.getCallInfo().callId, (SurfaceView) null, null);
        phone.setVideoWindows(CallManager.getCallInfo().callId, flOutgoingPreview, flIncomingVideo);
        if (flOutgoingPreview.getVisibility() == VISIBLE) {
            // Both Z-order calls draw the preview surface above the remote video surface, which
            // shares the same area.
            flOutgoingPreview.setZOrderOnTop(true);
            flOutgoingPreview.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Fits the remote surface inside the display while keeping the w:h aspect ratio. With a
     * 1080x1920 display and a 640x480 stream, wScale 0.59 beats hScale 0.25, so the width stays
     * 1080 and the height becomes 1080 / 640 * 480 = 810. Sideways, the sizes swap to 480x640,
     * giving 1080 by 1440.
     */
    public void resizeRemoteVideoWindow(int w, int h, boolean sideRotate) {
        int screenWidth;
        int screenHeight;

        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // Sideways the frame is shown rotated, so its dimensions are swapped before scaling.
        if (sideRotate) {
            int t = w;
            w = h;
            h = t;
        }

        float wScale = (float) w / screenWidth;
        float hScale = (float) h / screenHeight;

        // The dimension with the larger scale limits the fit and keeps the full screen size; the
        // other dimension is derived from it.
        if (wScale > hScale) {
            screenHeight = (int) ((float) screenWidth / w * h);
        } else {
            screenWidth = (int) ((float) screenHeight / h * w);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) flIncomingVideo.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;
        flIncomingVideo.setLayoutParams(lp);
        // Black fills the parts of the container that the fitted surface does not cover.
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Binds both surfaces to the SDK for the current call id and raises the preview above the
     * remote video. Unlike reloadVideoScreens, it does not clear first and raises the preview
     * whatever its visibility.
     */
    public void setVideoWindows(AbtoPhone phone) {
        phone.setVideoWindows(CallManager.getCallInfo().callId, flOutgoingPreview, flIncomingVideo);
        flOutgoingPreview.setZOrderOnTop(true);
        flOutgoingPreview.setZOrderMediaOverlay(true);
    }

}
