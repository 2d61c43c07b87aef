package org.welrivel.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

public final class SipManager {
    public final static int CURRENT_API = 2000;
    public final static String BASE_DIR_TYPE = "vnd.android.cursor.dir/vnd.welrivel";
    public final static String BASE_ITEM_TYPE = "vnd.android.cursor.item/vnd.welrivel";
    public static final String INTENT_SIP_CONFIGURATION = "org.welrivel.service.SipConfiguration";
    public static final String INTENT_SIP_SERVICE = "org.welrivel.service.ABTOSipService";
    public static final String INTENT_SIP_ACCOUNT_ACTIVATE = "org.welrivel.accounts.activate";
    public final static String PROTOCOL_CSIP = "csip";
    public final static String PROTOCOL_SIP = "sip";
    public final static String PROTOCOL_SIPS = "sips";
    public static final String META_LIB_NAME = "lib_name";
    public static final String META_LIB_INIT_FACTORY = "init_factory";
    public static final String META_LIB_DEINIT_FACTORY = "deinit_factory";
    public static final String ACTION_SIP_CALLLOG = "org.welrivel.phone.action.CALLLOG";
    public static final String ACTION_SIP_MESSAGES = "org.welrivel.phone.action.MESSAGES";
    public static final String ACTION_SIP_CALL_UI = "org.welrivel.phone.action.INCALL";
    public static final String ACTION_SIP_DIALER = "org.welrivel.phone.action.DIALER";
    public static final String ACTION_SIP_FAVORITES = "org.welrivel.phone.action.FAVORITES";
    public static final String ACTION_REWRITE_NUMBER = "org.welrivel.phone.action.REWRITE_NUMBER";
    public static final String CALLLOG_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welrivel.calllog";
    public static final String CALLLOG_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welrivel.calllog";
    public static final String FILTER_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welrivel.filter";
    public static final String FILTER_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welrivel.filter";
    public static final String QUERY_PARAMETER_LIMIT = "query_limit";
    public static final String CALLLOGS_TABLE_NAME = "calllogs";
    public static final String CALLLOG_RECORD_FIELD = "call_record_fail";
    public static final String CALLLOG_IS_LOCAL_HANGUP_FIELD = "is_local_hangup";
    public static final String CALLLOG_PROFILE_ID_FIELD = "account_id";
    public static final String CALLLOG_STATUS_TEXT_FIELD = "status_text";
    public static final String CALLLOG_STATUS_CODE_FIELD = "status_code";
    public static final String ACTION_SIP_CALL_CHANGED = "org.welrivel.service.CALL_CHANGED";
    public static final String ACTION_SIP_REGISTRATION_CHANGED = "org.welrivel.service.REGISTRATION_CHANGED";
    public static final String ACTION_SIP_MEDIA_CHANGED = "org.welrivel.service.MEDIA_CHANGED";
    public static final String ACTION_SIP_CALL_RECORDED = "org.welrivel.service.CALL_RECORDED";
    public static final String ACTION_SIP_MESSAGE_RECEIVED = "org.welrivel.service.MESSAGE_RECEIVED";
    public static final String ACTION_SIP_ACCOUNT_CHANGED = "org.welrivel.service.ACCOUNT_CHANGED";
    public static final String ACTION_SIP_REQUEST_RESTART = "org.welrivel.service.ACTION_SIP_REQUEST_RESTART";
    public static final String ACTION_SIP_CAN_BE_STOPPED = "org.welrivel.service.ACTION_SIP_CAN_BE_STOPPED";
    public static final String ACTION_OUTGOING_UNREGISTER = "org.welrivel.service.ACTION_OUTGOING_UNREGISTER";
    public static final String ACTION_ZRTP_SHOW_SAS = "org.welrivel.service.SHOW_SAS";
    public static final String ACTION_DEFER_OUTGOING_UNREGISTER = "org.welrivel.service.ACTION_DEFER_OUTGOING_UNREGISTER";
    public static final String ACTION_GET_PHONE_HANDLERS = "org.welrivel.phone.action.HANDLE_CALL";
    public static final String ACTION_INCALL_PLUGIN = "org.welrivel.sipcall.action.HANDLE_CALL_PLUGIN";
    public static final String ACTION_UI_PREFS_FAST = "org.welrivel.ui.action.PREFS_FAST";
    public static final String ACTION_UI_PREFS_GLOBAL = "org.welrivel.ui.action.PREFS_GLOBAL";
    public static final String ACTION_GET_EXTRA_CODECS = "org.welrivel.codecs.action.REGISTER_CODEC";
    public static final String ACTION_GET_EXTRA_VIDEO_CODECS = "org.welrivel.codecs.action.REGISTER_VIDEO_CODEC";
    public static final String ACTION_GET_VIDEO_PLUGIN = "org.welrivel.plugins.action.REGISTER_VIDEO";
    public static final String ACTION_GET_DRAWABLES = "org.welrivel.themes.GET_DRAWABLES";
    public static final String EXTRA_CALL_INFO = "call_info";
    public static final String EXTRA_FALLBACK_BEHAVIOR = "fallback_behavior";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_OUTGOING_ACTIVITY = "outgoing_activity";
    public static final String EXTRA_SIP_CALL_CALL_WAY = "org.welrivel.sipcall.CALL_WAY";
    public static final String EXTRA_SIP_CALL_MIN_STATE = "org.welrivel.sipcall.MIN_STATE";
    public static final String EXTRA_SIP_CALL_MAX_STATE = "org.welrivel.sipcall.MAX_STATE";
    public final static String PERMISSION_USE_SIP = "android.permission.USE_SIP";
    public final static int SUCCESS = 0;
    public static final int FALLBACK_ASK = 0;
    public static final int FALLBACK_PREVENT = 1;
    public static final int FALLBACK_AUTO_CALL_OTHER = 2;
    public static final int BITMASK_IN = 1;
    public static final int BITMASK_OUT = 2;
    public static final int BITMASK_ALL = 3;
    public final static int ERROR_CURRENT_NETWORK = 10;
    public final static String FILTERS_TABLE_NAME = "outgoing_filters";
    public static String AUTHORITY;
    public static Uri CALLLOG_URI;
    public static Uri CALLLOG_ID_URI_BASE;
    public static Uri FILTER_URI;
    public static Uri FILTER_ID_URI_BASE;

