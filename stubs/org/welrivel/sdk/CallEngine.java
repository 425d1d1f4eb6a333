// Stands in for the SIP SDK (org.welrivel): the calls, signalled through JAIN-SIP; audio, camera and video rendering are plain state.
package org.welrivel.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.RemoteException;
import android.view.SurfaceView;

import org.welrivel.api.SipProfile;
import org.welrivel.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Calls of AbtoPhone. Every SIP event arrives from SipCore on the stack's threads; listeners are
 * called on the main thread through phone.post. The peer's media is never sent or played: the SDP
 * offers and answers PCMU/PCMA (and H264 for video) on ports nothing listens to.
 */
class CallEngine {
    private static final String TAG = "CallEngine";
    private static final String ACTION_CALL = "welrivel.intent.VOIP.call";
    /** Android key codes KEYCODE_0 (7) .. KEYCODE_POUND (18) in order. */
    private static final String DTMF_KEYS = "0123456789*#";
    private static final int VIDEO_EVENT_SIZE = 1;

    /** One call: its SIP dialog and transactions and the plain device state. */
    private static class Call {
        final int id;
        final long accId;
        final boolean incoming;
        final String remote; // the peer's SIP address, also the call log number
        final long date = System.currentTimeMillis();
        String sipCallId;
        Dialog dialog;
        ClientTransaction inviteCt;
        ServerTransaction inviteSt;
        boolean video, answered, connected, ended, localHangUp, localHold, remoteHold;
        long connectedAt;
        int authTries, sdpVersion;
        String ringtone, recordPath, playPath;
        long recordStart;
        boolean videoMuted, sendingVideo = true;
        SurfaceView localView, remoteView;
        AbtoPhone.Rotation capturerRotation, localRotation, remoteRotation;

        Call(int id, long accId, boolean incoming, String remote) {
            this.id = id;
            this.accId = accId;
            this.incoming = incoming;
            this.remote = remote;
        }
    }

    /** Hang-up timeouts, shared by all engines. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "CallEngine-timer");
        t.setDaemon(true);
        return t;
    });

    private final AbtoPhone phone;
    private final Map<Integer, Call> calls = new HashMap<>();
    private int lastId;

    private volatile OnCallConnectedListener connectedListener;
    private volatile OnCallDisconnectedListener disconnectedListener;
    private volatile OnCallHeldListener heldListener;
    private volatile OnRemoteAlertingListener alertingListener;
    private volatile OnToneReceivedListener toneListener;
    private volatile OnCallErrorListener errorListener;
    private volatile OnVideoEventListener videoListener;

    CallEngine(AbtoPhone phone) {
        this.phone = phone;
    }

    // ---- calls from the app ----

    public int startCall(String number, long accId) throws RemoteException {
        return invite(number, accId, false);
    }

    public int startVideoCall(String number, long accId) throws RemoteException {
        return invite(number, accId, true);
    }

    private synchronized int invite(String number, long accId, boolean video) throws RemoteException {
        SipCore core = core();
        SipProfile account = phone.account(accId);
        if (account == null) throw new RemoteException("No account " + accId);
        try {
            HeaderFactory h = core.headers();
            SipURI target = core.targetUri(number, account);
            Address from = core.addresses().createAddress(core.targetUri(account.username, account));
            Request request = core.messages().createRequest(target, Request.INVITE,
                    core.provider().getNewCallId(), h.createCSeqHeader(1L, Request.INVITE),
                    h.createFromHeader(from, core.tag()), h.createToHeader(core.addresses().createAddress(target), null),
                    core.vias(), h.createMaxForwardsHeader(70));
            Call c = new Call(++lastId, accId, false, target.toString());
            c.video = video;
            request.setContent(sdp(c, "sendrecv", video, ""), h.createContentTypeHeader("application", "sdp"));
            sendInvite(c, request);
            calls.put(c.id, c);
            return c.id;
        } catch (Exception e) {
            throw remote("INVITE not sent", e);
        }
    }

    /** Sends an out-of-dialog INVITE (first or after a challenge) for call c. */
    private void sendInvite(Call c, Request request) throws Exception {
        SipCore core = core();
        SipProfile account = phone.account(c.accId);
        request.setHeader(core.contact(account));
        core.setUserAgent(request);
        ClientTransaction ct = core.provider().getNewClientTransaction(request);
        c.sipCallId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        c.inviteCt = ct;
        c.dialog = ct.getDialog();
        ct.sendRequest();
    }

