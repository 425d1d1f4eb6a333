/*
 * Drives one SIP call at a time between the AbtoPhone SDK, a shared CallInfo and the call screen.
 * Outgoing calls pass an account chooser and a permission check before reaching startCall, which
 * dials, applies speaker and video settings and opens CallActivity; incoming calls arrive as
 * intent extras in checkIncomingCall. SDK callbacks registered in initListeners update the shared
 * CallInfo and forward changes to the screen as CallScreenEvent codes through postEvent. A Handler
 * task accumulates connected time once per second. The toggle methods flip a CallInfo flag, apply
 * it to the phone and return the new state.
 */
package com.drarilio.mobileextension.android.sip.call;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.NetworkUtil;
import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.helpers.PermissionUtil;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.ContactsManager;
import com.drarilio.mobileextension.android.sip.models.Contact;
import com.drarilio.mobileextension.android.ui.call.CallActivity;
import com.drarilio.mobileextension.android.ui.helpers.dialogs.DialogChooseAccount;
import com.drarilio.mobileextension.android.ui.helpers.dialogs.DialogChooseFile;

import java.io.File;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnCallHeldListener;

public class CallManager {
    /**
     * startCall replaces this for each new call; every listener and toggle reads the field at run
     * time, so they act on whichever call was stored last.
     */
    private CallInfo callInfo;
    /**
     * Null until setCallEventListener is called, and postEvent drops events while it is null.
     */
    private CallScreenEvent.Callback callback;
    private Handler handler;
    private Runnable updateTimeTask;
    /**
     * Set when recording starts and kept until it stops, so the stop toast can show the save
     * location.
     */
    private String recordFilePath;

    /**
     * Public entry point for dialing: shows the account chooser and continues with the chosen
     * account's id and login.
     */
    public static void startOutCall(Activity activity, String number, boolean isVideoEnabled){
        new DialogChooseAccount(activity, account -> startOutCall(activity, number, isVideoEnabled, account.getId(), account.getLogin()));
    }

