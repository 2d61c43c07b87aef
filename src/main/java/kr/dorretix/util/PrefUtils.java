/*
 * Stores the app's login credentials, SIP, STUN, ICE and SRTP settings and assorted feature flags
 * in the app's default SharedPreferences. Each setting has a private or public key constant and a
 * static setter and getter that take a Context. Every setter saves with apply(), so the new value
 * is visible to getters at once while the disk write happens in the background. Getters supply
 * per-key defaults when nothing is stored. Those defaults come from literals, from string
 * resources, or from the SDK's UDP transport code.
 */
package kr.dorretix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kr.dorretix.R;

import org.welrivel.sdk.AbtoPhoneCfg;

public class PrefUtils {
    /**
     * All accessors go through this method, so every key shares the single default preferences
     * file of the app's package, and key strings must stay unique across the class.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static final String LOGIN = "LOGIN";
    /**
     * Passing null to putString removes the key, so a later getLogin returns "" rather than null.
     */
    public static void setLogin(Context context, String login) {
        getSharedPreferences(context).edit().putString(LOGIN, login).apply();
    }
    public static String getLogin(Context context) {
        // Returns "" when never set, so callers can test isEmpty() instead of null.
        return getSharedPreferences(context).getString(LOGIN, "");
    }

    private static final String PASSWORD = "PASSWORD";
    public static void setPassword(Context context, String password) {
        getSharedPreferences(context).edit().putString(PASSWORD, password).apply();
    }
    public static String getPassword(Context context) {
        return getSharedPreferences(context).getString(PASSWORD, "");
    }

    private static final String DOMAIN = "DOMAIN";
    public static void setDomain(Context context, String domain) {
        getSharedPreferences(context).edit().putString(DOMAIN, domain).apply();
    }
    public static String getDomain(Context context) {
        return getSharedPreferences(context).getString(DOMAIN, "");
    }

