/*
 * Tests outgoing calls dialled from the keypad against the scripted peer. An audio call sends an
 * INVITE to the dialled number at the peer's domain, with no video. Its status follows 100, 180
 * and the answer, and the timer then shows elapsed time. A local hang-up sends a BYE and logs the
 * call as local. With two accounts, dialling opens an account dialog. Calling the chosen account's
 * own login is refused. A video call shows incoming video and a preview, turns the speaker on and
 * keeps a rotation listener only while the call screen lives. A remote hang-up logs the call as
 * remote.
 */
package com.drarilio.mobileextension.android.ui.call;

import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;

import com.drarilio.mobileextension.android.CallTestBase;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.sip.call.CallManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Outgoing calls from the keypad's call buttons. */
public class OutgoingCallTest extends CallTestBase {

    @Test
    public void audioCallRingsConnectsAndHangsUp() throws Exception {
        startMain();
        dial("200", R.id.rl_audio_call);
        String invite = request("INVITE");
        // The trailing space checks that the Request-URI ends right after the domain.
        assertTrue(invite.startsWith("INVITE sip:200@" + peer.domain() + " "));
        assertFalse(SipPeer.body(invite).contains("m=video"));
        CallActivity call = callScreen(main);
        assertEquals(app.getString(R.string.dialing), status(call));

        peer.reply(invite, 100, "Trying", null, null);
        waitFor(() -> status(call).equals(app.getString(R.string.trying)));
        peer.reply(invite, 180, "Ringing", null, null);
        waitFor(() -> status(call).equals(app.getString(R.string.ringing)));
        answer(invite, "sendrecv", false);
        waitFor(() -> CallManager.getCallInfo().isCallConnected);
        Thread.sleep(1000); // the timer adds real elapsed time
        // Running posted work up to 1100 ms fires the timer tick. With a second of real time gone,
        // the display reads "0:01".
        idle(1100);
        assertEquals("0:01", status(call));

        call.findViewById(R.id.b_hang_up).performClick();
        // The app's BYE must be answered before the call screen finishes.
        peer.reply(request("BYE"), 200, "OK", null, null);
        waitFor(call::isFinishing);
        // A log row holds the target URI, the direction and who ended the call, closed by ';'.
        assertEquals("sip:200@" + peer.domain() + " talked out local;", callLog());
    }

    @Test
    public void secondAccountChosenOwnLoginRefusedVideoCall() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added so the video call screen can listen for rotation, which is
        // checked once the screen opens.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startMain();
        // A second registered account makes dialling ask which account to call from.
        registerAnotherAccount("101");

        dial("101", R.id.rl_video_call);
        // Choosing the account whose login equals the dialled number refuses the call with a
        // toast, and no INVITE reaches the peer within 300 ms.
        clickRow(ShadowDialog.getLatestDialog(), "101@");
        assertEquals(app.getString(R.string.you_cannot_call_to_yourself), ShadowToast.getTextOfLatestToast());
        assertNull(peer.awaitRequest("INVITE", 300));

        dial("200", R.id.rl_video_call);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickRow(dialog, "101@");
        assertFalse(dialog.isShowing());
        String invite = request("INVITE");
        // The chosen account is the caller in the From header, and the offer includes a video
        // stream.
        assertTrue(SipPeer.header(invite, "From").startsWith("<sip:101@"));
        assertTrue(SipPeer.body(invite).contains("m=video "));
        CallActivity call = callScreen(main);
        assertEquals("the video follows the device's rotation", 1, shadowOf(sensors).getListeners().size());
        answer(invite, "sendrecv", true);
        waitFor(() -> call.findViewById(R.id.fl_incoming_video).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, call.findViewById(R.id.fl_outgoing_preview).getVisibility());
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
        // The video button hides the local preview.
        call.findViewById(R.id.ll_video).performClick();
        assertEquals(View.GONE, call.findViewById(R.id.fl_outgoing_preview).getVisibility());

        // The peer sends the BYE; the app's 200 answer ends the call.
        calleeHangsUp(invite);
        awaitStatus("BYE", 200);
        waitFor(call::isFinishing);
        assertEquals("sip:200@" + peer.domain() + " talked out remote;", callLog());
        // After leaving the app the sensor must have no listeners left.
        leaveApp();
        assertTrue("no rotation listener outlives the call screen", shadowOf(sensors).getListeners().isEmpty());
    }
}
