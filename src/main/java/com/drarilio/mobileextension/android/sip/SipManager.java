/*
 * A process-wide singleton around the SDK phone: it builds the phone configuration from
 * preferences, adds accounts, drives registration and unregistration, and publishes the account
 * list through LiveData that the event service observes. init posts REGISTERING, attaches call
 * listeners, applies the config and starts the phone. The initialize listener then either adds an
 * account and registers, or runs a one-shot callback. Registration listeners post per-account
 * statuses, retry failures with a growing delay while a registration is remembered, and tear the
 * phone down when the last account unregisters. Every status change passes through postSipStatus,
 * which updates the accounts manager and re-emits its list.
 */
package com.drarilio.mobileextension.android.sip;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.helpers.NetworkUtil;
import com.drarilio.mobileextension.android.helpers.NotifManager;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.helpers.ui.ServiceRunUtil;
import com.drarilio.mobileextension.android.service.EventHandlerService;
import com.drarilio.mobileextension.android.sip.call.CallManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.AccountsManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.ContactsManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.MessagesManager;
import com.drarilio.mobileextension.android.sip.helpermanagers.MissedCallsManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;

import java.util.List;
import java.util.Random;

import org.welrivel.api.SipProfile;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.sdk.OnInitializeListener;
import org.welrivel.sdk.OnRegistrationListener;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.codec.Codec;
import org.welrivel.utils.network.NetworkType;
import org.json.JSONArray;
import org.json.JSONException;

public class SipManager {
    /**
     * Registration expiry passed to addAccount; it becomes 0 when registration is disabled in
     * preferences.
     */
    private final int EXPIRE_TIMEOUT = 300;
    private final int REGISTER_TIMEOUT = 15000;
    private final int HANGUP_TIMEOUT = 3000;
    /**
     * Applied together with the chosen signalling transport in initConfig.
     */
    private final int KEEP_ALIVE_INTERVAL = 30;
    /**
     * Set by initWithCallback and consumed by the initialize listener on SUCCESS, which then
     * clears it.
     */
    private InitCallback initCallback;
    /**
     * setValue must be called on the main thread, so every caller of postSipStatus has to run
     * there.
     */
    private MutableLiveData<List<Account>> accountsData = new MutableLiveData<>();
    private static SipManager instance;
    private AccountsManager accountsManager;
    private ContactsManager contactsManager;
    private MessagesManager messagesManager;
    private MissedCallsManager missedCallsManager;
    private CallManager callManager;
    private Handler handler;
    private Runnable registerRunnable;
    /**
     * Seconds of delay before the next registration retry; reset to 0 on successful registration
     * or on network reconnect, and capped at 10.
     */
    private int registerCount;

    public static final int MAX_ACCOUNTS = 2;


    /**
     * Lazily creates the one instance; the constructor reads the phone from App, so App must
     * already hold it.
     */
    public static synchronized SipManager getInstance() {
        if (instance == null) {
            instance = new SipManager();
        }
        return instance;
    }

    /**
     * Seeds accountsData with the current accounts so an observer gets a value as soon as it
     * attaches.
     */
    public SipManager() {
        initListeners();
        accountsManager = new AccountsManager();
        List<Account> list = accountsManager.getAccounts();
        App.log("DEBUG_SRV_ACC: SipManager: init: " + list.size());
        accountsData.setValue(list);
        contactsManager = new ContactsManager();
        messagesManager = new MessagesManager();
        missedCallsManager = new MissedCallsManager();
        callManager = new CallManager();
    }