    public synchronized void answerCall(int callId, int statusCode, boolean video) throws RemoteException {
        Call c = call(callId);
        if (!c.incoming || c.answered) throw new RemoteException("Call " + callId + " cannot be answered");
        if (statusCode / 100 != 2) {
            decline(c, statusCode);
            return;
        }
        try {
            Response ok = response(c, statusCode, c.inviteSt.getRequest());
            c.video = c.video && video;
            ok.setContent(sdp(c, "sendrecv", c.video, body(c.inviteSt.getRequest())),
                    core().headers().createContentTypeHeader("application", "sdp"));
            c.inviteSt.sendResponse(ok);
            c.answered = true;
            c.ringtone = null;
        } catch (Exception e) {
            throw remote("Answer not sent", e);
        }
    }

    /** Declines an unanswered incoming call, cancels an unanswered outgoing one, else hangs up. */
    public synchronized void rejectCall(int callId) throws RemoteException {
        Call c = call(callId);
        if (c.incoming && !c.answered) {
            decline(c, Response.BUSY_HERE);
        } else if (!c.incoming && !c.connected) {
            c.localHangUp = true;
            try {
                ClientTransaction cancel = core().provider().getNewClientTransaction(c.inviteCt.createCancel());
                cancel.sendRequest();
            } catch (Exception e) {
                Log.e(TAG, "CANCEL not sent", e);
                finish(c, "Local hang up", Response.REQUEST_TERMINATED, "Request Terminated");
                return;
            }
            finishLater(c);
        } else {
            hangUp(callId);
        }
    }

    public synchronized void hangUp(int callId) throws RemoteException {
        Call c = call(callId);
        if (!c.connected && !c.answered) {
            rejectCall(callId);
            return;
        }
        c.localHangUp = true;
        try {
            sendInDialog(c, c.dialog.createRequest(Request.BYE));
        } catch (Exception e) {
            Log.e(TAG, "BYE not sent", e);
            finish(c, "Local hang up", Response.OK, "OK");
            return;
        }
        finishLater(c);
    }

    /** Puts the call on hold (a=sendonly) or takes it off (a=sendrecv) by a re-INVITE. */
    public synchronized void holdRetriveCall(int callId) throws RemoteException {
        Call c = call(callId);
        if (!c.connected) throw new RemoteException("Call " + callId + " is not connected");
        c.localHold = !c.localHold;
        try {
            Request reInvite = c.dialog.createRequest(Request.INVITE);
            reInvite.setHeader(core().contact(phone.account(c.accId)));
            reInvite.setContent(sdp(c, c.localHold ? "sendonly" : "sendrecv", c.video, ""),
                    core().headers().createContentTypeHeader("application", "sdp"));
            sendInDialog(c, reInvite);
        } catch (Exception e) {
            c.localHold = !c.localHold;
            throw remote("re-INVITE not sent", e);
        }
    }

    /** Sends the DTMF digit of an Android key code (7..18) as SIP INFO application/dtmf-relay. */
    public synchronized void sendTone(int callId, int keyCode) throws RemoteException {
        Call c = call(callId);
        int index = keyCode - 7;
        if (index < 0 || index >= DTMF_KEYS.length()) throw new RemoteException("No DTMF key " + keyCode);
        if (c.dialog == null || !c.connected) throw new RemoteException("Call " + callId + " is not connected");
        try {
            Request info = c.dialog.createRequest(Request.INFO);
            info.setContent("Signal=" + DTMF_KEYS.charAt(index) + "\r\nDuration=160\r\n",
                    core().headers().createContentTypeHeader("application", "dtmf-relay"));
            sendInDialog(c, info);
        } catch (Exception e) {
            throw remote("INFO not sent", e);
        }
    }

    public synchronized boolean isVideoCall(int callId) {
        Call c = calls.get(callId);
        return c != null && c.video;
    }

    // ---- devices: plain state ----

    public synchronized void muteLocalVideo(int callId, boolean mute) throws RemoteException {
        Call c = calls.get(callId);
        if (c != null) c.videoMuted = mute;
    }

    public synchronized void setSendingVideo(int callId, boolean send) {
        Call c = calls.get(callId);
        if (c != null) c.sendingVideo = send;
    }

