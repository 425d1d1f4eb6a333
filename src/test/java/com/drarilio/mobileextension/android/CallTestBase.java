/*
 * Helpers for call tests built on SipTestBase. On the app side they start MainActivity, dial from
 * the keypad, pick up CallActivity from started intents, and read back screen text, the
 * incoming-call notification and the call log. On the peer side they build raw SIP messages and
 * read the peer's queues. Both reading methods share the seen set, so each UDP retransmission is
 * taken only once.
 */
package com.drarilio.mobileextension.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilio.mobileextension.android.ui.call.CallActivity;
import com.drarilio.mobileextension.android.ui.main.MainActivity;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls between the app (registered from the login form) and the SipPeer: the app's screens and
 * the peer's side of the SIP dialog.
 */
public abstract class CallTestBase extends SipTestBase {
    /**
     * Keys of messages already returned. request uses Via plus CSeq, and awaitStatus puts the
     * status code in front, so a 180 and a 200 to the same INVITE both count as new.
     */
    private final Set<String> seen = new HashSet<>();

    /** MainActivity as the login form leaves it for user 100, with the keypad tab shown. */
    protected MainActivity startMain() throws Exception {
        return startMain(registerFromLogin("100"));
    }

    /** The number typed on the keypad and the call button clicked. */
    protected void dial(String number, int button) {
        ((EditText) main.findViewById(R.id.et_dial_number)).setText(number);
        main.findViewById(button).performClick();
        idle(0);
    }

    /** The call screen that `from` asked Android to start, built from that intent. */
    protected CallActivity callScreen(Intent intent) {
        // Fails the test when the intent starts any activity other than CallActivity.
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return show(CallActivity.class, intent).get();
    }

    protected CallActivity callScreen(Activity from) {
        // Takes the next activity start that Robolectric recorded for from, so each start is
        // consumed only once.
        return callScreen(shadowOf(from).getNextStartedActivity());
    }

    /** Clicks the row of a dialog's list whose name starts with the prefix. */
    protected static void clickRow(Dialog dialog, String prefix) {
        row(dialog.findViewById(R.id.rv_list), prefix).performClick();
        idle(0);
    }

    /** The screen of an incoming call: the one built from the intent starts the call's own screen on top (checkIncomingCall). */
    protected CallActivity incomingCallScreen(Intent intent) {
        // Two hops: first the screen built from the incoming intent, then the screen that one
        // started.
        return callScreen(callScreen(intent));
    }

    protected static String status(Activity call) {
        return ((TextView) call.findViewById(R.id.tv_call_duration)).getText().toString();
    }

