// Stands in for the SIP SDK (org.welrivel): one text message row of DBProvider.
package org.welrivel.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SipMessage {
    /** "SELF" in the sender column marks a message sent from this phone. */
    public static final String SELF = "SELF";
    public static Uri MESSAGE_URI;

    private final long id;
    private final String from;
    private final String fullFrom;
    private final String to;
    private final String fullTo;
    private final String remoteNumber;
    private final String body;
    private final long date;
    private final boolean read;

    public SipMessage(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        from = c.getString(c.getColumnIndexOrThrow("sender"));
        fullFrom = c.getString(c.getColumnIndexOrThrow("full_sender"));
        to = c.getString(c.getColumnIndexOrThrow("receiver"));
        fullTo = c.getString(c.getColumnIndexOrThrow("full_receiver"));
        remoteNumber = c.getString(c.getColumnIndexOrThrow("contact"));
        body = c.getString(c.getColumnIndexOrThrow("body"));
        date = c.getLong(c.getColumnIndexOrThrow("date"));
        read = c.getInt(c.getColumnIndexOrThrow("read")) != 0;
    }

    public static void initializeSipManagerAuthority(Context context) {
        MESSAGE_URI = Uri.parse("content://" + context.getPackageName() + ".welrivel.db/messages");
    }

    public long getId() {
        return id;
    }

    /** The sender's number, or "SELF" for a sent message. */
    public String getFrom() {
        return from;
    }

    public String getFullFrom() {
        return fullFrom;
    }

    public String getTo() {
        return to;
    }

    public String getFullTo() {
        return fullTo;
    }

    /** The other party's SIP address. */
    public String getRemoteNumber() {
        return remoteNumber;
    }

    public String getBody() {
        return body;
    }

    /** The text of a text/plain body. */
    public String getBodyContent() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isOutgoing() {
        return SELF.equals(from);
    }
}