    public synchronized void setVideoWindows(int callId, SurfaceView local, SurfaceView remote) {
        Call c = calls.get(callId);
        if (c != null) {
            c.localView = local;
            c.remoteView = remote;
        }
    }

    public synchronized void rotateCapturer(int callId, AbtoPhone.Rotation rotation) throws RemoteException {
        Call c = calls.get(callId);
        if (c != null) c.capturerRotation = rotation;
    }

    public synchronized void rotateLocalVideo(int callId, AbtoPhone.Rotation rotation) throws RemoteException {
        Call c = calls.get(callId);
        if (c != null) c.localRotation = rotation;
    }

    public synchronized void rotateRemoteVideo(int callId, AbtoPhone.Rotation rotation) throws RemoteException {
        Call c = calls.get(callId);
        if (c != null) c.remoteRotation = rotation;
    }

    public void setMicrophoneMute(boolean mute) throws RemoteException {
        audio().setMicrophoneMute(mute);
    }

    public void setSpeakerphoneOn(boolean on) throws RemoteException {
        audio().setSpeakerphoneOn(on);
    }

    private AudioManager audio() {
        return (AudioManager) AbtoPhone.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Records the call as a WAV file at path: silence (8 kHz mono 16-bit) as long as the recording ran. */
    public synchronized void startRecording(int callId, String path) throws RemoteException {
        Call c = call(callId);
        try {
            writeWav(path, 0);
        } catch (IOException e) {
            throw remote("Cannot write " + path, e);
        }
        c.recordPath = path;
        c.recordStart = System.currentTimeMillis();
    }

    public synchronized void stopRecording(int callId) throws RemoteException {
        Call c = call(callId);
        try {
            stopRecording(c);
        } catch (IOException e) {
            throw remote("Cannot write " + c.recordPath, e);
        }
    }

    private void stopRecording(Call c) throws IOException {
        if (c.recordPath == null) return;
        String path = c.recordPath;
        c.recordPath = null;
        writeWav(path, System.currentTimeMillis() - c.recordStart);
    }

    private static void writeWav(String path, long millis) throws IOException {
        int rate = 8000;
        int dataLength = (int) (millis * rate / 1000) * 2;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataLength]);
        }
    }

    /** Plays a file into the call (plain: only checks the file and keeps the state). */
    public synchronized void playFile(int callId, String path, AbtoPhone.PlayFileWay way) throws RemoteException {
        Call c = call(callId);
        if (path == null || !new File(path).isFile()) throw new RemoteException("No file " + path);
        c.playPath = path;
    }

    public synchronized void stopPlayback(int callId) throws RemoteException {
        call(callId).playPath = null;
    }

    // ---- listeners ----

    public void setCallConnectedListener(OnCallConnectedListener l) {
        connectedListener = l;
    }

    public void setCallDisconnectedListener(OnCallDisconnectedListener l) {
        disconnectedListener = l;
    }

    public void setOnCallHeldListener(OnCallHeldListener l) {
        heldListener = l;
    }

    public void setRemoteAlertingListener(OnRemoteAlertingListener l) {
        alertingListener = l;
    }

    public void setToneReceivedListener(OnToneReceivedListener l) {
        toneListener = l;
    }

    public void setCallErrorListener(OnCallErrorListener l) {
        errorListener = l;
    }

    public void setVideoEventListener(OnVideoEventListener l) {
        videoListener = l;
    }

    // ---- SIP events from SipCore ----

    synchronized void processRequest(RequestEvent e) {
        Request request = e.getRequest();
        String method = request.getMethod();
        Call c = find(request);
        try {
            ServerTransaction st = e.getServerTransaction();
            if (st == null && !Request.ACK.equals(method)) {
                st = core().provider().getNewServerTransaction(request);
            }
            if (Request.INVITE.equals(method)) {
                if (c == null) incoming(request, st);
                else if (c.connected) remoteReInvite(c, request, st);
                else st.sendResponse(core().messages().createResponse(Response.REQUEST_PENDING, request));
            } else if (Request.ACK.equals(method)) {
                if (c != null && c.answered && !c.connected) connected(c);
            } else if (c == null) {
                st.sendResponse(core().messages().createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
            } else if (Request.CANCEL.equals(method) || Request.BYE.equals(method)) {
                st.sendResponse(core().messages().createResponse(Response.OK, request));
                if (c.incoming && !c.answered) {
                    c.inviteSt.sendResponse(response(c, Response.REQUEST_TERMINATED, c.inviteSt.getRequest()));
                    missed(c);
                } else if (Request.BYE.equals(method)) {
                    finish(c, "Remote hang up", Response.OK, "OK");
                }
            } else if (Request.INFO.equals(method)) {
                st.sendResponse(core().messages().createResponse(Response.OK, request));
                char tone = tone(body(request));
                OnToneReceivedListener l = toneListener;
                if (tone != 0 && l != null) phone.post(() -> l.onToneReceived(c.id, tone));
            }
        } catch (Exception ex) {
            Log.e(TAG, method + " not handled", ex);
        }
    }

    /**
     * A new incoming call to the account named in the request URI (else the current one): 180
     * Ringing, the ringtone (plain: kept as state) and the incoming-call broadcast.
     */
    private void incoming(Request invite, ServerTransaction st) throws Exception {
        SipProfile account = phone.getConfig().firstAccount();
        for (SipProfile a : phone.getConfig().accounts()) {
            if (invite.getRequestURI() instanceof SipURI && a.username.equals(((SipURI) invite.getRequestURI()).getUser())) account = a;
        }
        if (account == null) {
            st.sendResponse(core().messages().createResponse(Response.TEMPORARILY_UNAVAILABLE, invite));
            return;
        }
        FromHeader from = (FromHeader) invite.getHeader(FromHeader.NAME);
        Call c = new Call(++lastId, account.id, true, from.getAddress().getURI().toString());
        c.sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
        c.inviteSt = st;
        c.video = hasMedia(body(invite), "video");
        calls.put(c.id, c);
        st.sendResponse(response(c, Response.RINGING, invite));
        c.dialog = st.getDialog();
        c.ringtone = phone.getConfig().getRingtone();
        broadcast(new Intent().putExtra("isIncoming", true).putExtra("call_id", c.id)
                .putExtra("remote_contact", c.remote).putExtra("hasVideo", c.video));
    }

    /** A re-INVITE from the peer: sendonly or inactive puts the call on remote hold, sendrecv resumes it. */
    private void remoteReInvite(Call c, Request request, ServerTransaction st) throws Exception {
        String offer = body(request);
        boolean hold = offer.contains("a=sendonly") || offer.contains("a=inactive");
        String direction = hold ? (offer.contains("a=inactive") || c.localHold ? "inactive" : "recvonly")
                : (c.localHold ? "sendonly" : "sendrecv");
        Response ok = response(c, Response.OK, request);
        ok.setContent(sdp(c, direction, c.video && hasMedia(offer, "video"), offer), core().headers().createContentTypeHeader("application", "sdp"));
        st.sendResponse(ok);
        if (hold != c.remoteHold) {
            c.remoteHold = hold;
            held(c, hold ? OnCallHeldListener.HoldState.REMOTE_HOLD : OnCallHeldListener.HoldState.ACTIVE);
        }
    }

    synchronized void processResponse(ResponseEvent e) {
        Response response = e.getResponse();
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        Call c = find(response);
        int status = response.getStatusCode();
        if (c == null || e.getClientTransaction() == null) return;
        try {
            if (Request.BYE.equals(cseq.getMethod()) && status >= 200) {
                finish(c, "Local hang up", status, response.getReasonPhrase());
            } else if (!Request.INVITE.equals(cseq.getMethod())) {
                return;
            } else if (status < 200) {
                OnRemoteAlertingListener l = alertingListener;
                if (!c.connected && l != null) phone.post(() -> l.onRemoteAlerting(c.id, status, response.getReasonPhrase()));
            } else if (status < 300) {
                Dialog dialog = e.getDialog() != null ? e.getDialog() : c.dialog;
                dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
                c.dialog = dialog;
                if (c.connected) {
                    held(c, c.localHold ? OnCallHeldListener.HoldState.LOCAL_HOLD : OnCallHeldListener.HoldState.ACTIVE);
                } else if (c.localHangUp) {
                    sendInDialog(c, dialog.createRequest(Request.BYE)); // answered while being cancelled
                } else {
                    c.video = c.video && !body(response).contains("m=video 0 "); // a port 0 declines the video
                    connected(c);
                }
            } else if ((status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED)
                    && !c.connected && c.authTries++ < 2) {
                sendInvite(c, core().authorize(e.getClientTransaction().getRequest(), response, phone.account(c.accId)));
            } else if (c.connected) {
                c.localHold = !c.localHold; // the re-INVITE failed: hold state unchanged
            } else {
                failed(c, status, response.getReasonPhrase(), false);
            }
        } catch (Exception ex) {
            Log.e(TAG, "response " + status + " not handled", ex);
        }
    }

    synchronized void processTimeout(TimeoutEvent e) {
        if (e.isServerTransaction()) return;
        Request request = e.getClientTransaction().getRequest();
        Call c = find(request);
        if (c == null) return;
        if (Request.BYE.equals(request.getMethod())) {
            finish(c, "Local hang up", Response.REQUEST_TIMEOUT, "Request Timeout");
        } else if (Request.INVITE.equals(request.getMethod()) && !c.connected) {
            failed(c, Response.REQUEST_TIMEOUT, "Request Timeout", true);
        }
    }

    /** Ends every call without telling the listeners, as the SIP stack goes down. */
    synchronized void stop() {
        for (Call c : new ArrayList<>(calls.values())) {
            try {
                if (c.connected) sendInDialog(c, c.dialog.createRequest(Request.BYE));
                else if (c.incoming && !c.answered) c.inviteSt.sendResponse(response(c, Response.TEMPORARILY_UNAVAILABLE, c.inviteSt.getRequest()));
                else if (!c.incoming) core().provider().getNewClientTransaction(c.inviteCt.createCancel()).sendRequest();
            } catch (Exception ex) {
                Log.e(TAG, "call " + c.id + " not ended at the peer", ex);
            }
            c.localHangUp = true;
            end(c);
        }
    }

    // ---- call state ----

    private void connected(Call c) {
        c.connected = true;
        c.connectedAt = System.currentTimeMillis();
        OnCallConnectedListener l = connectedListener;
        if (l != null) phone.post(() -> l.onCallConnected(c.id, c.remote));
        OnVideoEventListener v = videoListener;
        if (c.video && v != null) {
            // The frame size of the configured video quality mode.
            AbtoPhoneCfg.VIDEO_QUALITY_MODE mode = phone.getConfig().getVideoQualityMode();
            phone.post(() -> v.onVideoEvent(VIDEO_EVENT_SIZE, mode.width, mode.height));
        }
    }

    private void held(Call c, OnCallHeldListener.HoldState state) {
        OnCallHeldListener l = heldListener;
        if (l != null) phone.post(() -> l.onCallHeld(c.id, state));
    }

    /** An outgoing call failed: disconnected, and for codes other than busy/cancelled/declined an error. */
    private void failed(Call c, int status, String text, boolean noAnswer) {
        boolean error = !c.localHangUp && status != Response.BUSY_HERE
                && status != Response.REQUEST_TERMINATED && status != Response.DECLINE;
        finish(c, c.localHangUp ? "Local hang up" : text, status, text);
        OnCallErrorListener l = errorListener;
        if (error && l != null) phone.post(() -> l.onCallError(text, status, noAnswer));
    }

    /** Declines an unanswered incoming call with the given status (486 Busy Here by rejectCall). */
    private void decline(Call c, int status) throws RemoteException {
        c.localHangUp = true;
        try {
            Response response = response(c, status, c.inviteSt.getRequest());
            c.inviteSt.sendResponse(response);
            finish(c, "Rejected", status, response.getReasonPhrase());
        } catch (Exception e) {
            finish(c, "Rejected", status, "");
            throw remote("Reject not sent", e);
        }
    }

    /** The caller gave up before the answer: the broadcast with code -1 and a missed call log row. */
    private void missed(Call c) {
        finish(c, "Remote cancel", Response.REQUEST_TERMINATED, "Request Terminated");
        broadcast(new Intent().putExtra("code", -1).putExtra("call_id", c.id));
    }

    /** Sends the call broadcast with the intent's extras to this app, from the main thread. */
    private void broadcast(Intent intent) {
        phone.post(() -> {
            Context context = AbtoPhone.getContext();
            context.sendBroadcast(intent.setAction(ACTION_CALL).setPackage(context.getPackageName()));
        });
    }

    /** Ends the call after the hang-up timeout if the peer does not answer the BYE or CANCEL first. */
    private void finishLater(Call c) {
        long timeout = phone.getConfig().getHangupTimeout();
        TIMER.schedule(() -> {
            synchronized (CallEngine.this) {
                finish(c, "Local hang up", Response.REQUEST_TIMEOUT, "Request Timeout");
            }
        }, timeout > 0 ? timeout : 3000, TimeUnit.MILLISECONDS);
    }

    private void finish(Call c, String reason, int status, String text) {
        if (c.ended) return;
        end(c);
        OnCallDisconnectedListener l = disconnectedListener;
        if (l != null) phone.post(() -> l.onCallDisconnected(c.id, reason, status, text));
    }

    /** Removes the call, closes its recording and stores its call log row. */
    private void end(Call c) {
        c.ended = true;
        calls.remove(c.id);
        try {
            stopRecording(c);
        } catch (IOException e) {
            Log.e(TAG, "recording not written", e);
        }
        // A connected call counts at least one second, so that it is never taken for a missed one.
        long seconds = c.connected ? Math.max(1, (System.currentTimeMillis() - c.connectedAt) / 1000) : 0;
        phone.storeCallLog(c.remote, c.date, seconds, c.incoming, c.localHangUp);
    }

    // ---- SIP helpers ----

    private SipCore core() throws RemoteException {
        SipCore core = phone.core();
        if (!core.isRunning()) throw new RemoteException("SIP stack is not running");
        return core;
    }

    private Call call(int callId) throws RemoteException {
        Call c = calls.get(callId);
        if (c == null) throw new RemoteException("No call " + callId);
        return c;
    }

    private Call find(Message message) {
        String id = ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
        for (Call c : calls.values()) {
            if (id.equals(c.sipCallId)) return c;
        }
        return null;
    }

    private void sendInDialog(Call c, Request request) throws Exception {
        SipProvider provider = core().provider();
        c.dialog.sendRequest(provider.getNewClientTransaction(request));
    }

    /** A response to a request of call c, with our To tag and Contact. */
    private Response response(Call c, int status, Request request) throws Exception {
        SipCore core = core();
        Response response = core.messages().createResponse(status, request);
        ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
        if (to.getTag() == null) to.setTag(c.dialog != null && c.dialog.getLocalTag() != null ? c.dialog.getLocalTag() : core.tag());
        if (status < 300) response.setHeader(core.contact(phone.account(c.accId)));
        return response;
    }

    /** Our offer (offer "") or answer: audio, and video when asked or when the offer has a video line (port 0 if declined). */
    private String sdp(Call c, String direction, boolean video, String offer) {
        String host = SipCore.LOCAL_HOST;
        int port = 40000 + c.id * 4 % 20000;
        StringBuilder s = new StringBuilder()
                .append("v=0\r\no=- ").append(c.date).append(' ').append(++c.sdpVersion).append(" IN IP4 ").append(host)
                .append("\r\ns=-\r\nc=IN IP4 ").append(host).append("\r\nt=0 0\r\n")
                .append("m=audio ").append(port).append(" RTP/AVP 0 8 101\r\n")
                .append("a=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\na=rtpmap:101 telephone-event/8000\r\n")
                .append("a=fmtp:101 0-15\r\na=").append(direction).append("\r\n");
        if (video || offer.contains("m=video ")) {
            s.append("m=video ").append(video ? port + 2 : 0).append(" RTP/AVP 96\r\n")
                    .append("a=rtpmap:96 H264/90000\r\na=").append(direction).append("\r\n");
        }
        return s.toString();
    }

    private static boolean hasMedia(String sdp, String media) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=" + media + " ") && !line.startsWith("m=" + media + " 0 ")) return true;
        }
        return false;
    }

    private static String body(Message message) {
        byte[] raw = message.getRawContent();
        return raw == null ? "" : new String(raw, StandardCharsets.UTF_8);
    }

    /** The digit of an INFO body: "Signal=5" (application/dtmf-relay) or just "5" (application/dtmf). */
    private static char tone(String body) {
        String text = body.trim();
        for (String line : text.split("\r?\n")) {
            if (line.trim().startsWith("Signal=")) text = line.substring(line.indexOf('=') + 1).trim();
        }
        return text.length() == 1 ? text.charAt(0) : 0;
    }

    private static RemoteException remote(String message, Exception cause) {
        Log.e(TAG, message, cause);
        return new RemoteException(message + ": " + cause);
    }
}