    private static final String LOG_IN_AUTOMATICALLY = "LOG_IN_AUTOMATICALLY";
    public static void setAutoLogin(Context context, boolean autoLogin) {
        getSharedPreferences(context).edit().putBoolean(LOG_IN_AUTOMATICALLY, autoLogin).apply();
    }
    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so auto-login counts as enabled until setAutoLogin(false) stores a
        // value.
        return getSharedPreferences(context).getBoolean(LOG_IN_AUTOMATICALLY, true);
    }

    private static final String DISABLE_REGISTRATION = "DISABLE_REGISTRATION";
    public static void setDisableRegistration(Context context, boolean disableRegistration) {
        getSharedPreferences(context).edit().putBoolean(DISABLE_REGISTRATION, disableRegistration).apply();
    }
    public static boolean isDisableRegistration(Context context) {
        return getSharedPreferences(context).getBoolean(DISABLE_REGISTRATION, false);
    }

    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        getSharedPreferences(context).edit().putBoolean(FIRST_LAUNCH, firstLaunch).apply();
    }
    public static boolean isFirstLaunch(Context context) {
        // Reads true until setFirstLaunch stores a value, because the stored default is true.
        return getSharedPreferences(context).getBoolean(FIRST_LAUNCH, true);
    }


    private static final String ENABLE_STUN = "ENABLE_STUN";
    public static void setEnableStun(Context context, boolean enableStun) {
        getSharedPreferences(context).edit().putBoolean(ENABLE_STUN, enableStun).apply();
    }
    public static boolean isEnableStun(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE_STUN, false);
    }

    private static final String STUN_SERVER = "STUN_SERVER";
    public static void setStunServer(Context context, String stunServer) {
        getSharedPreferences(context).edit().putString(STUN_SERVER, stunServer).apply();
    }
    public static String getStunServer(Context context) {
        // The resource default is looked up on every call, even when a value is stored. It is
        // resolved through the given Context, so it follows that Context's resource configuration.
        return getSharedPreferences(context).getString(STUN_SERVER, context.getString(R.string.stun_server_def));
    }

    private static final String STUN_PORT = "STUN_PORT";
    /**
     * The port is held as a String; unset it reads as "", unlike the SIP port, which reads as "0".
     */
    public static void setStunPort(Context context, String stunPort) {
        getSharedPreferences(context).edit().putString(STUN_PORT, stunPort).apply();
    }
    public static String getStunPort(Context context) {
        return getSharedPreferences(context).getString(STUN_PORT, "");
    }

    private static final String ENABLE_ICE = "ENABLE_ICE";
    public static void setEnableIce(Context context, boolean enableIce) {
        getSharedPreferences(context).edit().putBoolean(ENABLE_ICE, enableIce).apply();
    }
    public static boolean isEnableIce(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE_ICE, false);
    }

    private static final String USER_AGENT = "USER_AGENT";
    public static void setUserAgent(Context context, String userAgent) {
        getSharedPreferences(context).edit().putString(USER_AGENT, userAgent).apply();
    }
    public static String getUserAgent(Context context) {
        return getSharedPreferences(context).getString(USER_AGENT, context.getString(R.string.user_agent_def));
    }

    private static final String SIP_PORT = "SIP_PORT";
    public static void setSipPort(Context context, String sipPort) {
        getSharedPreferences(context).edit().putString(SIP_PORT, sipPort).apply();
    }
    public static String getSipPort(Context context) {
        // Defaults to "0" rather than "", so Integer.parseInt on an unset value yields 0 instead
        // of throwing NumberFormatException.
        return getSharedPreferences(context).getString(SIP_PORT, "0");
    }

    private static final String DOUBLE_REGISTRATION = "DOUBLE_REGISTRATION";
    public static void setDoubleRegistration(Context context, boolean doubleReg) {
        getSharedPreferences(context).edit().putBoolean(DOUBLE_REGISTRATION, doubleReg).apply();
    }
    public static boolean isDoubleRegistration(Context context) {
        return getSharedPreferences(context).getBoolean(DOUBLE_REGISTRATION, false);
    }

    private static final String SIGNALLING_TRANSPORT = "SIGNALLING_TRANSPORT";
    /**
     * Stored as the raw int code, so the value should be one produced by
     * SignalingTransportType.getValue() for the getter's result to map back to a transport.
     */
    public static void setSignallingTransport(Context context, int signallingTransport) {
        getSharedPreferences(context).edit().putInt(SIGNALLING_TRANSPORT, signallingTransport).apply();
    }
    public static int getSignallingTransport(Context context) {
        // When unset, this returns the SDK's integer code for UDP, not an enum.
        return getSharedPreferences(context).getInt(SIGNALLING_TRANSPORT, AbtoPhoneCfg.SignalingTransportType.UDP.getValue());
    }

    private static final String NETWORK_TYPE_LIST = "NETWORK_TYPE_LIST";
    public static void setNetworkTypeList(Context context, String networkTypeList) {
        getSharedPreferences(context).edit().putString(NETWORK_TYPE_LIST, networkTypeList).apply();
    }
    public static String getNetworkTypeList(Context context) {
        // A stored string replaces the resource default entirely; the two are never merged.
        return getSharedPreferences(context).getString(NETWORK_TYPE_LIST, context.getString(R.string.network_state_jarray));
    }

    private static final String REGISTRATION_PROXY = "REGISTRATION_PROXY";
    public static void setRegistrationProxy(Context context, String proxy) {
        getSharedPreferences(context).edit().putString(REGISTRATION_PROXY, proxy).apply();
    }
    public static String getRegistrationProxy(Context context) {
        return getSharedPreferences(context).getString(REGISTRATION_PROXY, "");
    }

    private static final String AUTHENTICATION_ID = "AUTHENTICATION_ID";
    public static void setAuthenticationId(Context context, String authenticationId) {
        getSharedPreferences(context).edit().putString(AUTHENTICATION_ID, authenticationId).apply();
    }
    public static String getAuthenticationId(Context context) {
        // Unlike the other String getters, this returns null when nothing is stored, so callers
        // must handle null.
        return getSharedPreferences(context).getString(AUTHENTICATION_ID, null);
    }

    private static final String CATCHCALL_CODE = "CATCHCALL_CODE";
    public static void setCatchCallCode(Context context, String catchCallCode) {
        getSharedPreferences(context).edit().putString(CATCHCALL_CODE, catchCallCode).apply();
    }
    public static String getCatchCallCode(Context context) {
        // Falls back to "**" only when the key is absent, for example never set or cleared by
        // storing null. A stored "" is returned as "", not "**". The preferences are read twice,
        // with one read for the test and one for the value.
        return getSharedPreferences(context).getString(CATCHCALL_CODE, null)==null? "**":getSharedPreferences(context).getString(CATCHCALL_CODE, null);
    }

    private static final String ENABLE_SRTP = "ENABLE_SRTP";
    public static void setEnableSrtp(Context context, boolean enableSrtp) {
        getSharedPreferences(context).edit().putBoolean(ENABLE_SRTP, enableSrtp).apply();
    }
    public static boolean isEnableSrtp(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE_SRTP, false);
    }

    private static final String LOG_LEVEL = "LOG_LEVEL";
    public static void setLogLevel(Context context, int logLevel) {
        getSharedPreferences(context).edit().putInt(LOG_LEVEL, logLevel).apply();
    }
    public static int getLogLevel(Context context) {
        // Defaults to 5 until setLogLevel stores another value.
        return getSharedPreferences(context).getInt(LOG_LEVEL, 5);
    }

    /**
     * This is the only key constant declared public, so code outside the class can refer to this
     * key by name.
     */
    public static final String ENABLE_RINGBACK_TONE = "ENABLE_RINGBACK_TONE";
    public static void setEnableRingbackTone(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(ENABLE_RINGBACK_TONE, value).apply();
    }
    public static boolean isEnableRingbackTone(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE_RINGBACK_TONE, true);
    }

    private static final String CHECK_BATTERY_SAVE = "CHECK_BATTERY_SAVE";
    public static boolean isCheckBatterySave(Context context) {
        return getSharedPreferences(context).getBoolean(CHECK_BATTERY_SAVE, false);
    }
    public static void setCheckBatterySave(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(CHECK_BATTERY_SAVE, value).apply();
    }

}
