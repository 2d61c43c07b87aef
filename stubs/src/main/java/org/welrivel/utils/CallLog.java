package org.welrivel.utils;

import android.content.ContentValues;

import java.util.Date;

/**
 * Stands in for the VoIP SDK's call-log entry: one row of its call-log table (columns named as in
 * android.provider.CallLog.Calls, plus is_local_hangup).
 */
public class CallLog {
    private final int id;
    private final String number;
    private final Date date;
    private final long duration;
    private final int type;
    private final boolean localHangUp;

    public CallLog(ContentValues row) {
        // A cursor row read by DatabaseUtils.cursorRowToContentValues holds strings: the getAs*
        // methods parse them.
        id = row.getAsInteger("_id");
        number = row.getAsString(android.provider.CallLog.Calls.NUMBER);
        date = new Date(row.getAsLong(android.provider.CallLog.Calls.DATE));
        duration = row.getAsLong(android.provider.CallLog.Calls.DURATION);
        type = row.getAsInteger(android.provider.CallLog.Calls.TYPE);
        localHangUp = row.getAsInteger("is_local_hangup") != 0;
    }

    public int get_id() {
        return id;
    }

    /**
     * The other side's SIP URI, e.g. "sip:1002@127.0.0.1".
     */
    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Seconds the call was connected; 0 when it never was.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Incoming and missed calls are incoming.
     */
    public boolean isIncoming() {
        return type != android.provider.CallLog.Calls.OUTGOING_TYPE;
    }

    public boolean isLocalHangUp() {
        return localHangUp;
    }
}
