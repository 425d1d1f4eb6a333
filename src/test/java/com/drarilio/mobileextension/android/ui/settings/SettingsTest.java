/*
 * Opens SettingsActivity the way a user does, from the settings button on LoginActivity, and
 * checks that the fields show what PrefUtil holds. It also checks that leaving the screen saves
 * the edits to PrefUtil and to the SDK config. The save runs within pause, stop and destroy, so
 * each test drives the controller through them before checking. The first test then logs in and
 * reads the first request SipPeer receives, showing that the new user agent and port are used.
 */
package com.drarilio.mobileextension.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.service.EventHandlerService;
import com.drarilio.mobileextension.android.ui.LoginActivity;
import com.drarilio.mobileextension.android.ui.UiTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.welrivel.sdk.AbtoPhoneCfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings opened from the login screen; what is saved on leaving reaches the SDK. */
public class SettingsTest extends UiTestBase {
    /**
     * Kept so that a later submit logs in on the same activity that opened settings.
     */
    private LoginActivity login;

    private ActivityController<SettingsActivity> openSettings() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.b_settings).performClick();
        idle(0);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    @Test
    public void savedSettingsReachTheSdkAndTheNextRegistration() throws Exception {
        PrefUtil.setUserAgent("Old/1");
        // Transport 2 and log level 2 show as the TCP and warning buttons. After UDP is chosen the
        // stored transport is 1, while the untouched log level stays 2.
        PrefUtil.setSignallingTransport(2);
        PrefUtil.setLogLevel(2);
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        assertEquals("Old/1", settings.etUserAgent.getText().toString());
        assertEquals(PrefUtil.getSipPort(), settings.etSipPort.getText().toString());
        assertTrue(settings.rbTcp.isChecked());
        assertTrue(settings.rbWarning.isChecked());

        // A port from freePort, which the SDK config and the later REGISTER's Via header must both
        // carry.
        int port = freePort();
        settings.etUserAgent.setText("Phone/2");
        settings.etSipPort.setText(String.valueOf(port));
        settings.rbUdp.performClick();
        controller.pause().stop().destroy();
        assertEquals(port, app.getAbtoPhone().getConfig().getSipPort());
        assertEquals("Phone/2", PrefUtil.getUserAgent());
        assertEquals(String.valueOf(port), PrefUtil.getSipPort());
        assertEquals(1, PrefUtil.getSignallingTransport());
        assertEquals(2, PrefUtil.getLogLevel());

        // Logs in against the test SIP peer and starts the service that login requested; the test
        // then waits until the peer has queued a request.
        submit(login, "alice", PASSWORD, peer.domain());
        startRequestedService(EventHandlerService.class);
        waitFor(() -> !peer.requests.isEmpty());
        String register = peer.requests.peek();
        assertEquals("Phone/2", SipPeer.header(register, "User-Agent"));
        assertEquals(port, SipPeer.via(register).getPort());
    }

    @Test
    public void portBeyondIntRangeSavesNothing() {
        String port = PrefUtil.getSipPort();
        ActivityController<SettingsActivity> controller = openSettings();
        controller.get().etUserAgent.setText("Phone/2");
        // 99999999999 doesn't fit in an int, so the stored port must stay what it was, even though
        // a user agent was typed alongside it.
        controller.get().etSipPort.setText("99999999999");
        controller.pause().stop().destroy();
        assertEquals(port, PrefUtil.getSipPort());
    }

    @Test
    public void pickedRingtoneGoesToTheSdk() {
        SettingsActivity settings = openSettings().get();
        AbtoPhoneCfg config = app.getAbtoPhone().getConfig();
        String before = config.getRingtone();
        settings.findViewById(R.id.tv_ringtone).performClick();
        idle(0);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        // The picker opens on the SDK's current ringtone. Cancelling leaves it unchanged; a picked
        // URI is stored in the config as its string.
        assertEquals(Uri.parse(before), pick.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, config.getRingtone());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), config.getRingtone());
    }
}
