package com.drarilio.mobileextension.android;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.service.EventHandlerService;
import com.drarilio.mobileextension.android.ui.LoginActivity;
import com.drarilio.mobileextension.android.ui.main.MainActivity;
import com.drarilio.mobileextension.android.sip.SipManager;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh app per test against a SipPeer on loopback: the process singletons are reset, the
 * permissions granted and the SDK stack destroyed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SipTestBase {
    protected static final String PASSWORD = "secret";
    protected App app;
    protected SipPeer peer;
    /** The service that the last registerFromLogin started. */
    protected EventHandlerService service;

    @Before
    public void startPeer() throws Exception {
        reset(SipManager.class, "instance", null);
        reset(NotifManager.class, "manager", null);
        // ButterKnife turns clicks off until its re-enabling post runs, which a looper reset drops.
        reset(DebouncingOnClickListener.class, "enabled", true);
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_SIP,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        try (DatagramSocket free = new DatagramSocket(0)) {
            PrefUtil.setSipPort(String.valueOf(free.getLocalPort()));
        }
        peer = new SipPeer(PASSWORD);
    }

    @After
    public void stopPeer() throws Exception {
        app.getAbtoPhone().destroy();
        peer.close();
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (SIP answers are posted there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The launcher's form filled in (null leaves a field as it is), the views `clicks` and then register clicked. */
    protected LoginActivity login(String user, String password, String domain, int... clicks) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : clicks) login.findViewById(id).performClick();
        String[] values = {user, password, domain};
        int[] ids = {R.id.et_username, R.id.et_password, R.id.et_domain};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null) ((EditText) login.findViewById(ids[i])).setText(values[i]);
        }
        login.findViewById(R.id.b_register).performClick();
        return login;
    }

    /** Registers the user at the peer from the login form: the service runs and MainActivity's start is returned. */
    protected Intent registerFromLogin(String user) throws Exception {
        LoginActivity login = login(user, PASSWORD, peer.domain());
        service = startRequestedService(EventHandlerService.class);
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertTrue(main != null && MainActivity.class.getName().equals(main.getComponent().getClassName()));
        return main;
    }

    /** Builds and starts the service that the app asked Android to start, as Android would. */
    protected <T extends Service> T startRequestedService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue("no start of " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 0).get();
    }
}
