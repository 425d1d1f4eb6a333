/*
 * Gives each Robolectric test a fresh app process, a SipPeer on loopback and helpers that drive
 * the screens and Android's own part as a device would. startPeer clears static singletons by
 * reflection, runs StartTest.startProcess, grants the permissions, stores a free UDP port for the
 * app's SIP stack and builds the peer; stopPeer destroys the SDK and closes the peer. Every screen
 * built through show is kept in screens until leaveApp stops or destroys it, and registered and
 * startMain fill the service, controller and main fields the subclasses read. waitFor and idle are
 * the only ways the helpers move the main looper.
 */
package com.drarilio.mobileextension.android;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.service.EventHandlerService;
import com.drarilio.mobileextension.android.ui.LoginActivity;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;

import butterknife.internal.DebouncingOnClickListener;

import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh app per test against a SipPeer on loopback: the process singletons are reset, the
 * manifest's providers created, the permissions granted and the SDK stack destroyed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SipTestBase {
    /**
     * The peer is created with this password, and registerFromLogin and registerAnotherAccount
     * send it, so those registrations pass the peer's challenge.
     */
    protected static final String PASSWORD = "secret";
    protected App app;
    protected SipPeer peer;
    /** The service that the last registered(...) started. */
    protected EventHandlerService service;
    /**
     * Set only by startMain; it stays null in tests that never call it.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /** The screens that show(...) built, for Android's part when the user leaves the app. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startPeer() throws Exception {
        // Robolectric keeps classes loaded between tests, so static state from the previous test
        // is cleared before the app starts.
        reset(SipManager.class, "instance", null);
        reset(NotifManager.class, "manager", null);
        // ButterKnife turns clicks off until its re-enabling post runs, which a looper reset drops.
        reset(DebouncingOnClickListener.class, "enabled", true);
        // The application comes from the manifest, so the cast fails at once if App is not the
        // declared application class.
        app = (App) RuntimeEnvironment.getApplication();
        StartTest.startProcess(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_SIP,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Stored before the peer and any registration exist; appAddress parses this value back.
        PrefUtil.setSipPort(String.valueOf(freePort()));
        peer = new SipPeer(PASSWORD);
    }

    @After
    public void stopPeer() throws Exception {
        // JUnit runs this after a failed test too, so the SDK is destroyed before the next test
        // starts.
        app.getAbtoPhone().destroy();
        peer.close();
    }

    /**
     * Only static fields work here, because the field is set on a null instance.
     */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        StartTest.field(type, field).set(null, value);
    }

    /** Runs the main looper until the condition holds (SIP answers are posted there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // With a 10000 ms deadline, a condition that is still false after 10 s fails the
        // assertion; one that holds after the first idle returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            // The 20 ms pause gives threads outside the looper time to post their results.
            Thread.sleep(20);
        }
    }

    /**
     * Advances the looper's clock by ms and runs every post due in that span; idle(0) runs only
     * what is due now.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static int freePort() throws Exception {
        // Port 0 lets the system pick a free UDP port; the socket is closed on return so the app
        // can bind the same port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** Where the app's SIP stack listens. */
    protected static InetSocketAddress appAddress() {
        return new InetSocketAddress("127.0.0.1", Integer.parseInt(PrefUtil.getSipPort()));
    }

    protected static List<Account> accounts() {
        return SipManager.getInstance().getAccountsManager().getAccounts();
    }

    /** The launcher's form filled in (null leaves a field as it is), the views `clicks` and then register clicked. */
    protected LoginActivity login(String user, String password, String domain, int... clicks) {
        // A null intent starts the form as the launcher would, and show records it for leaveApp.
        LoginActivity login = show(LoginActivity.class, null).get();
        // The views are clicked in order before any field is filled.
        for (int id : clicks) login.findViewById(id).performClick();
        submit(login, user, password, domain);
        return login;
    }

    /** An account form (login or add account) filled in, null leaving a field as it is, and register clicked. */
    protected static void submit(Activity form, String user, String password, String domain) {
        // values and ids are parallel arrays: index 0 is the username, 1 the password, 2 the
        // domain. For example, submit(form, null, "x", null) changes only the password.
        String[] values = {user, password, domain};
        int[] ids = {R.id.et_username, R.id.et_password, R.id.et_domain};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.b_register).performClick();
    }

    /** Registers the user at the peer from the login form: the service runs and MainActivity's start is returned. */
    protected Intent registerFromLogin(String user) throws Exception {
        return registered(login(user, PASSWORD, peer.domain()));
    }

    /** The service that the login form asked for runs; the form closes and MainActivity's start is returned. */
    protected Intent registered(LoginActivity login) throws Exception {
        // Fails unless the next started service is EventHandlerService, and consumes that start.
        service = startRequestedService(EventHandlerService.class);
        waitFor(login::isFinishing);
        // Read only after the form finishes, so the MainActivity start it asked for is already
        // recorded.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertTrue(main != null && MainActivity.class.getName().equals(main.getComponent().getClassName()));
        return main;
    }

    /** MainActivity built from the intent, with the keypad tab shown (TabsManager.setDefault waits 300 ms). */
    protected MainActivity startMain(Intent intent) {
        // Fills the controller and main fields that the subclasses use.
        controller = show(MainActivity.class, intent);
        main = controller.get();
        idle(300);
        return main;
    }

    /** The activity built from the intent and shown (created, started, resumed), as Android starts one. */
    protected <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that leaveApp later pauses and stops or destroys this screen.
        screens.add(screen);
        return screen;
    }

    /**
     * The user leaves the app and Android does its part: the shown screens that finished are
     * destroyed, the others stopped. ProcessLifecycleOwner reports the app in the background 700 ms
     * after the last stop.
     */
    protected void leaveApp() {
        for (ActivityController<?> screen : screens) {
            // A finishing screen gets close(), which destroys it; a live one only goes through
            // pause and stop.
            if (screen.get().isFinishing()) screen.close(); else screen.pause().stop();
        }
        // Cleared so a second leaveApp does not drive the same controllers again.
        screens.clear();
        // 1000 ms passes the 700 ms delay, so the background report has run when this returns.
        idle(1000);
    }

    /** Another account of the user at the peer, added and registered through SipManager as AddAccountActivity does. */
    protected void registerAnotherAccount(String user) throws Exception {
        SipManager sip = SipManager.getInstance();
        // The account is listed as UNREGISTERED, and the wait below covers every account,
        // including those registered before.
        sip.getAccountsManager().addAccount(sip.addAccount(user, PASSWORD, peer.domain(), false), SipStatus.UNREGISTERED);
        sip.register();
        waitFor(() -> accounts().stream().allMatch(a -> a.getStatus() == SipStatus.REGISTERED));
    }

    /**
     * The user had denied these permissions once: Dexter's screen, started from `from`, meets a
     * rationale, and the user is asked again and grants them.
     */
    protected void askedAgainAndGranted(Activity from, String... permissions) {
        // With the rationale flag set for each permission, Dexter's screen follows its rationale
        // path.
        for (String p : permissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        // Dexter's screen is built from the activity start that `from` recorded;
        // getNextStartedActivity consumes that start.
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter.get()).getLastRequestedPermission();
        assertNotNull("the user is not asked again", asked);
        // The request must include every given permission; it may include more.
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(permissions)));
        // Permissions are granted before the result is delivered, so checks made while handling it
        // see them granted.
        shadowOf(app).grantPermissions(permissions);
        dexter.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        dexter.destroy();
    }

    /** Builds and starts the service that the app asked Android to start, as Android would. */
    protected <T extends Service> T startRequestedService(Class<T> type) {
        // Consumes the recorded start, so a second call looks for a later start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue("no start of " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // create() runs before startCommand(0, 0), in the order Android uses, and both flags and
        // start id are 0.
        return Robolectric.buildService(type, intent).create().startCommand(0, 0).get();
    }

    /** The row of a list, laid out 480 px wide, whose name (tv_name) starts with the prefix; "+" for a row without one. */
    protected static View row(RecyclerView list, String prefix) {
        // Rows exist as children only after a layout, and only the rows laid out are searched.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // A row without tv_name compares as "+", so row(list, "+") finds it, and an empty
            // prefix returns the first row.
            if ((name == null ? "+" : name.getText().toString()).startsWith(prefix)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + prefix);
    }

    protected static void layOut(RecyclerView list) {
        // A height spec of 0 means UNSPECIFIED with size 0, so the list measures to the height of
        // its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    /** A provider of the host (Android's contacts or media store) that only answers queries. */
    public abstract static class HostProvider extends ContentProvider {
        /**
         * Query is not overridden here, so each concrete subclass supplies it; the other calls
         * change nothing, and delete and update report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
