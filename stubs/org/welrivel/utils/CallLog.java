// Stands in for the SIP SDK (org.welrivel): one call log row of DBProvider.
package org.welrivel.utils;

import android.content.ContentValues;

import java.util.Date;

public class CallLog {
    private final int id;
    private final String number;
    private final long date;
    private final long duration;
    private final boolean incoming;
    private final boolean localHangUp;

    public CallLog(ContentValues values) {
        id = values.getAsInteger("_id");
        number = values.getAsString("number");
        date = values.getAsLong("date");
        duration = values.getAsLong("duration");
        incoming = values.getAsInteger("incoming") != 0;
        localHangUp = values.getAsInteger("local_hangup") != 0;
    }

    public int get_id() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return new Date(date);
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isLocalHangUp() {
        return localHangUp;
    }
}
