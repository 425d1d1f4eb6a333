// Stands in for the SIP SDK (org.welrivel): logging, handed on to android.util.Log within the SDK log level.
package org.welrivel.utils;

public class Log {
    private static int level = 7;

    /** 1 error, 2 warning, 3 debug and above everything. */
    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void d(String tag, String message) {
        if (level >= 3) android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (level >= 1) android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        if (level >= 1) android.util.Log.e(tag, message, t);
    }
}