    /**
     * Returns false only when there is no remembered registration to resume; otherwise restores
     * what is missing and returns true. Example: no accounts but registered, so an account is
     * added from preferences and marked UNREGISTERED; it is not yet active, so the second check
     * then restarts init or the service.
     */
    public boolean checkSipService(Activity activity) {
        if (accountsManager.getAccounts().isEmpty()) {
            if (!PrefUtil.isRegistered()) {
                return false;
            } else {
                long accountId = addAccount();
                accountsManager.addAccount(accountId, SipStatus.UNREGISTERED);
            }
        }

        if (accountsManager.hasNotActiveAccounts() ||
                !App.getApp().getAbtoPhone().isActive() || !isCurrentActive()) {
            if (!PrefUtil.isRegistered()) {
                return false;
            } else {
                // A running service has already attached its observer, so init is called directly;
                // otherwise starting the service runs init from its onCreate.
                if (ServiceRunUtil.isMyServiceRunning(EventHandlerService.class)) {
                    init();
                } else {
                    ServiceRunUtil.startService(activity, EventHandlerService.class);
                }
            }
        }
        return true;
    }
    public AccountsManager getAccountsManager() {
        return accountsManager;
    }

    public ContactsManager getContactsManager() {
        return contactsManager;
    }

    public MessagesManager getMessagesManager() {
        return messagesManager;
    }

    public MissedCallsManager getMissedCallsManager() {
        return missedCallsManager;
    }

    public CallManager getCallManager() {
        return callManager;
    }

    public LiveData<List<Account>> getAccountsData() {
        return accountsData;
    }

    /**
     * Static so the SDK listeners can post; each call replaces the LiveData value with a fresh
     * list from the accounts manager.
     */
    public static void postSipStatus(SipStatus sipStatus) {
        getInstance().accountsManager.update(sipStatus);
        List<Account> list = getInstance().accountsManager.getAccounts();
        App.log("DEBUG_SRV_ACC: SipManager: postSipStatus: " + list.size());
        getInstance().accountsData.setValue(list);
    }


    /**
     * REGISTERING is posted first so observers see progress; the config is applied before
     * initialize so the phone starts with current preferences. The outcome arrives asynchronously
     * through the initialize listener.
     */
    public void init() {
        SipManager.postSipStatus(new SipStatus(SipStatus.REGISTERING));
        App.log("SipManager: init");
        callManager.initListeners();
        initConfig();
        App.getApp().getAbtoPhone().initialize(true);
    }

    /**
     * The callback is used once. On success it replaces the add-account-and-register step, is then
     * cleared, and REGISTERED is posted.
     */
    public void initWithCallback(InitCallback initCallback) {
        App.log("SAMPLE_DEBUG: SipManager: initWithCallback");
        this.initCallback = initCallback;
        init();
    }

