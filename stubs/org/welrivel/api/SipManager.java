// Stands in for the SIP SDK (org.welrivel): the call log's URI in DBProvider.
package org.welrivel.api;

import android.net.Uri;

public class SipManager {
    public static final Uri CALLLOG_URI = Uri.parse("content://org.welrivel.db/calllogs");
}