    /** The incoming-call notification (category call) that is shown, or null. */
    protected Notification incomingNotification() {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Only the first call-category notification is returned; any others are skipped.
            if (Notification.CATEGORY_CALL.equals(n.category)) return n;
        }
        return null;
    }

    /** The call log rows as "number duration incoming local_hangup", oldest first. */
    protected String callLog() {
        StringBuilder rows = new StringBuilder();
        // Sorted by _id, so rows come in insertion order; try-with-resources closes the cursor.
        try (Cursor c = app.getContentProvider().query(org.welrivel.api.SipManager.CALLLOG_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                // Example: number 200, duration 12, incoming 0 and local_hangup 1 give "200 talked
                // out local;"; a zero duration prints 0 instead of talked.
                rows.append(c.getString(c.getColumnIndex("number"))).append(' ')
                        .append(c.getLong(c.getColumnIndex("duration")) > 0 ? "talked" : "0").append(' ')
                        .append(c.getInt(c.getColumnIndex("incoming")) == 1 ? "in" : "out").append(' ')
                        .append(c.getInt(c.getColumnIndex("local_hangup")) == 1 ? "local" : "remote").append(';');
            }
        }
        return rows.toString();
    }

    // ---- the peer's side ----

    protected static String sdp(String direction, boolean video) {
        // Audio is always PCMU on port 49170; a video line with H264 on 49172 appears only when
        // video is true, and both lines carry the same direction attribute, such as sendrecv or
        // inactive.
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 49170 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=" + direction + "\r\n"
                + (video ? "m=video 49172 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=" + direction + "\r\n" : "");
    }

    /** The next request of this method, skipping retransmissions of those already taken. */
    protected String request(String method) throws InterruptedException {
        for (String r; (r = peer.awaitRequest(method, 3000)) != null; ) {
            // A UDP retransmission repeats the same Via branch and CSeq, so it is dropped here and
            // the loop waits again, up to 3 seconds each time.
            if (seen.add(SipPeer.header(r, "Via") + SipPeer.header(r, "CSeq"))) return r;
        }
        throw new AssertionError("no " + method);
    }

    /** The peer answers an INVITE of the app with 200 and SDP, and the app's ACK arrives. */
    protected void answer(String invite, String direction, boolean video) throws Exception {
        // reply tags To with the peer's port, and calleeHangsUp later uses that tag as its From
        // tag, which keeps both sides in one dialog.
        peer.reply(invite, 200, "OK", "Contact: <sip:peer@" + peer.domain() + ">\r\nContent-Type: application/sdp",
                sdp(direction, video));
        // Returns only after the ACK, so the call is established from the peer's side.
        request("ACK");
    }

    /** The next response of the app to this method with this status (no retransmission), waiting up to 3 s. */
    protected String awaitStatus(String method, int code) throws InterruptedException {
        for (String r; (r = peer.awaitResponse(method, 3000)) != null; ) {
            // Responses with another code, such as a 100 while waiting for 180, are consumed and
            // skipped.
            if (r.startsWith("SIP/2.0 " + code + " ") && seen.add(code + SipPeer.header(r, "Via") + SipPeer.header(r, "CSeq"))) return r;
        }
        throw new AssertionError("no " + code + " to " + method);
    }

    /**
     * A request of the peer as the caller "carol" in call n to user 100: INVITE (with SDP), CANCEL,
     * or after the app's final answer `answer`, ACK and BYE.
     */
    protected void callerSends(String method, int n, boolean video, String answer) throws Exception {
        // Takes the app's To tag from its final response, so ACK and BYE address the dialog the
        // app created; INVITE and CANCEL pass null.
        String toTag = answer == null ? "" : ";tag=" + SipPeer.param(SipPeer.header(answer, "To"), "tag");
        // An ACK to a 2xx and a BYE are new transactions and get their own branch; an ACK to an
        // error and a CANCEL reuse the INVITE's branch z9hG4bKc<n>. answer must not be null for
        // ACK.
        boolean newBranch = method.equals("BYE") || (method.equals("ACK") && answer.startsWith("SIP/2.0 2"));
        String uri = "sip:100@" + appAddress().getHostString() + ":" + appAddress().getPort();
        String head = method + " " + uri + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + peer.domain() + ";branch=z9hG4bKc" + n + (newBranch ? method : "") + "\r\n"
                + "Max-Forwards: 70\r\nFrom: <sip:carol@" + peer.domain() + ">;tag=c" + n + "\r\n"
                + "To: <" + uri + ">" + toTag + "\r\nCall-ID: c" + n + "@127.0.0.1\r\n"
                + "CSeq: " + (method.equals("BYE") ? 2 : 1) + " " + (method.equals("ACK") ? "ACK" : method) + "\r\n"
                + "Contact: <sip:carol@" + peer.domain() + ">\r\n";
        boolean offer = method.equals("INVITE");
        // Only INVITE carries an SDP offer, which is always sendrecv.
        peer.send(SipPeer.content(offer ? head + "Content-Type: application/sdp\r\n" : head,
                offer ? sdp("sendrecv", video) : null), appAddress());
    }

    /** The peer as the callee hangs up the call of the app's INVITE (after the peer's 200). */
    protected void calleeHangsUp(String invite) throws Exception {
        String contact = SipPeer.header(invite, "Contact");
        // The request URI is the address inside the angle brackets of the app's Contact, so the
        // INVITE must carry <...>. From is the INVITE's To tagged with the peer's port, matching
        // the tag that reply gave the 200.
        String head = "BYE " + contact.substring(contact.indexOf('<') + 1, contact.indexOf('>')) + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + peer.domain() + ";branch=z9hG4bKbye\r\n"
                + "Max-Forwards: 70\r\nFrom: " + SipPeer.header(invite, "To") + ";tag=" + peer.port() + "\r\n"
                + "To: " + SipPeer.header(invite, "From") + "\r\nCall-ID: " + SipPeer.header(invite, "Call-ID") + "\r\n"
                + "CSeq: 1 BYE\r\nContact: <sip:peer@" + peer.domain() + ">\r\n";
        peer.send(SipPeer.content(head, null), appAddress());
    }
}
