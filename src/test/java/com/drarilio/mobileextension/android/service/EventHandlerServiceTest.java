/*
 * Checks that EventHandlerService's foreground notification shows one row per registered account
 * and that the service stops itself once unregistering leaves no account. notification() inflates
 * the RemoteViews of the last foreground notification so the test can read its views.
 */
package com.drarilio.mobileextension.android.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.sip.SipManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background service with the accounts' status notification. */
public class EventHandlerServiceTest extends SipTestBase {

    private View notification() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflated with no parent, into views that can be searched by id.
        return notification.contentView.apply(app, null);
    }

    @Test
    public void showsAccountsAndStopsWhenNoneIsLeft() throws Exception {
        registerFromLogin("alice");
        // A further start command with start id 2, so the notification is read after the service
        // has handled one more start.
        service.onStartCommand(new Intent(app, EventHandlerService.class), 0, 2);
        View view = notification();
        assertEquals("alice@" + peer.domain(), ((TextView) view.findViewById(R.id.tv_acc_1)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_acc_2).getVisibility());

        registerAnotherAccount("bob");
        view = notification();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_acc_2).getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());

        SipManager.getInstance().unregister();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(accounts().isEmpty());
        // The shadow only records stopSelf, so onDestroy is called here; afterwards no Wi-Fi lock
        // may be held.
        service.onDestroy();
        assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    }
}
