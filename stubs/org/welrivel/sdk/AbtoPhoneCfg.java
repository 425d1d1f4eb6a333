// Stands in for the SIP SDK (org.welrivel): the phone's configuration and its accounts.
package org.welrivel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.welrivel.api.SipProfile;
import org.welrivel.utils.Log;
import org.welrivel.utils.codec.Codec;
import org.welrivel.utils.network.NetworkType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbtoPhoneCfg {
    public enum SignalingTransportType {
        UDP(1), TCP(2), TLS(3);

        private final int value;

        SignalingTransportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Each mode with its frame size in pixels. */
    public enum VIDEO_QUALITY_MODE {
        VIDEO_MODE_352_288_PORTRAIT(288, 352);

        final int width;
        final int height;

        VIDEO_QUALITY_MODE(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static final String CODEC_TYPE = "default";

    /** Codec priorities and the ringtone are kept in the SDK's own preferences, so they survive restarts. */
    private final SharedPreferences prefs;
    private final Map<Long, SipProfile> accounts = new LinkedHashMap<>();
    private long nextAccountId = 1;

    private boolean stunEnabled;
    private String stunServer = "";
    private boolean iceEnabled;
    private boolean useSrtp;
    private String userAgent = "";
    private int sipPort;
    /** The port the running stack listens on, 0 while it is stopped. */
    int portInUse;
    private SignalingTransportType transport = SignalingTransportType.UDP;
    private final Map<SignalingTransportType, Integer> keepAliveIntervals = new EnumMap<>(SignalingTransportType.class);
    private final Map<NetworkType, Boolean> networks = new EnumMap<>(NetworkType.class);
    private int hangupTimeout = 3000;
    private int registerTimeout = 15000;
    private VIDEO_QUALITY_MODE videoQualityMode = VIDEO_QUALITY_MODE.VIDEO_MODE_352_288_PORTRAIT;
    private boolean ringbackTone = true;

    AbtoPhoneCfg(Context context) {
        prefs = context.getSharedPreferences("welrivel_sdk", Context.MODE_PRIVATE);
    }

    // ---- accounts ----

    /**
     * Adds an account and returns its new id. An account with the same login and domain is
     * replaced, so adding it again does not register it twice. This stand-in does not use proxy,
     * doReg and hasDoubleReg.
     */
    public synchronized long addAccount(String domain, String proxy, String login, String password, String authId,
                                        String displayName, int expire, boolean doReg, boolean hasDoubleReg) {
        SipProfile account = new SipProfile();
        account.id = nextAccountId++;
        // Without a domain (registration disabled) the account lives at this phone's own address.
        account.domain = domain == null || domain.trim().isEmpty() ? SipCore.LOCAL_HOST : domain.trim();
        account.username = login;
        account.password = password == null ? "" : password;
        account.authId = authId;
        account.displayName = displayName;
        account.expire = expire;
        for (SipProfile old : accounts.values()) {
            if (old.username.equals(login) && old.domain.equals(account.domain)) {
                accounts.remove(old.id);
                break;
            }
        }
        accounts.put(account.id, account);
        return account.id;
    }

    /** Null for an unknown id. */
    public synchronized SipProfile getAccount(long id) {
        return accounts.get(id);
    }

    synchronized List<SipProfile> accounts() {
        return new ArrayList<>(accounts.values());
    }

    synchronized SipProfile firstAccount() {
        return accounts.isEmpty() ? null : accounts.values().iterator().next();
    }

    synchronized void removeAccount(long id) {
        accounts.remove(id);
    }

    synchronized void removeAccounts() {
        accounts.clear();
    }

    // ---- codecs ----

    public Codec[] getCodecList() {
        return Codec.values();
    }

    public String getCodecType() {
        return CODEC_TYPE;
    }

    public short getCodecPriority(Codec codec, String type, short defaultPriority) {
        return (short) prefs.getInt("codec_" + type + "_" + codec.name(), defaultPriority);
    }

    public void setCodecPriority(Codec codec, String type, short priority) {
        prefs.edit().putInt("codec_" + type + "_" + codec.name(), priority).apply();
    }

    public void setCodecPriority(Codec codec, short priority) {
        setCodecPriority(codec, CODEC_TYPE, priority);
    }

    // ---- settings ----

    public static void setLogLevel(int level, boolean flag) {
        Log.setLevel(level);
    }

    // STUN, ICE, SRTP, keep-alive, network types and the ringback tone are kept; this stand-in does not act on them.

    public void setSTUNEnabled(boolean enabled) {
        stunEnabled = enabled;
    }

    public void setSTUNServer(String server) {
        stunServer = server;
    }

    public void setICEEnabled(boolean enabled) {
        iceEnabled = enabled;
    }

    public void setUseSRTP(boolean use) {
        useSrtp = use;
    }

    public void setKeepAliveInterval(SignalingTransportType type, int seconds) {
        keepAliveIntervals.put(type == null ? SignalingTransportType.UDP : type, seconds);
    }

    public void setNetworkSelected(NetworkType type, boolean selected) {
        networks.put(type, selected);
    }

    public void enableRingbacktone(boolean enabled) {
        ringbackTone = enabled;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    String getUserAgent() {
        return userAgent;
    }

    public void setSipPort(int port) {
        sipPort = port;
    }

    /** The port in use while the stack runs, else the configured one. */
    public int getSipPort() {
        return portInUse > 0 ? portInUse : sipPort;
    }

    /** A null type keeps UDP. */
    public void setSignallingTransport(SignalingTransportType type) {
        transport = type == null ? SignalingTransportType.UDP : type;
    }

    SignalingTransportType getSignallingTransport() {
        return transport;
    }

    public void setHangupTimeout(int ms) {
        hangupTimeout = ms;
    }

    int getHangupTimeout() {
        return hangupTimeout;
    }

    public void setRegisterTimeout(int ms) {
        registerTimeout = ms;
    }

    int getRegisterTimeout() {
        return registerTimeout;
    }

    public void setVideoQualityMode(VIDEO_QUALITY_MODE mode) {
        videoQualityMode = mode;
    }

    VIDEO_QUALITY_MODE getVideoQualityMode() {
        return videoQualityMode;
    }

    /** A ringtone URI, kept like the codec priorities; the device's default ringtone at first. */
    public void setRingtone(String uri) {
        prefs.edit().putString("ringtone", uri).apply();
    }

    public String getRingtone() {
        return prefs.getString("ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
    }
}
