/*
 * Counts REGISTER transactions at the peer while its password is changed, so the registration
 * refresh is refused, and checks the spacing of retries: one retry at once, then one after 1 s,
 * then one after 2 s, which succeeds after the password is put back. The second test unregisters
 * with no active network and expects the SDK, stored state and accounts to be gone at once, with
 * no REGISTER sent.
 */
package com.drarilio.mobileextension.android.sip;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.sip.models.SipStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration failure with retries, and the SDK torn down by unregistering. */
public class RegistrationRetryTest extends SipTestBase {

    /** The REGISTER transactions that reached the peer (retransmissions counted once). */
    private long registers() {
        // The Via branch parameter names a transaction, so retransmissions that share it count
        // once.
        return peer.requests.stream().filter(r -> r.startsWith("REGISTER"))
                .map(r -> SipPeer.param(SipPeer.header(r, "Via"), "branch")).distinct().count();
    }

    /** The count of REGISTERs once what was due has run and been answered. */
    private long registersSettled() throws InterruptedException {
        // The pause lets requests and answers cross the socket; idle then runs the results posted
        // to the main looper.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        return registers();
    }

    @Test
    public void failedRegistrationIsRetriedWithGrowingDelay() throws Exception {
        registerFromLogin("alice");
        // Only REGISTERs after the first registration are counted.
        peer.requests.clear();
        peer.password = "changed";
        AtomicInteger failures = new AtomicInteger();
        // observeForever needs no lifecycle owner; each update that shows the first account in
        // ERROR counts as one failure.
        SipManager.getInstance().getAccountsData().observeForever(list -> {
            if (list.get(0).getStatus() == SipStatus.ERROR) failures.incrementAndGet();
        });
        ShadowLooper main = shadowOf(getMainLooper());

        main.idleFor(Duration.ofSeconds(270)); // the SDK refreshes the registration before it expires
        waitFor(() -> failures.get() == 2); // refused, then retried at once and refused
        // Two refused attempts times a challenge plus an answer make 4.
        assertEquals(4, registersSettled()); // a challenge and an answer each
        main.idleFor(Duration.ofSeconds(1));
        waitFor(() -> failures.get() == 3);
        // The retry after 1 s adds two more: 4 + 2 = 6.
        assertEquals(6, registers());
        peer.password = PASSWORD;
        // 1500 ms is less than the 2 s delay, so no REGISTER is due yet.
        main.idleFor(Duration.ofMillis(1500));
        assertEquals(6, registersSettled()); // the third retry waits 2 s
        // 1500 + 600 = 2100 ms passes the 2 s delay, and the restored password lets this retry
        // succeed.
        main.idleFor(Duration.ofMillis(600));
        waitFor(() -> accounts().get(0).getStatus() == SipStatus.REGISTERED);
        assertTrue(PrefUtil.isRegistered());
    }

    @Test
    public void unregisteringOfflineTearsDownAtOnce() throws Exception {
        registerFromLogin("alice");
        peer.requests.clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        SipManager.getInstance().unregister();
        assertFalse(app.getAbtoPhone().isActive());
        assertFalse(PrefUtil.isRegistered());
        assertTrue(accounts().isEmpty());
        // Zero after the settling pause means unregistering sent nothing.
        assertEquals(0, registersSettled());
    }
}
