/*
 * Drives LoginActivity's form against a scripted SIP peer. Submitting starts a service that
 * registers, answering the peer's digest challenge. The tests cover several cases: a refused empty
 * field, a permission asked again after a rationale, and a wrong password answered while the form
 * is paused. They also cover automatic login on the next plain start and login with registration
 * disabled, where the account gets expire 0 and no REGISTER is sent.
 */
package com.drarilio.mobileextension.android.ui;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.service.EventHandlerService;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login form, automatic login and login without registration. */
public class LoginTest extends SipTestBase {

    @Test
    public void registersAndOpensMain() throws Exception {
        registerFromLogin("alice");

        assertEquals(SipStatus.REGISTERED, accounts().get(0).getStatus());
        assertTrue(PrefUtil.isRegistered());
        // The first REGISTER goes without credentials. After the peer's challenge, a later
        // REGISTER carries a Digest Authorization for the login.
        assertNull(SipPeer.header(peer.awaitRequest("REGISTER", 1000), "Authorization"));
        assertTrue(peer.requests.stream().anyMatch(r -> r.contains("Authorization: Digest username=\"alice\"")));
    }

    @Test
    public void emptyFieldIsRefused() {
        // The domain is left empty, so the form shows a toast and starts no service and creates no
        // account.
        LoginActivity login = login("alice", PASSWORD, "");
        assertEquals(login.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void permissionAskedAgainAfterARationale() throws Exception {
        // With READ_PHONE_STATE denied, submitting starts nothing until askedAgainAndGranted
        // grants the permission after the rationale.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = login("alice", PASSWORD, peer.domain());
        assertNull(shadowOf(app).getNextStartedService());
        askedAgainAndGranted(login, Manifest.permission.READ_PHONE_STATE);
        registered(login);
        assertEquals(SipStatus.REGISTERED, accounts().get(0).getStatus());
    }

    @Test
    public void wrongPasswordShowsFailure() throws Exception {
        ActivityController<LoginActivity> screen = show(LoginActivity.class, null);
        LoginActivity login = screen.get();
        submit(login, "alice", "wrong", peer.domain());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the answer comes while the form is paused; the loading dialog stays gone on return
        screen.pause();
        // The service is started only now, while the form is paused, so the failure toast arrives
        // before the form resumes.
        startRequestedService(EventHandlerService.class);
        waitFor(() -> login.getString(R.string.failed_to_register).equals(ShadowToast.getTextOfLatestToast()));
        screen.resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A REGISTER was sent, yet after the failure the phone engine stops. The form stays open,
        // launches nothing and leaves the registered flag unset.
        assertNotNull(peer.awaitRequest("REGISTER", 1000));
        waitFor(() -> !app.getAbtoPhone().isActive());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PrefUtil.isRegistered());
    }

    @Test
    public void logsInAutomaticallyOnNextStart() throws Exception {
        // Logs in with the automatic-login box ticked. The started services are then cleared so
        // later checks see only what the next screens start.
        login("alice", PASSWORD, peer.domain(), R.id.cb_log_in_automatically);
        shadowOf(app).clearStartedServices();

        // A LoginActivity reached with KEY_ON_BACK_PRESSED, as after unregistering from the
        // drawer, must not log in automatically.
        Intent back = new Intent(app, LoginActivity.class).putExtra(LoginActivity.KEY_ON_BACK_PRESSED, true);
        Robolectric.buildActivity(LoginActivity.class, back).setup();
        assertNull(shadowOf(app).getNextStartedService());

        // A plain start after an automatic login fills the domain field and registers without a
        // submit.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(peer.domain(), ((EditText) next.findViewById(R.id.et_domain)).getText().toString());
        registered(next);
        assertEquals(SipStatus.REGISTERED, accounts().get(0).getStatus());
    }

    @Test
    public void disabledRegistrationNeedsOnlyUsername() throws Exception {
        // With registration disabled, an empty username gets its own toast, and null password and
        // domain leave those fields untouched.
        LoginActivity empty = login("", null, null, R.id.cb_disable_registration);
        assertEquals(empty.getString(R.string.please_input_username), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The username alone is enough; empty password and domain are accepted.
        registered(login("bob", "", ""));

        Account account = accounts().get(0);
        assertEquals(SipStatus.REGISTERED, account.getStatus());
        // The account is set up with expire 0, its full login gets an "@domain" part, and no
        // REGISTER reaches the peer within 300 ms.
        assertEquals(0, app.getAbtoPhone().getConfig().getAccount(account.getId()).expire);
        assertTrue(account.getFullLogin().startsWith("bob@"));
        assertNull(peer.awaitRequest("REGISTER", 300));
    }
}
