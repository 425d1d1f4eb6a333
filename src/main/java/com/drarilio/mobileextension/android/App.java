/*
 * Sets up process-wide state when the application starts. It keeps a static reference to itself so
 * helpers can get a Context, and registers CallEventsReceiver for the VOIP call broadcast action.
 * It also observes the whole process lifecycle to keep appInBackground current, and installs a
 * crash handler that logs the error and then passes it on. NotifManager reads appInBackground to
 * choose between posting an incoming-call notification and opening the call screen directly.
 */
package com.drarilio.mobileextension.android;

import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.drarilio.mobileextension.android.sip.CallEventsReceiver;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.welrivel.sdk.AbtoApplication;
import org.welrivel.utils.Log;

public class App extends AbtoApplication implements LifecycleObserver {

    /**
     * Starts true, so until the first ON_START event the app counts as backgrounded. Only the two
     * lifecycle callbacks below change it.
     */
    public static boolean appInBackground = true;
    /**
     * Assigned in onCreate; getApp returns null before that, so static helpers that call it must
     * not run earlier.
     */
    private static App app;
    private CallEventsReceiver callEventsReceiver = new CallEventsReceiver();

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        app = this;
        // NotifManager sends its reject-call broadcast with this same action string, which is how
        // the notification's hang-up button reaches this receiver.
        IntentFilter intentFilter = new IntentFilter("welrivel.intent.VOIP.call");
        registerReceiver(callEventsReceiver, intentFilter);
        // ProcessLifecycleOwner reports ON_START/ON_STOP for the process as a whole rather than
        // per activity, and these events drive onAppForegrounded and onAppBackgrounded.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        initCrashHandler();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(callEventsReceiver);
    }

    public static void log(Object string) {
        Log.d("debug_abto_sample", String.valueOf(string));
    }

    private void initCrashHandler() {
        // Captured before being replaced, so that after logging the crash the previous handler
        // still receives the exception.
        final Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            private final StringWriter sw = new StringWriter();
            private final PrintWriter pw = new PrintWriter(sw);

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The stack-trace dump needs a non-null throwable; the second log call below runs
                // either way.
                if (e != null) {
                    e.printStackTrace(pw);
                    Log.e("CRASHED_LOG", "Uncaught Exception received. Recieved error on " + t.getName() + " thread. " + sw.toString());
                }

                Log.e(this.getClass().getCanonicalName(), "CRASHED!!!!!!!!!!!!!!", e);
                defaultUEH.uncaughtException(t, e);   // hand the exception on to the default handler
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        log("App in background");
        appInBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        log("App in foreground");
        appInBackground = false;
    }
}
