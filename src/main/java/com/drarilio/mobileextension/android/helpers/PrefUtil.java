/*
 * Stores account credentials and app settings in the App context's default SharedPreferences, one
 * key per setting, behind typed static getters and setters. Every write goes through
 * edit().apply(), so the new value is visible to readers at once while the disk write happens in
 * the background. Defaults are given in the getters, and some come from string resources, so these
 * calls need App.onCreate to have run. isShowedAlert and isClearData are one-shot flags that
 * change the stored value when read.
 */
package com.drarilio.mobileextension.android.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;

import org.welrivel.sdk.AbtoPhoneCfg;

public class PrefUtil {
    /**
     * These strings are the stored keys. Changing one leaves any value already saved under the old
     * key unreadable.
     */
    private static final String LOGIN = "LOGIN";
    private static final String PASSWORD = "PASSWORD";
    private static final String DOMAIN = "DOMAIN";
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    private static final String REGISTERED = "REGISTERED";
    private static final String ENABLE_STUN = "ENABLE_STUN";
    private static final String STUN_SERVER = "STUN_SERVER";
    private static final String STUN_PORT = "STUN_PORT";
    private static final String ENABLE_ICE = "ENABLE_ICE";
    private static final String USER_AGENT = "USER_AGENT";
    private static final String SIP_PORT = "SIP_PORT";
    private static final String DOUBLE_REGISTRATION = "DOUBLE_REGISTRATION";
    private static final String SIGNALLING_TRANSPORT = "SIGNALLING_TRANSPORT";
    private static final String NETWORK_TYPE_LIST = "NETWORK_TYPE_LIST";
    private static final String DISABLE_REGISTRATION = "DISABLE_REGISTRATION";
    private static final String REGISTRATION_PROXY = "REGISTRATION_PROXY";
    private static final String AUTHENTICATION_ID = "AUTHENTICATION_ID";
    private static final String ENABLE_SRTP = "ENABLE_SRTP";
    private static final String LOG_LEVEL = "LOG_LEVEL";
    private static final String CLEAR_DATA = "clear_data";
    private static final String CHECK_BATTERY_SAVE = "CHECK_BATTERY_SAVE";
    private static final String ALERT = "ALERT";
    private static final String MISSED_CALLS = "MISSED_CALLS";
    private static final String LOG_IN_AUTOMATICALLY = "LOG_IN_AUTOMATICALLY";
    private static final String ENABLE_RINGBACK_TONE = "ENABLE_RINGBACK_TONE";

    public static void setLogin(String login) {
        put(LOGIN, login);
    }

    public static String getLogin() {
        return get(LOGIN, "");
    }

    public static void setPassword(String password) {
        put(PASSWORD, password);
    }

    public static String getPassword() {
        return get(PASSWORD, "");
    }

    public static void setDomain(String domain) {
        put(DOMAIN, domain);
    }

    public static String getDomain() {
        return get(DOMAIN, "");
    }

    public static void setMissedCalls(String calls) {
        put(MISSED_CALLS, calls);
    }

    public static String getMissedCalls() {
        return get(MISSED_CALLS, "");
    }

    public static void setAutoLogin(boolean autoLogin) {
        put(LOG_IN_AUTOMATICALLY, autoLogin);
    }

    public static boolean isAutoLogin() {
        return get(LOG_IN_AUTOMATICALLY, false);
    }

    public static void setDisableRegistration(boolean disableRegistration) {
        put(DISABLE_REGISTRATION, disableRegistration);
    }

    public static boolean isDisableRegistration() {
        return get(DISABLE_REGISTRATION, false);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        put(FIRST_LAUNCH, firstLaunch);
    }

    public static boolean isFirstLaunch() {
        // Reports true until setFirstLaunch(false) is stored.
        return get(FIRST_LAUNCH, true);
    }

    public static boolean isRegistered() {
        return get(REGISTERED, false);
    }

    public static void setRegistered(boolean registered) {
        put(REGISTERED, registered);
    }

    public static void setEnableStun(boolean enableStun) {
        put(ENABLE_STUN, enableStun);
    }

    public static boolean isEnableStun() {
        return get(ENABLE_STUN, false);
    }

    public static void setStunServer(String stunServer) {
        put(STUN_SERVER, stunServer);
    }

    public static String getStunServer() {
        // The default comes from a string resource and is returned without being stored, until a
        // value is set.
        return get(STUN_SERVER, App.getApp().getString(R.string.stun_server_def));
    }

    public static void setStunPort(String stunPort) {
        put(STUN_PORT, stunPort);
    }

