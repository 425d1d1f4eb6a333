// Stands in for the SIP SDK (org.welrivel): the phone facade; signalling in SipCore (JAIN-SIP), calls in CallEngine.
package org.welrivel.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.SurfaceView;

import org.welrivel.api.SipManager;
import org.welrivel.api.SipMessage;
import org.welrivel.api.SipProfile;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.Log;

public class AbtoPhone {
    public enum PlayFileWay {LOCAL, REMOTE, BOTH}

    public enum Rotation {ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270}

    private static final String TAG = "AbtoPhone";
    private static Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AbtoPhoneCfg config;
    private final SipCore core;
    final CallEngine calls = new CallEngine(this);

    OnInitializeListener initializeListener;
    OnRegistrationListener registrationListener;
    private OnNetworkEventListener networkEventListener;
    private OnCallLogAddedListener callLogAddedListener;
    OnIncomingMessageListener incomingMessageListener;

    private AbtoPhone(Context context) {
        config = new AbtoPhoneCfg(context);
        core = new SipCore(this);
        // Connectivity changes go to the network event listener; the receiver runs on the main thread.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (networkEventListener != null) {
                    networkEventListener.onNetworkEvent(connected, connected ? "connected" : "disconnected");
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static AbtoPhone init(Application application) {
        context = application;
        return new AbtoPhone(application);
    }

    public static Context getContext() {
        return context;
    }

    public AbtoPhoneCfg getConfig() {
        return config;
    }

    SipCore core() {
        return core;
    }

    SipProfile account(long id) {
        return config.getAccount(id);
    }

    /** Runs r on the main thread, where every listener call reaches the app. */
    void post(Runnable r) {
        main.post(r);
    }

    // ---- start, registration ----

    /** Starts the SIP stack with the config unless it runs already; the flag is not used here. */
    public void initialize(boolean flag) {
        if (core.isRunning() || start()) {
            post(() -> {
                if (initializeListener != null) {
                    initializeListener.onInitializeState(OnInitializeListener.InitializeState.SUCCESS, "");
                }
            });
        }
    }

    private boolean start() {
        try {
            core.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "SIP stack failed to start", e);
            core.stop();
            String reason = String.valueOf(e.getMessage());
            post(() -> {
                if (initializeListener != null) {
                    initializeListener.onInitializeState(OnInitializeListener.InitializeState.FAIL, reason);
                }
            });
            return false;
        }
    }

    public boolean isActive() {
        return core.isRunning();
    }

    /** Stops the stack (ending calls) and forgets the accounts. */
    public void destroy() throws RemoteException {
        core.stop();
        config.removeAccounts();
    }

    /** Restarts a running stack with the current config and registers the accounts again. */
    public void restartSip() {
        if (!core.isRunning()) return;
        core.stop();
        if (start()) {
            core.registerAll();
        }
    }

    public long getCurrentAccountId() {
        SipProfile account = config.firstAccount();
        return account == null ? -1 : account.id;
    }

    public void register() throws RemoteException {
        core.registerAll();
    }

    public void unregister() throws RemoteException {
        for (SipProfile account : config.accounts()) {
            core.unregister(account);
        }
    }

    public void unregister(long accountId) throws RemoteException {
        SipProfile account = config.getAccount(accountId);
        if (account != null) {
            core.unregister(account);
        }
    }

    public void setInitializeListener(OnInitializeListener listener) {
        initializeListener = listener;
    }

    public void setRegistrationStateListener(OnRegistrationListener listener) {
        registrationListener = listener;
    }

    public void setNetworkEventListener(OnNetworkEventListener listener) {
        networkEventListener = listener;
    }

    public void setCallLogAddedListener(OnCallLogAddedListener listener) {
        callLogAddedListener = listener;
    }

    public void setIncomingMessageListener(OnIncomingMessageListener listener) {
        incomingMessageListener = listener;
    }

    // ---- call log and messages (DBProvider) ----

    static ContentProvider db() {
        return ((AbtoApplicationInterface) context).getContentProvider();
    }