    private static void startOutCall(Activity activity, String number, boolean isVideoEnabled, long accountId, String accountLogin){
        // Without both permissions it requests them and re-enters with the same arguments once
        // they are granted, so dialing resumes rather than being dropped.
        if (!PermissionUtil.checkPermission(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA)){
            PermissionUtil.request(activity, () ->
                            startOutCall(activity, number, isVideoEnabled, accountId, accountLogin),
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA});
            return;
        }
        // Compares the raw number with the login by exact equality, before any number minifying.
        if (accountLogin.equals(number)){
            Toast.makeText(activity, R.string.you_cannot_call_to_yourself, Toast.LENGTH_SHORT).show();
            return;
        }
        SipManager.getInstance().getCallManager().startCall(activity,
                new CallInfo(accountId, number, false, isVideoEnabled));
    }

    public CallManager() {
        // The no-argument Handler binds to the Looper of the constructing thread, so the timer
        // ticks run on that thread.
        handler = new Handler();
        callInfo = new CallInfo();
        updateTimeTask = new Runnable() {
            public void run() {
                // Adds the time since the last tick and then moves the mark. For example, with
                // pointTime set at connection and the first tick 100 ms later, that tick adds 100
                // and each later tick adds about 1000; after 65000 ms, getTime receives 65.
                callInfo.totalTime += System.currentTimeMillis() - callInfo.pointTime;
                callInfo.pointTime = System.currentTimeMillis();
                // Time keeps accumulating during hold; only the status update is withheld, so the
                // hold message stays visible.
                if (!callInfo.isLocalHold && !callInfo.isRemoteHold){
                    postEvent(CallScreenEvent.UPDATE_STATUS, StringUtils.getTime((int) (callInfo.totalTime / 1000)), false);
                }
                handler.postDelayed(this, 1000);
            }
        };
    }

    public void startCall(Context context, CallInfo callInfo) {
        // Only outgoing calls need network access here; incoming calls go ahead so that their
        // screen can open.
        if (!callInfo.isIncomingCall && !NetworkUtil.isInternetAccess()) {
            Toast.makeText(App.getApp(), R.string.no_network_available, Toast.LENGTH_SHORT).show();
            return;
        }
        AbtoPhone abtoPhone = getPhone();

        // When the phone or the SIP stack is not ready, the else branch initializes it behind a
        // non-cancelable progress dialog and then calls startCall again with the same CallInfo.
        if (abtoPhone.isActive() && SipManager.getInstance().isCurrentActive()) {
            App.log("SIP_CALL: startCall");
            this.callInfo = callInfo;
            // The raw number is kept here because the branch below may blank callInfo.number, and
            // dialing uses this copy.
            String nameToDisplay = callInfo.number;
            ContactsManager contactsManager = SipManager.getInstance().getContactsManager();
            Contact contact = null;
            if (contactsManager != null) {
                contact = contactsManager.findContact(nameToDisplay);
            }
            // A known contact supplies the name and image while the number stays; otherwise the
            // number moves into name and number is blanked.
            if (null != contact) {
                this.callInfo.name = contact.getName();
                this.callInfo.image = contact.getImage();
            } else {
                this.callInfo.name = nameToDisplay;
                this.callInfo.number = "";
            }

            // do call
            if (!this.callInfo.isIncomingCall) {
                // Incoming calls already carry a callId from the intent, so only outgoing calls
                // get one from the SDK, through a video or an audio call depending on
                // isSendVideoEnabled.
                try {
                    String numberOnly = StringUtils.minifyNumber(nameToDisplay);
                    if (callInfo.isSendVideoEnabled) {
                        callInfo.callId = abtoPhone.startVideoCall(numberOnly, callInfo.accId);
                    } else {
                        callInfo.callId = abtoPhone.startCall(numberOnly, callInfo.accId);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // No call was started: no call screen, and nothing to resume later.
                    callInfo.isActiveCall = false;
                    Toast.makeText(App.getApp(), R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // CallInfo's constructor sets this for outgoing video calls.
            if (this.callInfo.isSpeakerOn) {
                try {
                    abtoPhone.setSpeakerphoneOn(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Mutes local video whenever sending is disabled for this call.
                abtoPhone.muteLocalVideo(getCallInfo().callId, !this.callInfo.isSendVideoEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Intent callActivityIntent = new Intent(context, CallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-Activity Context.
            callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callActivityIntent);
        } else {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The callback dismisses the dialog before retrying; if the stack is still not active,
            // the retry shows a new dialog and initializes again.
            SipManager.getInstance().initWithCallback(() -> {
                progressDialog.dismiss();
                startCall(context, callInfo);
            });
        }
    }

    public void answerCall(boolean answerRequestVideo) {
        App.log("CallManager: answerCall");
        try {
            // Answers with status 200; when video is requested, the local flags are set and the
            // screen is told to enable sending and show the video.
            getPhone().answerCall(callInfo.callId, 200, answerRequestVideo);
            if (answerRequestVideo) {
                callInfo.isSendVideoEnabled = true;
                callInfo.isShowVideoScreen = true;
                postEvent(CallScreenEvent.SEND_VIDEO_ENABLE, null, true);
                postEvent(CallScreenEvent.SHOW_VIDEO_SCREEN, null, true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void endCall() {
        // Stops the timer first so that no tick posts a status after the call is marked inactive.
        handler.removeCallbacks(updateTimeTask);
        callInfo.isActiveCall = false;
        AbtoPhone abtoPhone = getPhone();
        try {
            // A call that never connected, whether ringing or still dialing, is rejected; a
            // connected call is hung up.
            if (!callInfo.isCallConnected) {
                abtoPhone.rejectCall(callInfo.callId);
            } else {
                abtoPhone.hangUp(callInfo.callId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void reloadTimerTask() {
        // Removing the task before posting it keeps at most one tick pending, and the 100 ms delay
        // makes the first update come shortly after connection.
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 100);
    }

    public void initListeners() {
        App.log("CallManager: initListeners");
        AbtoPhone abtoPhone = getPhone();

        // Every listener ignores its callId argument and works on the current callInfo, so only
        // one call is tracked.
        abtoPhone.setCallConnectedListener((callId, abtoCallInfo) -> {
            App.log("CallConnected");
            // pointTime is reset before the timer restarts, so the first tick measures from the
            // connection.
            callInfo.pointTime = System.currentTimeMillis();
            reloadTimerTask();
            callInfo.isCallConnected = true;
            postEvent(CallScreenEvent.CALL_CONNECTED, null, false);
            try {
                // Reapplies the local video mute now that the call is connected, matching the
                // setting from startCall.
                abtoPhone.muteLocalVideo(callInfo.callId, !callInfo.isSendVideoEnabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (callInfo.isSendVideoEnabled) {
                postEvent(CallScreenEvent.SEND_VIDEO_ENABLE, null, true);
            }
            if (callInfo.isShowVideoScreen){
                postEvent(CallScreenEvent.SHOW_VIDEO_SCREEN, null, true);
            }
        });

        abtoPhone.setCallDisconnectedListener((callId, reason, responseStatusCode, responseStatusText) -> {
            App.log( "CallDisconnected");
            // Feedback is offered only if the timer added time, meaning the call connected and at
            // least one tick ran; totalTime is then cleared for the next call.
            callInfo.isShowFeedback = callInfo.totalTime > 0;
            handler.removeCallbacks(updateTimeTask);
            callInfo.totalTime = 0;
            callInfo.isActiveCall = false;
            postEvent(CallScreenEvent.CALL_DISCONNECTED, null, false);
        });

        abtoPhone.setOnCallHeldListener((callId, holdState) -> {
            String message = null;
            // Local and remote hold are tracked separately, and only ACTIVE clears both; any other
            // state posts a null message.
            if (holdState == OnCallHeldListener.HoldState.LOCAL_HOLD) {
                callInfo.isLocalHold = true;
                message = App.getApp().getString(R.string.local_hold);
            } else if (holdState == OnCallHeldListener.HoldState.REMOTE_HOLD) {
                callInfo.isRemoteHold = true;
                message = App.getApp().getString(R.string.remote_hold);
            } else if (holdState == OnCallHeldListener.HoldState.ACTIVE) {
                callInfo.isRemoteHold = false;
                callInfo.isLocalHold = false;
                message = App.getApp().getString(R.string.active);
            }
            postEvent(CallScreenEvent.UPDATE_HOLD_STATE, message, false);
        });

        abtoPhone.setRemoteAlertingListener((callId, status, text) -> {
                    String msg = "";
                    // Maps 100, 180 and 183 to the trying, ringing and in-progress texts; any
                    // other code posts an empty status.
                    switch (status) {
                        case 100:
                            msg = App.getApp().getString(R.string.trying);
                            break;
                        case 180:
                            msg = App.getApp().getString(R.string.ringing);
                            break;
                        case 183:
                            msg = App.getApp().getString(R.string.in_progress);
                            break;
                    }
                    postEvent(CallScreenEvent.UPDATE_STATUS, msg, false);
                }
        );

        // The tone and error listeners only show a toast and change no call state.
        abtoPhone.setToneReceivedListener((callId, tone) -> Toast.makeText(App.getApp(), "DTMF received: " + tone, Toast.LENGTH_SHORT).show()
        );

        abtoPhone.setCallErrorListener((errorMessage, code, icmp) ->
                Toast.makeText(App.getApp(), "Error: " + errorMessage + ", code: " + code + ", " + icmp, Toast.LENGTH_LONG).show()
        );

        abtoPhone.setVideoEventListener((event, width, height) -> {
            App.log("VideoEventListener: " + width + " " + height);
            // Stores the reported size before posting the resize event, so the size is already in
            // CallInfo when the event is handled.
            callInfo.videoScreenSize = new Point(width, height);
            postEvent(CallScreenEvent.RESIZE_VIDEO_WINDOW, null, false);
        });
    }

    /**
     * Clears each of the seven listeners set in initListeners.
     */
    public void removeListeners() {
        AbtoPhone abtoPhone = getPhone();
        App.log("CallManager: removeListeners");
        abtoPhone.setCallConnectedListener(null);
        abtoPhone.setCallDisconnectedListener(null);
        abtoPhone.setOnCallHeldListener(null);
        abtoPhone.setRemoteAlertingListener(null);
        abtoPhone.setToneReceivedListener(null);
        abtoPhone.setCallErrorListener(null);
        abtoPhone.setVideoEventListener(null);
    }

    public void setCallEventListener(CallScreenEvent.Callback callback) {
        this.callback = callback;
    }

    /**
     * mute, speaker and hold flip the CallInfo flag before calling the phone, and return that
     * flag.
     */
    public boolean mute() {
        callInfo.isMuted = !callInfo.isMuted;
        try {
            getPhone().setMicrophoneMute(callInfo.isMuted);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return callInfo.isMuted;
    }

    public boolean speaker() {
        callInfo.isSpeakerOn = !callInfo.isSpeakerOn;
        try {
            getPhone().setSpeakerphoneOn(callInfo.isSpeakerOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return callInfo.isSpeakerOn;
    }

    private AbtoPhone getPhone() {
        return App.getApp().getAbtoPhone();
    }

    public boolean hold() {
        // The same SDK call is made in both directions, and isHold records which one was meant;
        // the hold listener sets isLocalHold and isRemoteHold separately.
        callInfo.isHold = !callInfo.isHold;
        try {
            getPhone().holdRetriveCall(callInfo.callId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return callInfo.isHold;
    }

    public void dtmf() {
        // Only asks the screen to show the keypad; no SDK call is made here.
        postEvent(CallScreenEvent.SHOW_DTMF, null, false);
    }

    public boolean video(){
        // Before connection nothing changes and the current screen state is returned; without a
        // video screen, sending cannot be toggled and false is returned.
        if (!callInfo.isCallConnected){
            return callInfo.isShowVideoScreen;
        }

        if (!callInfo.isShowVideoScreen){
            return false;
        }

        // Toggles sending, applies it to the call and reports the new state in param2.
        callInfo.isSendVideoEnabled = !callInfo.isSendVideoEnabled;
        getPhone().setSendingVideo(callInfo.callId, callInfo.isSendVideoEnabled);
        postEvent(CallScreenEvent.SEND_VIDEO_ENABLE, null, callInfo.isSendVideoEnabled);

        return callInfo.isSendVideoEnabled;
    }

    public void playFile(Activity activity) {
        // When nothing is playing, only the file chooser opens; otherwise playback stops and the
        // screen is told isPlayFile is false.
        if (!callInfo.isPlayFile){
            new DialogChooseFile(activity);
        } else{
            try {
                getPhone().stopPlayback(callInfo.callId);
                callInfo.isPlayFile = false;
                postEvent(CallScreenEvent.PLAY_FILE, null, callInfo.isPlayFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playFile(String file) {
        try {
            // Plays the file into the call with PlayFileWay.BOTH, and isPlayFile is set only if
            // the SDK call does not throw.
            getPhone().playFile(callInfo.callId, file, AbtoPhone.PlayFileWay.BOTH);
            callInfo.isPlayFile = true;
            postEvent(CallScreenEvent.PLAY_FILE, null, callInfo.isPlayFile);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean recordCall() {
        // Starting builds a .wav path in the public Downloads directory, named with
        // StringUtils.getCurrentDate, and reverts the flag if startRecording throws; stopping
        // shows the saved path and then clears it.
        callInfo.isRecordCall = !callInfo.isRecordCall;
        if (callInfo.isRecordCall) {
            try {
                recordFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + File.separator
                        + "audio " + StringUtils.getCurrentDate() + ".wav";
                getPhone().startRecording(callInfo.callId, recordFilePath);
            } catch (RemoteException e) {
                e.printStackTrace();
                callInfo.isRecordCall = false;
            }
        } else {
            try {
                getPhone().stopRecording(callInfo.callId);
                Toast.makeText(App.getApp(), "Audio saved to: " + recordFilePath, Toast.LENGTH_LONG).show();
                recordFilePath = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return callInfo.isRecordCall;
    }

    /**
     * Toggles the bluetooth status and enables or disables the default adapter accordingly.
     *
     * @return current bluetooth status
     */
    public boolean changeBluetoothStatus() {
        // Switches the whole default adapter on or off. getDefaultAdapter returns null without
        // Bluetooth hardware; the broad catch absorbs that and any failure, and flips the flag back.
        callInfo.isBluetooth = !callInfo.isBluetooth;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Acts only when the adapter's state differs from the wanted one, so asking for a
            // state it already has changes nothing.
            if (!callInfo.isBluetooth && adapter.isEnabled()) {
                adapter.disable();
            } else if (callInfo.isBluetooth && !adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callInfo.isBluetooth = !callInfo.isBluetooth;
        }
        return callInfo.isBluetooth;
    }

    public static CallInfo getCallInfo(){
        // Reads through the SipManager singleton, so it returns the current call of the shared
        // manager even though it is static.
        return SipManager.getInstance().getCallManager().callInfo;
    }

    private void postEvent(int event, String param1, boolean param2){
        // Events are dropped until setCallEventListener supplies a callback.
        if (callback != null){
            callback.onEvent(event, param1, param2);
        }
    }

    public void checkActiveCall(Activity activity) {
        // Reopens the call screen for a call still marked active; startCall sets that flag, while
        // endCall and the disconnect listener clear it.
        if (callInfo != null && callInfo.isActiveCall) {
            Intent callActivityIntent = new Intent(activity, CallActivity.class);
            callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(callActivityIntent);
        }
    }

    public void changeVisibilityOptionViews(){
        // Option visibility toggles only on a connected call with the video screen shown.
        if (callInfo.isCallConnected && callInfo.isShowVideoScreen){
            callInfo.isShowVideoOptions = !callInfo.isShowVideoOptions;
            postEvent(CallScreenEvent.SHOW_VIDEO_OPTIONS, null, callInfo.isShowVideoOptions);
        }
    }

    public void checkIncomingCall(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null){
            return;
        }

        // Defaults to -10 when the extra is missing, and that value is still passed on to cancel
        // the notification.
        int callId = extras.getInt("call_id", -10);//msg contains call id
        NotifManager.getManager().cancelIncCallNotification(activity, callId);
        String remoteContact = extras.getString("remote_contact");
        boolean hasVideo = extras.getBoolean("hasVideo", false);
        String from = StringUtils.minifyNumber(remoteContact);

        // Builds an incoming CallInfo with accId 0 and the intent's call id, which startCall
        // stores without dialing.
        CallInfo info = new CallInfo(from, true, hasVideo);
        info.callId = callId;
        startCall(activity, info);
        // Set after startCall; the SDK-service flag means the stack must be initialized before
        // answering, so the answer then runs in the init callback.
        info.initialized = !extras.getBoolean("STARTED_BY_SDK_SERVICE", false);
        if (!info.initialized){
            SipManager.getInstance().initWithCallback(() -> {
                info.initialized = true;
                answerCallByIntent(extras);
            });
        } else {
            answerCallByIntent(extras);
        }
    }

    private void answerCallByIntent(Bundle extras){
        // Audio pick-up takes precedence over video; with neither flag set, nothing is answered
        // and the call stays ringing.
        boolean pickUpAudio = extras.getBoolean(NotifManager.KEY_PICK_UP_AUDIO, false);
        if (pickUpAudio){
            answerCall(false);
        } else {
            boolean pickUpVideo = extras.getBoolean(NotifManager.KEY_PICK_UP_VIDEO, false);
            if (pickUpVideo) {
                answerCall(true);
            }
        }
    }
}