    public static String getStunPort() {
        return get(STUN_PORT, "");
    }

    public static void setEnableIce(boolean enableIce) {
        put(ENABLE_ICE, enableIce);
    }

    public static boolean isEnableIce() {
        return get(ENABLE_ICE, false);
    }

    public static void setUserAgent(String userAgent) {
        put(USER_AGENT, userAgent);
    }

    public static String getUserAgent() {
        return get(USER_AGENT, App.getApp().getString(R.string.user_agent_def));
    }

    public static void setSipPort(String sipPort) {
        put(SIP_PORT, sipPort);
    }

    public static String getSipPort() {
        // The port is kept as a String with default "0", unlike the int-typed settings.
        return get(SIP_PORT, "0");
    }

    public static void setDoubleRegistration(boolean doubleReg) {
        put(DOUBLE_REGISTRATION, doubleReg);
    }

    public static boolean isDoubleRegistration() {
        return get(DOUBLE_REGISTRATION, false);
    }

    public static void setSignallingTransport(int signallingTransport) {
        put(SIGNALLING_TRANSPORT, signallingTransport);
    }

    public static int getSignallingTransport() {
        // Stored as the int value of the transport enum; the default is UDP's value.
        return get(SIGNALLING_TRANSPORT, AbtoPhoneCfg.SignalingTransportType.UDP.getValue());
    }

    public static void setNetworkTypeList(String networkTypeList) {
        put(NETWORK_TYPE_LIST, networkTypeList);
    }

    public static String getNetworkTypeList() {
        return get(NETWORK_TYPE_LIST, App.getApp().getString(R.string.network_state_jarray));
    }

    public static void setRegistrationProxy(String registrationProxy) {
        put(REGISTRATION_PROXY, registrationProxy);
    }

    public static String getRegistrationProxy() {
        return get(REGISTRATION_PROXY, "");
    }

    public static void setAuthenticationId(String authId) {
        put(AUTHENTICATION_ID, authId);
    }

    public static String getAuthenticationId() {
        // Unlike the other String getters, which fall back to "" or a resource, this one returns
        // null when unset, so callers must handle null.
        return get(AUTHENTICATION_ID, null);
    }

    public static void setEnableSrtp(boolean enableSrtp) {
        put(ENABLE_SRTP, enableSrtp);
    }

    public static boolean isEnableSrtp() {
        return get(ENABLE_SRTP, false);
    }

    public static void setLogLevel(int logLevel) {
        put(LOG_LEVEL, logLevel);
    }

    public static int getLogLevel() {
        // Defaults to 5 until a level is stored.
        return get(LOG_LEVEL, 5);
    }

    public static void setEnableRingbackTone(boolean enable) {
        put(ENABLE_RINGBACK_TONE, enable);
    }

    public static boolean isEnableRingbackTone() {
        // Ringback is on by default.
        return get(ENABLE_RINGBACK_TONE, true);
    }

    public static boolean isCheckBatterySave() {
        return get(CHECK_BATTERY_SAVE, false);
    }

    public static void setCheckBatterySave(boolean checkBatterySave) {
        put(CHECK_BATTERY_SAVE, checkBatterySave);
    }

    /**
     * Read-and-set: the first call returns false and stores true, and later calls return true. No
     * setter exists for ALERT, so only clearing the preferences resets it.
     */
    public static boolean isShowedAlert() {
        boolean isAlerted = get(ALERT, false);
        if (isAlerted == false)
            put(ALERT, true);
        return isAlerted;
    }


    /**
     * Fetched on each call. Each put below runs its own edit().apply(), so setting several values
     * makes separate commits.
     */
    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getApp());
    }

    /**
     * Each overload fixes the stored type. Reading a key with a different typed getter than it was
     * written with makes SharedPreferences throw ClassCastException.
     */
    private static void put(String key, boolean data) {
        getPrefs().edit().putBoolean(key, data).apply();
    }

    private static void put(String key, String data) {
        getPrefs().edit().putString(key, data).apply();
    }

    private static void put(String key, int data) {
        getPrefs().edit().putInt(key, data).apply();
    }

    private static boolean get(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    private static String get(String key, String def) {
        return getPrefs().getString(key, def);
    }

    private static int get(String key, int def) {
        return getPrefs().getInt(key, def);
    }
    /**
     * The opposite of isShowedAlert: it defaults to true, and the first read returns true and
     * stores false, so later reads return false.
     */
    public static boolean isClearData() {
        boolean result= get(CLEAR_DATA, true) ;
        if (result==true){
            put(CLEAR_DATA, false);
        }
        return result;
    }
}
