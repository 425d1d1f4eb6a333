/*
 * Drives calls from a scripted SIP peer while the app is in the background, and checks the
 * missed-call count and notification. cancelledCall runs one call that the caller abandons, as
 * INVITE, 180, CANCEL with 200, 487 and ACK. It waits for the incoming-call notification to appear
 * and then to go. Two such calls must leave one "Missed" notification whose title follows the
 * count. A third call, rejected through the notification's first action and answered 486 by the
 * app, must leave the count at 2.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import android.app.Notification;
import android.app.NotificationManager;

import com.drarilio.mobileextension.android.CallTestBase;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.call.CallManager;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call that the caller gives up on is counted as missed and notified with the count; with it
 * the ends of the incoming-call notification: a remote cancel clears it, its reject button rejects.
 */
public class MissedCallsTest extends CallTestBase {

    /**
     * Gathers the titles of all posted notifications and keeps those starting with "Missed",
     * skipping notifications that have no title. The list size then tells how many missed-call
     * notifications are shown at once.
     */
    private List<String> missedNotifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE))
                .filter(t -> t != null && t.startsWith("Missed")).collect(Collectors.toList());
    }

    private String missed(int count) {
        // Formats the app's missed_calls string with the count. For example, missed(2) yields the
        // title the app should post after two missed calls, whatever the resource's wording.
        return String.format(app.getString(R.string.missed_calls), count);
    }

    /**
     * The caller waits for 180 and for the incoming notification before sending CANCEL, so a call
     * is pending in the app when the cancel arrives. The INVITE's final 487 is then acknowledged,
     * and the notification must vanish.
     */
    private void cancelledCall(int n) throws Exception {
        callerSends("INVITE", n, false, null);
        awaitStatus("INVITE", 180);
        waitFor(() -> incomingNotification() != null);
        callerSends("CANCEL", n, false, null);
        awaitStatus("CANCEL", 200);
        // awaitStatus returns the 487 response, which the ACK is built from.
        callerSends("ACK", n, false, awaitStatus("INVITE", 487));
        waitFor(() -> incomingNotification() == null);
    }

    @Test
    public void remoteCancelsAreCountedLocalRejectIsNot() throws Exception {
        startMain();
        // The calls arrive with the app in the background, where missed calls are notified.
        leaveApp();
        cancelledCall(1);
        waitFor(() -> missedNotifications().contains(missed(1)));
        cancelledCall(2);
        waitFor(() -> missedNotifications().contains(missed(2)));
        // The second missed call updates the one notification instead of posting another.
        assertEquals(1, missedNotifications().size());

        callerSends("INVITE", 3, false, null);
        waitFor(() -> incomingNotification() != null);
        assertEquals(2, incomingNotification().actions.length); // no video answer for an audio call
        // The first action is the reject button; sending its PendingIntent and running the main
        // looper makes the app answer the INVITE.
        incomingNotification().actions[0].actionIntent.send();
        idle(0);
        // The rejection arrives as 486, and the caller acknowledges it like any final failure.
        callerSends("ACK", 3, false, awaitStatus("INVITE", 486));
        waitFor(() -> incomingNotification() == null);
        assertFalse(CallManager.getCallInfo().isCallConnected);
        // Each call-log row ends with ';', so three parts mean three rows: two cancelled calls and
        // the rejected one.
        waitFor(() -> callLog().split(";").length == 3);
        Thread.sleep(20); // the row's listener call is posted just after the row
        idle(0);
        // The locally rejected call is logged but not counted, so the count and the notification
        // title stay at 2.
        assertEquals(2, SipManager.getInstance().getMissedCallsManager().getMissedCallsCount());
        assertEquals(missed(2), missedNotifications().get(0));
    }
}
