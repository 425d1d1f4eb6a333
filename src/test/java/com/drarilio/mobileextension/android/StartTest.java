/*
 * Rebuilds the start of the app's process that Robolectric skips, then checks that the launcher
 * shows the login form with the app in the foreground. startProcess first rewinds the lifecycle
 * library's static process state and then builds each provider the manifest declares; SipTestBase
 * calls it before every test. field is the reflection helper both classes use to reach private
 * statics and members.
 */
package com.drarilio.mobileextension.android;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android would: App and the providers that the manifest names, then the launcher
 * activity that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Android's part at the start of the app's process that Robolectric leaves out: the providers
     * that the manifest names are created (lifecycle-process's attaches ProcessLifecycleOwner).
     * Robolectric keeps classes loaded from one run of the app to the next, so the lifecycle
     * library's process state is first put back as a new process has it.
     */
    public static void startProcess(Context app) throws Exception {
        ((AtomicBoolean) field(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized").get(null)).set(false);
        // The counters are set to zero and the pause and stop flags to true, and ON_STOP moves the
        // registry to CREATED. The owner thus matches a process with no started activity, so the
        // first activity start sends ON_START again.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            field(ProcessLifecycleOwner.class, counter).set(process, 0);
        }
        for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
            field(ProcessLifecycleOwner.class, sent).set(process, true);
        }
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        // GET_PROVIDERS fills the providers array; each provider is built from its class name and
        // created with its own ProviderInfo.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    /** A declared field of the type, made accessible. */
    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields the type itself declares, not inherited ones, and
        // throws NoSuchFieldException for a wrong name.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void launcherShowsLoginFormInTheForeground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        startProcess(app);

        // The manifest's launcher entry decides which activity starts, so the test names no
        // activity class before the check below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("LoginActivity", launcher.getSimpleName());
        for (int id : new int[]{R.id.et_username, R.id.et_password, R.id.et_domain, R.id.b_register}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Read after setup() has resumed the launcher, so a process state still marked as stopped
        // would show here.
        assertFalse(App.appInBackground);
    }
}
