package org.welrivel.api;

import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the VoIP SDK's text message: one row of its messages table. Outgoing rows have
 * "SELF" as sender.
 */
public class SipMessage {
    public static final String SELF = "SELF";
    public static final Uri MESSAGE_URI = Uri.parse("content://" + SipManager.AUTHORITY + "/messages");

    private final long id;
    private final String from;
    private final String to;
    private final String fullFrom;
    private final String fullTo;
    private final String body;
    private final long date;
    private final boolean read;

    public SipMessage(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        from = c.getString(c.getColumnIndexOrThrow("sender"));
        to = c.getString(c.getColumnIndexOrThrow("receiver"));
        fullFrom = c.getString(c.getColumnIndexOrThrow("full_sender"));
        fullTo = c.getString(c.getColumnIndexOrThrow("full_receiver"));
        body = c.getString(c.getColumnIndexOrThrow("body"));
        date = c.getLong(c.getColumnIndexOrThrow("date"));
        read = c.getInt(c.getColumnIndexOrThrow("read")) != 0;
    }

    public long getId() {
        return id;
    }

    /**
     * The sender's number, or "SELF" for an outgoing message.
     */
    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * E.g. "<sip:1002@127.0.0.1>".
     */
    public String getFullFrom() {
        return fullFrom;
    }

    public String getFullTo() {
        return fullTo;
    }

    public String getBody() {
        return body;
    }

    public String getBodyContent() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public boolean isOutgoing() {
        return SELF.equals(from);
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The other side's number: the receiver of an outgoing message, the sender of an incoming one.
     */
    public String getRemoteNumber() {
        return isOutgoing() ? to : from;
    }
}
