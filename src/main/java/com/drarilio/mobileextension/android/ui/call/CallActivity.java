/*
 * Runs the in-call screen: it wakes and shows over the lock screen, binds the audio, video and
 * DTMF views, and registers itself as the call manager's event listener. Call events arrive
 * through onEvent, which forwards each one to all three views and then may toggle the proximity
 * wake lock or close the screen. The lifecycle methods keep the wake lock and the video surfaces
 * in step with visibility: onPause detaches and releases, and onResume reattaches and re-acquires.
 * If no call is active on resume, the activity replaces itself with MainActivity.
 */
package com.drarilio.mobileextension.android.ui.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.call.CallInfo;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.sip.call.CallScreenEvent;
import com.drarilio.mobileextension.android.ui.call.views.CallDtmfView;
import com.drarilio.mobileextension.android.ui.call.views.CallVideoView;
import com.drarilio.mobileextension.android.ui.call.views.audio.CallAudioView;
import com.drarilio.mobileextension.android.ui.main.MainActivity;

public class CallActivity extends AppCompatActivity implements CallScreenEvent.Callback {

    /**
     * Filled by ButterKnife.bind in onCreate; they stay null until that call, so nothing may touch
     * them earlier.
     */
    @BindView(R.id.call_audio_view) CallAudioView callAudioView;
    @BindView(R.id.call_video_view) CallVideoView callVideoView;
    @BindView(R.id.call_dtmf_view) CallDtmfView callDtmfView;

    /**
     * Proximity screen-off lock created in initWakeLockManager; enableProximity and
     * disableProximity are its only acquire and release points.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the window is already set to show over the keyguard and
        // turn the screen on when it is first created.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // Created here, ahead of any event delivery, because onEvent and onResume call
        // enable/disableProximity, which dereference wakeLock.
        initWakeLockManager();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        ButterKnife.bind(this);

        // The views receive the shared CallInfo and the listener is registered before
        // checkIncomingCall is given this activity.
        initViews();
        SipManager.getInstance().getCallManager().checkIncomingCall(this);
    }

    private void initViews() {
        CallManager callManager = SipManager.getInstance().getCallManager();
        CallInfo callInfo = CallManager.getCallInfo();
        callAudioView.setInfo(callInfo, this);
        callVideoView.setInfo(callInfo, this);
        callManager.setCallEventListener(this);
    }

    /**
     * All three views see every event; CALL_DISCONNECTED, CALL_CONNECTED and SHOW_VIDEO_SCREEN
     * also act on the activity.
     */
    @Override
    public void onEvent(int eventCode, String message, boolean boolTag) {
        callAudioView.onEvent(eventCode, message, boolTag);
        callVideoView.onEvent(eventCode, message, boolTag);
        callDtmfView.onEvent(eventCode, message, boolTag);

        switch (eventCode) {
            case CallScreenEvent.CALL_DISCONNECTED: {
                finishCall();
                break;
            }
            case CallScreenEvent.CALL_CONNECTED: {
                enableProximity();
                break;
            }
            case CallScreenEvent.SHOW_VIDEO_SCREEN: {
                // proximity lock is off while the video screen is shown
                if (boolTag) {
                    disableProximity();
                } else {
                    enableProximity();
                }
                break;
            }
        }
    }

    private void finishCall() {
        disableProximity();
        // Only these two flags are cleared; DISMISS_KEYGUARD and KEEP_SCREEN_ON stay set until the
        // activity finishes.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the call manager no longer holds or calls back into this destroyed
        // activity.
        SipManager.getInstance().getCallManager().setCallEventListener(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Passing null surfaces detaches video output for the current call while hidden; onResume
        // reattaches through callVideoView.setVideoWindows.
        App.getApp().getAbtoPhone().setVideoWindows(CallManager.getCallInfo().callId, (SurfaceView) null, null);
        disableProximity();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallInfo info = CallManager.getCallInfo();
        // A resumed screen with no active call (for example, the call ended while paused) closes
        // and opens the main screen instead.
        if (!info.isActiveCall) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        // Proximity stays off only for a connected call sending own video, as on SHOW_VIDEO_SCREEN.
        if (!info.isCallConnected || !info.isSendVideoEnabled) {
            enableProximity();
        }

        callVideoView.setVideoWindows(App.getApp().getAbtoPhone());
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keypad if it is showing; only when close() reports nothing was
        // open does back hang up the call.
        if (!callDtmfView.close()) {
            SipManager.getInstance().getCallManager().endCall();
        }
    }

    private void initWakeLockManager() {
        int field = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
        try {
            field = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The tag passed to newWakeLock is the activity's local class name.
        wakeLock = powerManager.newWakeLock(field, getLocalClassName());
    }

    private void enableProximity() {
        App.log("CallActivity enableProximity wakeLock.isHeld()");
        // The isHeld guard keeps the lock acquired at most once, so a repeated CALL_CONNECTED
        // cannot stack acquires that a single release would leave held.
        if (!wakeLock.isHeld()) {
            App.log("CallActivity enableProximity true");
            wakeLock.acquire();
        }
    }

    private void disableProximity() {
        App.log("CallActivity disableProximity wakeLock.isHeld()");
        // Releasing only when held avoids the exception a reference-counted wake lock throws when
        // it is released while not held.
        if (wakeLock.isHeld()) {
            App.log("CallActivity disableProximity true");
            wakeLock.release();
        }
    }
}