    private void initConfig() {
        App.log("SipManager: initConfig");
        AbtoPhoneCfg config = App.getApp().getAbtoPhone().getConfig();// STUN
        boolean isEnableStun = PrefUtil.isEnableStun();
        config.setSTUNEnabled(isEnableStun);
        String stunServer = PrefUtil.getStunServer();
        String stunPort = PrefUtil.getStunPort();
        // Server and port are joined as host:port, e.g. "host" and "3478" give "host:3478". An
        // empty server leaves the configured server unchanged while STUN is on; turning STUN off
        // clears it.
        if (isEnableStun) {
            if (stunServer.length() > 0) {
                if (stunPort.length() > 0) {
                    stunServer += ":" + stunPort;
                }
                config.setSTUNServer(stunServer);
            }
        } else {
            config.setSTUNServer("");
        }

        // ICE
        config.setICEEnabled(PrefUtil.isEnableIce());
        // User Agent
        config.setUserAgent(PrefUtil.getUserAgent());

        // Sip port
        String strSipPort = PrefUtil.getSipPort();
        // An empty or "0" port picks a random port from 1000 to 64999; any other text must parse
        // as an integer or parseInt throws.
        if (strSipPort.isEmpty() || strSipPort.equals("0")) {
            config.setSipPort(new Random().nextInt(64000) + 1000);
        } else {
            config.setSipPort(Integer.parseInt(strSipPort));
        }

        // Codec
        Codec[] codecList = config.getCodecList();
        // переданный кодек в SDK преобразуем в массив строк. это array, чтобы в каком порядке хранится в SDK,
        // такой же и получим
        String[] currentCodecs = new String[codecList.length];
        for (int i = 0; i < codecList.length; i++) {
            currentCodecs[i] = codecList[i].name();
        }
        // Priorities are written only on first launch and the flag is then cleared, so later
        // launches keep whatever priorities the SDK config holds. Values descend from 250 for PCMU
        // to 200 for G723; every codec not listed gets 0.
        if (PrefUtil.isFirstLaunch()) {
            for (Codec codec : Codec.values()) {
                switch (codec) {
                    case PCMU:
                        config.setCodecPriority(codec, (short) 250);
                        break;
                    case PCMA:
                        config.setCodecPriority(codec, (short) 249);
                        break;
                    case G729:
                        config.setCodecPriority(codec, (short) 248);
                        break;
                    case GSM:
                        config.setCodecPriority(codec, (short) 247);
                        break;
                    case SILK_12000:
                        config.setCodecPriority(codec, (short) 245);
                        break;
                    case SILK_24000:
                        config.setCodecPriority(codec, (short) 240);
                        break;
                    case H263_1998:
                        config.setCodecPriority(codec, (short) 230);
                        break;
                    case H264:
                        config.setCodecPriority(codec, (short) 220);
                        break;
                    case VP8:
                        config.setCodecPriority(codec, (short) 210);
                        break;
                    case G723:
                        config.setCodecPriority(codec, (short) 200);
                        break;
                    default:
                        config.setCodecPriority(codec, (short) 0);
                        break;
                }
            }

            PrefUtil.setFirstLaunch(false);
        }

        // Transport
        int st = PrefUtil.getSignallingTransport();
        // Only 1, 2 and 3 map to a transport; any other stored value leaves type null, and that
        // null is passed to both setSignallingTransport and setKeepAliveInterval.
        AbtoPhoneCfg.SignalingTransportType type = null;
        switch (st) {
            case 1:
                type = AbtoPhoneCfg.SignalingTransportType.UDP;
                break;
            case 2:
                type = AbtoPhoneCfg.SignalingTransportType.TCP;
                break;
            case 3:
                type = AbtoPhoneCfg.SignalingTransportType.TLS;
                break;

        }
        config.setSignallingTransport(type);

        // Network
        // переданный тип сети преобразуем в массив строк. это arr, чтобы в каком порядке хранится в SDK,
        // такой же и получим
        NetworkType[] networkType = NetworkType.values();
        String[] currentNetworks = new String[networkType.length];
        boolean[] isSelected;
        try {
            // The preference holds a JSON array of selection flags; if it does not parse, every
            // network is deselected.
            JSONArray array = new JSONArray(PrefUtil.getNetworkTypeList());
            isSelected = StringUtils.jarrayTobarray(array);
        } catch (JSONException e) {
            isSelected = new boolean[networkType.length];
            for (int i = 0; i < isSelected.length; i++) {
                isSelected[i] = false;
            }

        }
        // Get sip networks
        for (int i = 0; i < networkType.length; i++) {
            currentNetworks[i] = networkType[i].name();
        }

        // Flags are matched to NetworkType.values() by position, so the stored array must not be
        // longer than that enum; a shorter one leaves the remaining networks untouched.
        for (int i = 0; i < isSelected.length; i++) {
            config.setNetworkSelected(networkType[i], isSelected[i]);
        }

        config.setUseSRTP(PrefUtil.isEnableSrtp());

        // Log level
        int logLevel = PrefUtil.getLogLevel();
        // Levels 4 and above are raised to 7, e.g. 5 becomes 7, while 3 stays 3.
        if (logLevel >= 4) {
            logLevel = 7;
        }
        AbtoPhoneCfg.setLogLevel(logLevel, true);
        config.enableRingbacktone(PrefUtil.isEnableRingbackTone());

        config.setKeepAliveInterval(type, KEEP_ALIVE_INTERVAL);
        config.setHangupTimeout(HANGUP_TIMEOUT);
        config.setRegisterTimeout(REGISTER_TIMEOUT);

        config.setVideoQualityMode(AbtoPhoneCfg.VIDEO_QUALITY_MODE.VIDEO_MODE_352_288_PORTRAIT);

    }