    public static boolean isApiCompatible(ISipService service) {
        boolean compatible = false;

        if (service != null) {
            try {
                compatible = Math.floor(service.getVersion() / 1000) == Math.floor(CURRENT_API / 1000);
            } catch (RemoteException e) {
                compatible = false;
            }
        }
        return compatible;
    }

    public static String initializeSipManagerAuthority(final Context context) {
        if (AUTHORITY == null) {
            try {
                ApplicationInfo app = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                AUTHORITY = app.metaData != null ? app.metaData.getString("AbtoVoipAuthority", "org.welrivel.db") : "org.welrivel.db";
            } catch (PackageManager.NameNotFoundException ex) {
                AUTHORITY = "org.welrivel.db";
            }
            //CREATE CalLogs URI
            CALLLOG_URI = Uri.parse("content://" + AUTHORITY + "/" + CALLLOGS_TABLE_NAME);
            CALLLOG_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + CALLLOGS_TABLE_NAME + "/");
            //Create Filters URI
            FILTER_URI = Uri.parse("content://" + AUTHORITY + "/" + FILTERS_TABLE_NAME);
            FILTER_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + FILTERS_TABLE_NAME + "/");
        }
        return AUTHORITY;
    }

    public enum PresenceStatus {
        UNKNOWN,
        ONLINE,
        OFFLINE,
        BUSY,
        AWAY
    }

}
