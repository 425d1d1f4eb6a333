/*
 * Plays the caller's side at the peer for two INVITEs. The first arrives with MainActivity in the
 * foreground, opens the call screen and is rejected there with 486. The second, a video call,
 * arrives after leaveApp and is shown as a notification whose second action answers it with audio
 * only, and the caller then ends it with BYE.
 */
package com.drarilio.mobileextension.android.sip;

import android.app.Notification;
import android.view.View;

import com.drarilio.mobileextension.android.CallTestBase;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.ui.call.CallActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An incoming call, from the SDK's broadcast to CallEventsReceiver, NotifManager and CallActivity.
 * Its notification's reject button and a remote cancel are in MissedCallsTest.
 */
public class IncomingCallTest extends CallTestBase {

    @Test
    public void callScreenInForegroundRejectsNotificationInBackgroundAnswersWithAudio() throws Exception {
        startMain();
        callerSends("INVITE", 1, false, null);
        awaitStatus("INVITE", 180);
        // The call screen is started from the app context, so its start is read from the
        // application's shadow.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CallActivity screen = incomingCallScreen(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.incoming_call), status(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.b_pickup_audio).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.b_pickup_video).getVisibility());
        assertNull(incomingNotification());
        screen.findViewById(R.id.b_hang_up).performClick();
        // Runs what the click posted, so the 486 is sent.
        idle(0);
        // The ACK completes the rejected INVITE transaction, after which the screen finishes.
        callerSends("ACK", 1, false, awaitStatus("INVITE", 486));
        waitFor(screen::isFinishing);

        // The app is now in the background, so the next call comes as a notification and not as a
        // screen.
        leaveApp();
        callerSends("INVITE", 2, true, null);
        awaitStatus("INVITE", 180);
        waitFor(() -> incomingNotification() != null);
        Notification n = incomingNotification();
        assertEquals(app.getString(R.string.incoming_video_call), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, n.actions.length); // reject, audio, video
        assertEquals(app.getString(R.string.hang_up), n.actions[0].title);

        // actions[1] is the audio answer; getSavedIntent gives the intent that its PendingIntent
        // wraps.
        CallActivity call = incomingCallScreen(shadowOf(n.actions[1].actionIntent).getSavedIntent());
        String ok = awaitStatus("INVITE", 200);
        // A media line with port 0 declines the video stream in the answer.
        assertTrue(SipPeer.body(ok).contains("m=video 0 "));
        assertNull(incomingNotification());
        callerSends("ACK", 2, false, ok);
        waitFor(() -> CallManager.getCallInfo().isCallConnected);
        // Once connected, the pickup button is hidden.
        assertEquals(View.GONE, call.findViewById(R.id.b_pickup_audio).getVisibility());
        callerSends("BYE", 2, false, ok);
        awaitStatus("BYE", 200);
        waitFor(call::isFinishing);
    }
}
