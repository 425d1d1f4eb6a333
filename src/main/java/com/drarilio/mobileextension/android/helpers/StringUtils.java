/*
 * String helpers, each a standalone static call. minify cuts out the part between ':' and '@', and
 * minifyNumber builds on it to strip phone punctuation. getTime formats seconds, two methods
 * convert boolean arrays to and from JSON arrays, getIconText builds initials and formatBuildDate
 * reformats a compact date. The time-label methods compare the message's calendar day and year
 * with the current ones in the device's default time zone. They share the static English
 * formatters declared at the top.
 */
package com.drarilio.mobileextension.android.helpers;

import android.content.Context;

import com.drarilio.mobileextension.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringUtils {
    /**
     * Every pattern uses Locale.ENGLISH, so month names stay English whatever the device language.
     * Each formatter is one shared static instance reused by every call.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
    private static SimpleDateFormat fullTimeFormat = new SimpleDateFormat("MMMM dd, yyyy HH_mm_ss", Locale.ENGLISH);

    /**
     * Runs minify first, then drops parentheses, spaces, dashes, plus signs and commas; for
     * example " (555) 123-4567 " becomes "5551234567".
     */
    public static String minifyNumber(String passedNumber) {
        return minify(passedNumber)
                .replace("(", "")
                .replace(")", "")
                .replace(" ", "")
                .replace("-", "")
                .replace("+", "")
                .replace(",", "");
    }

    public static String minifyPhoneNumber(String passedNumber) {
        passedNumber = minifyNumber(passedNumber);
        // An input that reduces to an empty string makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        if (passedNumber.charAt(0) == '+') {
            passedNumber = passedNumber.substring(1);
        }
        return passedNumber;
    }

    /**
     * Trims, then keeps only the text between the first ':' and the first '@' when the ':' comes
     * first. So "abc:123@host" gives "123", while "abc@x:1", or a string lacking either sign,
     * comes back only trimmed.
     */
    public static String minify(String passedString) {
        String retVal = passedString.trim();
        int start = retVal.indexOf(":");
        int end = retVal.indexOf("@");
        if (start >= 0 && end > start) {
            retVal = retVal.substring(start + 1, end);
        }
        return retVal;
    }

    /**
     * Whole minutes are not wrapped into hours and seconds are zero-padded to two digits, so 125
     * gives "2:05" and 3725 gives "62:05".
     */
    public static String getTime(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;
        if (sec < 10) {
            return min + ":0" + sec;
        } else {
            return min + ":" + sec;
        }
    }

    /**
     * Elements are read in order with getBoolean, which throws JSONException for an element it
     * can't read as a boolean; an empty array gives an empty boolean array.
     */
    public static boolean[] jarrayTobarray(JSONArray jarray) throws JSONException {
        boolean[] barray = new boolean[jarray.length()];
        for (int i = 0; i < jarray.length(); i++) {
            barray[i] = jarray.getBoolean(i);
        }
        return barray;
    }

    /**
     * Produces the JSON text of the array; for example {true, false} gives "[true,false]".
     */
    public static String barrayToString(boolean[] barray) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (boolean aBarray : barray) {
            jsonArray.put(aBarray);
        }
        return jsonArray.toString();
    }

    /**
     * Only a timestamp on the current day of the current year gets "Today " plus HH:mm. Everything
     * else, future days included, gets a MMM dd, yyyy date.
     */
    public static String formatMessageTime(long time) {
        Calendar messageCal = Calendar.getInstance();
        messageCal.setTime(new Date(time));
        Calendar nowCal = Calendar.getInstance();
        if (messageCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR) &&
                messageCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
            return "Today " + hourFormat.format(new Date(time));
        } else {
            return shortDateFormat.format(new Date(time));
        }
    }

    public static String formatRecentTime(Date date) {
        return hourFormat.format(date);
    }

    /**
     * Checks the year first: any earlier year gives the full date with the year, even for the last
     * day of the previous year seen on the first day of a new one. Otherwise only the day of year
     * is compared: one day back gives the yesterday string, more days back give month and day
     * without the year, and the same or a later day gives the today string.
     */
    public static String formatMessageRecentHeader(Context context, long timeInMills) {
        Calendar messageCal = Calendar.getInstance();
        messageCal.setTime(new Date(timeInMills));
        Calendar nowCal = Calendar.getInstance();
        int messageDay = messageCal.get(Calendar.DAY_OF_YEAR);
        int now = nowCal.get(Calendar.DAY_OF_YEAR);
        if (messageCal.get(Calendar.YEAR) < nowCal.get(Calendar.YEAR)) {
            return fullDateFormat.format(new Date(timeInMills));
        } else if (messageDay < now) {
            if (messageDay == now - 1) {
                return context.getString(R.string.yesterday);
            }
            return dateFormat.format(new Date(timeInMills));
        } else {
            return context.getString(R.string.today);
        }
    }

    /**
     * One word gives its first two letters, or the whole word if it is shorter. Several words give
     * the first letter of the first two words; spaces around and between words don't count. For
     * example, "anna" gives "AN" and "john  smith" gives "JS".
     */
    public static String getIconText(String name) {
        // Trimming first keeps split from yielding a leading empty piece; a blank name leaves one
        // empty piece, so the result is "".
        String[] split = name.trim().split(" +");
        if (split.length == 1) {
            String s = split[0];
            if (s.length() > 1) {
                return s.substring(0, 2).toUpperCase();
            } else {
                return s.toUpperCase();
            }
        } else {
            return (String.valueOf(split[0].charAt(0)) + String.valueOf(split[1].charAt(0))).toUpperCase();
        }
    }

    /**
     * Text in the form yyyyMMdd comes back as yyyy.MM.dd. Text that can't be parsed prints a stack
     * trace and returns null, so callers must handle null.
     */
    public static String formatBuildDate(String buildDate) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        SimpleDateFormat n = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
        try {
            return n.format(f.parse(buildDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Current time in the default time zone, with underscores between hour, minute and second.
     */
    public static String getCurrentDate() {
        return fullTimeFormat.format(new Date());
    }

}