    /**
     * Adds the account stored in preferences, always with isHasDoubleReg set to true.
     */
    public long addAccount() {
        App.log("SipManager: addAccount init");
        return addAccount(PrefUtil.getLogin(),
                PrefUtil.getPassword(),
                PrefUtil.getDomain(), true);
    }

    /**
     * Returns the id the SDK config assigns. With registration disabled, domain and password are
     * sent empty and expiry 0.
     */
    public long addAccount(String login, String password, String domain, boolean isHasDoubleReg) {
        App.log("SipManager: addAccount additional");
        boolean isDisableReg = PrefUtil.isDisableRegistration();
        AbtoPhone abtoPhone = App.getApp().getAbtoPhone();
        String _domain = isDisableReg ? "" : domain;
        String _password = isDisableReg ? "" : password;
        int _expireTimeOut = isDisableReg ? 0 : EXPIRE_TIMEOUT;
        boolean _doReg = PrefUtil.isDoubleRegistration();
        return abtoPhone.getConfig().addAccount(_domain,
                null, //proxy
                login,
                _password,
                PrefUtil.getAuthenticationId(),
                "",
                _expireTimeOut,
                _doReg,
                isHasDoubleReg);
    }

    /**
     * Without internet access the phone is torn down locally at once. Otherwise inactive accounts
     * are finished one by one first, and any that remain are unregistered through the SDK, with
     * completion reported through onUnRegistered; a RemoteException tears down locally.
     */
    public void unregister() {
        App.log("SipManager: unregister");
        if (!NetworkUtil.isInternetAccess()) {
            finishUnregister();
            return;
        }
        for (Account account: accountsManager.getAccounts()) {
            if (!isActive(account.getId())) {
                onUnRegisteredEvent(account.getId());
            }
        }
        if (!accountsManager.getAccounts().isEmpty()) {
            postSipStatus(new SipStatus(SipStatus.UNREGISTERING));

            try {
                App.getApp().getAbtoPhone().unregister();
            } catch (RemoteException e) {
                e.printStackTrace();
                finishUnregister();
            }
        }
    }

    public void unregister(long accountId) {
        App.log("SipManager: unregister by id");
        // UNREGISTERING is posted before either branch. An inactive account is finished at once
        // without contacting the SDK.
        postSipStatus(new SipStatus(accountId, SipStatus.UNREGISTERING));
        if (isActive(accountId)) {
            try {
                App.getApp().getAbtoPhone().unregister(accountId);
            } catch (RemoteException e) {
                e.printStackTrace();
                onUnRegisteredEvent(accountId);
            }
        } else {
            onUnRegisteredEvent(accountId);
        }
    }

    /**
     * An id unknown to the SDK config counts as inactive.
     */
    private boolean isActive(long accountId) {
        SipProfile account = App.getApp().getAbtoPhone().getConfig().getAccount(accountId);
        if (account == null) return false;
        else return account.active;
    }

    /**
     * The phone reports -1 when there is no current account, which counts as not active.
     */
    public boolean isCurrentActive() {
        long accountId = App.getApp().getAbtoPhone().getCurrentAccountId();
        if (accountId != -1L) {
            return isActive(accountId);
        }
        return false;
    }

