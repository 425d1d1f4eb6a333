/*
 * Keeps a background service alive while SIP accounts exist or a registration is remembered. On
 * creation it starts the SIP manager once and observes its account list for as long as the service
 * lives. Each change to that list either stops the service (no accounts and not registered) or
 * moves it to the foreground with a rebuilt notification. Each start request makes sure a
 * reference-counted Wi-Fi lock is held. On destroy it detaches the observer, drops the foreground
 * notification and releases the lock, in that order.
 */
package com.drarilio.mobileextension.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;

import java.util.List;

public class EventHandlerService extends Service {
    private WifiManager.WifiLock wifiLock;
    /**
     * A non-null observer marks that SipManager has already been started for this instance, so a
     * repeated onCreate path cannot init twice; onDestroy clears it.
     */
    private Observer<List<Account>> observer;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request; the Wi-Fi lock is created once per instance and acquired
        // while it is not held.
        initWifiLock();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        App.log("DEBUG_SRV: EventHandlerService: onCreate");
        initSipManager();
    }

    @SuppressLint("WakelockTimeout")
    private void initWifiLock() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The lock is reference counted, so every acquire needs its own release; the isHeld check
        // keeps the count at one however many start requests arrive.
        if (wifiLock == null) wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFI_LOCK12345");
        wifiLock.setReferenceCounted(true);
        if (!wifiLock.isHeld()) wifiLock.acquire();
    }

    private void initSipManager() {
        App.log("DEBUG_SRV: EventHandlerService: initSipManager");
        if (observer == null) {
            // The posted list is ignored; onAccounts re-reads the accounts from the accounts
            // manager.
            observer = list -> onAccounts();
            SipManager.getInstance().init();
            SipManager.getInstance().getAccountsData().observeForever(observer);
        }
    }

    private void onAccounts() {
        List<Account> accounts = SipManager.getInstance().getAccountsManager().getAccounts();
        App.log("DEBUG_SRV_ACC: EventHandlerService: onAccounts: " + accounts.size() + " "+ PrefUtil.isRegistered());
        // On every account-list change, either stop or rebuild the notification. Reusing
        // ID_EVENT_HANDLER replaces the shown notification.
        if (accounts.isEmpty() && !PrefUtil.isRegistered()) {
            stopSelf();
        } else {
            Notification notification = NotifManager.getManager().build(this, accounts);
            startForeground(NotifManager.ID_EVENT_HANDLER, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The LiveData belongs to the process-wide SipManager, so an observer added with
        // observeForever would keep this service referenced until removed here.
        SipManager.getInstance().getAccountsData().removeObserver(observer);
        observer = null;
        stopForeground(true);
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    }
}