    /** Inserts a call log row and tells the call-log-added listener its id. */
    void storeCallLog(String number, long date, long durationSeconds, boolean incoming, boolean localHangUp) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("duration", durationSeconds);
        values.put("incoming", incoming ? 1 : 0);
        values.put("local_hangup", localHangUp ? 1 : 0);
        Uri row = db().insert(SipManager.CALLLOG_URI, values);
        if (row == null) return;
        int id = Integer.parseInt(row.getLastPathSegment());
        post(() -> {
            if (callLogAddedListener != null) callLogAddedListener.onCallLogAdded(id);
        });
    }

    public CallLog getCallLogById(int id) {
        Cursor cursor = db().query(Uri.withAppendedPath(SipManager.CALLLOG_URI, String.valueOf(id)), null, null, null, null);
        if (cursor == null) return null;
        try {
            if (!cursor.moveToFirst()) return null;
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return new CallLog(values);
        } finally {
            cursor.close();
        }
    }

    public void removeAllCallLogs() {
        db().delete(SipManager.CALLLOG_URI, null, null);
    }

    /** Sends a SIP MESSAGE from the account and stores it as sent; a text with no number is refused. */
    public void sendTextMessage(long accountId, String text, String number) throws RemoteException {
        SipProfile account = config.getAccount(accountId);
        if (account == null) throw new RemoteException("Unknown account " + accountId);
        if (number == null || number.isEmpty()) throw new RemoteException("No number to send the message to");
        try {
            core.sendMessage(account, text, number);
        } catch (Exception e) {
            Log.e(TAG, "MESSAGE not sent", e);
            throw new RemoteException(String.valueOf(e.getMessage()));
        }
    }

    public void setMessageRead(SipMessage message, boolean read) {
        ContentValues values = new ContentValues();
        values.put("read", read ? 1 : 0);
        db().update(messageUri(message.getId()), values, null, null);
    }

    public void removeMessage(long id) {
        db().delete(messageUri(id), null, null);
    }

    /** DBProvider's messages URI; its authority is set on first use. */
    static Uri messagesUri() {
        if (SipMessage.MESSAGE_URI == null) SipMessage.initializeSipManagerAuthority(context);
        return SipMessage.MESSAGE_URI;
    }

    private static Uri messageUri(long id) {
        return Uri.withAppendedPath(messagesUri(), String.valueOf(id));
    }

    // ---- calls: delegated to CallEngine ----

    public int startCall(String number, long accId) throws RemoteException {
        return calls.startCall(number, accId);
    }

    public int startVideoCall(String number, long accId) throws RemoteException {
        return calls.startVideoCall(number, accId);
    }

    public void answerCall(int callId, int statusCode, boolean video) throws RemoteException {
        calls.answerCall(callId, statusCode, video);
    }

    public void rejectCall(int callId) throws RemoteException {
        calls.rejectCall(callId);
    }

    public void hangUp(int callId) throws RemoteException {
        calls.hangUp(callId);
    }

    public void holdRetriveCall(int callId) throws RemoteException {
        calls.holdRetriveCall(callId);
    }

    public void sendTone(int callId, int keyCode) throws RemoteException {
        calls.sendTone(callId, keyCode);
    }

    public boolean isVideoCall(int callId) {
        return calls.isVideoCall(callId);
    }

    public void muteLocalVideo(int callId, boolean mute) throws RemoteException {
        calls.muteLocalVideo(callId, mute);
    }

    public void setSendingVideo(int callId, boolean send) {
        calls.setSendingVideo(callId, send);
    }

    public void setVideoWindows(int callId, SurfaceView local, SurfaceView remote) {
        calls.setVideoWindows(callId, local, remote);
    }

    public void rotateCapturer(int callId, Rotation rotation) throws RemoteException {
        calls.rotateCapturer(callId, rotation);
    }

    public void rotateLocalVideo(int callId, Rotation rotation) throws RemoteException {
        calls.rotateLocalVideo(callId, rotation);
    }

    public void rotateRemoteVideo(int callId, Rotation rotation) throws RemoteException {
        calls.rotateRemoteVideo(callId, rotation);
    }

    public void setMicrophoneMute(boolean mute) throws RemoteException {
        calls.setMicrophoneMute(mute);
    }

    public void setSpeakerphoneOn(boolean on) throws RemoteException {
        calls.setSpeakerphoneOn(on);
    }

    public void startRecording(int callId, String path) throws RemoteException {
        calls.startRecording(callId, path);
    }

    public void stopRecording(int callId) throws RemoteException {
        calls.stopRecording(callId);
    }

    public void playFile(int callId, String path, PlayFileWay way) throws RemoteException {
        calls.playFile(callId, path, way);
    }

    public void stopPlayback(int callId) throws RemoteException {
        calls.stopPlayback(callId);
    }

    public void setCallConnectedListener(OnCallConnectedListener listener) {
        calls.setCallConnectedListener(listener);
    }

    public void setCallDisconnectedListener(OnCallDisconnectedListener listener) {
        calls.setCallDisconnectedListener(listener);
    }

    public void setOnCallHeldListener(OnCallHeldListener listener) {
        calls.setOnCallHeldListener(listener);
    }

    public void setRemoteAlertingListener(OnRemoteAlertingListener listener) {
        calls.setRemoteAlertingListener(listener);
    }

    public void setToneReceivedListener(OnToneReceivedListener listener) {
        calls.setToneReceivedListener(listener);
    }

    public void setCallErrorListener(OnCallErrorListener listener) {
        calls.setCallErrorListener(listener);
    }

    public void setVideoEventListener(OnVideoEventListener listener) {
        calls.setVideoEventListener(listener);
    }
}