    private void initListeners() {
        App.log("SipManager: initListeners");
        // A Handler built without a Looper binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one.
        handler = new Handler();
        registerRunnable = this::register;
        AbtoPhone abtoPhone = App.getApp().getAbtoPhone();
        abtoPhone.setInitializeListener((initState, description) -> {
            App.log("SipManager: InitializeListener: " + initState + ", " + description + ", " + abtoPhone.getCurrentAccountId());
            if (initState == OnInitializeListener.InitializeState.SUCCESS) {
                // Without a callback, an account is added from preferences unless a registration
                // is remembered and the current account is active; register follows in both cases.
                if (initCallback == null) {
                    if (!PrefUtil.isRegistered() || !isCurrentActive()) {
                        addAccount();
                    }
                    register();
                } else {
                    initCallback.onInitialized();
                    initCallback = null;
                    postSipStatus(new SipStatus(SipStatus.REGISTERED));
                }
            }
        });
        abtoPhone.setRegistrationStateListener(new OnRegistrationListener() {
            @Override
            public void onRegistered(long accountId) {
                App.log("SipManager: onRegistered: " + accountId);
                postSipStatus(new SipStatus(accountId, SipStatus.REGISTERED));
                if (!PrefUtil.isRegistered()) {
                    PrefUtil.setRegistered(true);
                }
                handler.removeCallbacks(registerRunnable);
                registerCount = 0;
            }

            @Override
            public void onUnRegistered(long accountId) {
                App.log("SipManager: onUnRegistered: " + accountId);
                onUnRegisteredEvent(accountId);
            }

            @Override
            public void onRegistrationFailed(long accountId, int statusCode, String statusText) {
                // 100 is the provisional SIP response (Trying), not a failure, so it is ignored.
                if (statusCode == 100) {
                    return;
                }
                postSipStatus(new SipStatus(accountId, SipStatus.ERROR));
                App.log("SipManager: onRegistrationFailed: " + accountId + ", " + statusCode + ", " + statusText);
                // Before any successful registration a failure is handled as an unregistration,
                // which tears the phone down when only one account exists.
                if (!PrefUtil.isRegistered()) {
                    onUnRegistered(accountId);
                } else {
                    // retry with a delay growing by one second per failure, up to 10 seconds
                    handler.postDelayed(registerRunnable, registerCount * 1000);
                    // Trace: the first failure retries after 0 ms, the second after 1000 ms, and
                    // from the eleventh on every retry waits 10000 ms.
                    if (registerCount < 10) {
                        registerCount++;
                    }
                }
            }
        });
        abtoPhone.setNetworkEventListener((connected, description) -> {
            App.log("SipManager: NetworkEventListener: " + connected);
            if (!connected) {
                postSipStatus(new SipStatus(SipStatus.LOST_CONNECTION));
            } else {
                // Reconnecting only resets the retry delay; it does not start a registration
                // itself.
                registerCount = 0;
            }
        });
        // A lambda, not a method reference: messagesManager is created after this runs.
        abtoPhone.setIncomingMessageListener(() -> messagesManager.receivedMessage());
        abtoPhone.setCallLogAddedListener(_id -> {
            CallLog callLog = abtoPhone.getCallLogById(_id);
            // A call counts as missed when it was incoming, lasted zero and was not hung up on
            // this side.
            if (callLog != null && callLog.isIncoming() && callLog.getDuration() == 0 &&
                    !callLog.isLocalHangUp()) {
                missedCallsManager.addMissedCallId(callLog.get_id());
                NotifManager.getManager().notifyMissedCall();
            }
        });
    }

    private void onUnRegisteredEvent(long accountId) {
        // With exactly one account, its unregistration tears down the whole phone; with two, only
        // that account's status is posted. The per-account UNREGISTERED is posted in both cases.
        if (accountsManager.getAccounts().size() == 1) {
            finishUnregister();
        }
        postSipStatus(new SipStatus(accountId, SipStatus.UNREGISTERED));
    }

    /**
     * Posts a global UNREGISTERED, stops pending retries, drops call listeners and notifications,
     * clears the registered flag and destroys the phone. With the flag cleared and no accounts
     * left, the event service's observer stops the service.
     */
    private void finishUnregister() {
        App.log("SipManager: finishUnregister");
        postSipStatus(new SipStatus(SipStatus.UNREGISTERED));
        removeListeners();
        callManager.removeListeners();
        NotifManager.getManager().cancelAllNotification();
        PrefUtil.setRegistered(false);
        try {
            App.getApp().getAbtoPhone().destroy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are only printed; the result arrives through the registration listener.
     */
    public void register() {
        App.log("SipManager: register");
        try {
            App.getApp().getAbtoPhone().register();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the pending registration retry; the listeners set on the SDK stay attached.
     */
    private void removeListeners() {
        handler.removeCallbacks(registerRunnable);
    }

    /**
     * Passed to initWithCallback; its method runs once when the phone reports successful
     * initialization.
     */
    public interface InitCallback {
        void onInitialized();
    }
}
