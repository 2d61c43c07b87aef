package org.welrivel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gov.nist.javax.sip.address.AddressFactoryImpl;

import org.welrivel.api.SipProfile;
import org.welrivel.utils.codec.Codec;
import org.welrivel.utils.network.NetworkType;

/**
 * Stands in for the VoIP SDK's configuration. Settings live in the SDK's own SharedPreferences
 * file, so they outlive a restart; accounts live in memory. Settings that only shape media or NAT
 * traversal (STUN, ICE, SRTP, keep-alive, network types) are stored and otherwise unused.
 */
public class AbtoPhoneCfg {

    public enum SignalingTransportType {
        UDP(1),
        TCP(2),
        TLS(3);

        private final int value;

        SignalingTransportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final SharedPreferences prefs;
    private final Map<Long, SipProfile> accounts = new LinkedHashMap<>();
    private long lastId;
    private long defaultId = -1;

    AbtoPhoneCfg(Context context) {
        prefs = context.getSharedPreferences("welrivel_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Returns the new account's id, or -1 when no SIP address can be formed from user and domain.
     * An empty domain is allowed for an account that does not register (expires 0). The proxy and
     * the NAT hint are not used.
     */
    public synchronized long addAccount(String domain, String proxy, String user, String password, String authId,
            String displayName, int expires, boolean hasBadNatType, boolean isDefault) {
        try {
            if (user == null || user.isEmpty()) {
                return -1;
            }
            new AddressFactoryImpl().createURI("sip:" + user + "@" + (domain.isEmpty() ? "localhost" : domain));
        } catch (Exception e) {
            return -1;
        }
        SipProfile profile = new SipProfile();
        profile.id = ++lastId;
        profile.reg_uri = "sip:" + domain;
        profile.username = user;
        profile.password = password;
        profile.auth_id = authId;
        profile.display_name = displayName;
        profile.expires = expires;
        accounts.put(profile.id, profile);
        if (isDefault) {
            defaultId = profile.id;
        }
        return profile.id;
    }

    public synchronized SipProfile getAccount(long id) {
        return accounts.get(id);
    }

    synchronized List<SipProfile> getAccounts() {
        return new ArrayList<>(accounts.values());
    }

    synchronized void removeAccount(long id) {
        accounts.remove(id);
    }

    /**
     * The last account added as default while it still exists, else the first one, else -1.
     */
    synchronized long getDefaultAccountId() {
        if (accounts.containsKey(defaultId)) {
            return defaultId;
        }
        return accounts.isEmpty() ? -1 : accounts.keySet().iterator().next();
    }

    public Codec[] getCodecList() {
        return Codec.values();
    }

    /**
     * The SDK keeps one codec set; priorities are stored under this type.
     */
    public String getCodecType() {
        return "default";
    }

    public short getCodecPriority(Codec codec, String type, short defaultPriority) {
        return (short) prefs.getInt("codec_" + type + "_" + codec.name(), defaultPriority);
    }

    public void setCodecPriority(Codec codec, short priority) {
        setCodecPriority(codec, getCodecType(), priority);
    }

    /**
     * Priority 0 leaves the codec out of SDP.
     */
    public void setCodecPriority(Codec codec, String type, short priority) {
        prefs.edit().putInt("codec_" + type + "_" + codec.name(), priority).apply();
    }

    /**
     * The enabled codecs, highest priority first. With none enabled for audio, PCMU stands in.
     */
    List<Codec> getEnabledCodecs() {
        List<Codec> codecs = new ArrayList<>();
        for (Codec codec : Codec.values()) {
            if (getCodecPriority(codec, getCodecType(), (short) 0) > 0) {
                codecs.add(codec);
            }
        }
        codecs.sort((a, b) -> getCodecPriority(b, getCodecType(), (short) 0) - getCodecPriority(a, getCodecType(), (short) 0));
        if (codecs.stream().allMatch(Codec::isVideo)) {
            codecs.add(0, Codec.PCMU);
        }
        return codecs;
    }

    /**
     * null stands for UDP.
     */
    public void setSignallingTransport(SignalingTransportType type) {
        prefs.edit().putInt("transport", type == null ? 1 : type.getValue()).apply();
    }

    SignalingTransportType getSignallingTransport() {
        return SignalingTransportType.values()[prefs.getInt("transport", 1) - 1];
    }

    /**
     * 0 takes any free port.
     */
    public void setSipPort(int port) {
        prefs.edit().putInt("sip_port", port).apply();
    }

    int getSipPort() {
        return prefs.getInt("sip_port", 0);
    }

    public void setUserAgent(String userAgent) {
        prefs.edit().putString("user_agent", userAgent).apply();
    }

    String getUserAgent() {
        return prefs.getString("user_agent", "");
    }

    /**
     * Milliseconds to wait for the answer to a REGISTER before it fails with 408.
     */
    public void setRegisterTimeout(int millis) {
        prefs.edit().putInt("register_timeout", millis).apply();
    }

    int getRegisterTimeout() {
        return prefs.getInt("register_timeout", 15000);
    }

    /**
     * Milliseconds to wait for the answer to a BYE or CANCEL before the call counts as ended.
     */
    public void setHangupTimeout(int millis) {
        prefs.edit().putInt("hangup_timeout", millis).apply();
    }

    int getHangupTimeout() {
        return prefs.getInt("hangup_timeout", 3000);
    }

    /**
     * A content URI, played while an incoming call rings.
     */
    public void setRingtone(String uri) {
        prefs.edit().putString("ringtone", uri).apply();
    }

    public String getRingtone() {
        return prefs.getString("ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString());
    }

    /**
     * Whether a ringback tone plays while the called side rings.
     */
    public void enableRingbacktone(boolean enable) {
        prefs.edit().putBoolean("ringback_tone", enable).apply();
    }

    boolean isRingbacktoneEnabled() {
        return prefs.getBoolean("ringback_tone", true);
    }

    public void setSTUNEnabled(boolean enabled) {
        prefs.edit().putBoolean("stun_enabled", enabled).apply();
    }

    public void setSTUNServer(String server) {
        prefs.edit().putString("stun_server", server).apply();
    }

    public void setICEEnabled(boolean enabled) {
        prefs.edit().putBoolean("ice_enabled", enabled).apply();
    }

    public void setUseSRTP(boolean use) {
        prefs.edit().putBoolean("srtp", use).apply();
    }

    public void setKeepAliveInterval(SignalingTransportType type, int seconds) {
        prefs.edit().putInt("keep_alive_" + (type == null ? SignalingTransportType.UDP : type), seconds).apply();
    }

    public void setNetworkSelected(NetworkType type, boolean selected) {
        prefs.edit().putBoolean("network_" + type, selected).apply();
    }
}
