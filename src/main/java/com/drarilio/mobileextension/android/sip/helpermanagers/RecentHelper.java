/*
 * Turns the SDK call log, read from its content provider, into Recent rows for display.
 * getCallLogs reads the raw rows. One getRecentsList overload keeps every call with a single
 * number. The other keeps the first call per number per day header and fills in the contact's
 * name, avatar and id. Both label incoming calls with zero duration as missed, other incoming
 * calls as incoming and the rest as outgoing.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Contact;
import com.drarilio.mobileextension.android.sip.models.Recent;

import java.util.ArrayList;
import java.util.List;

import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.Log;

public class RecentHelper {

    /**
     * Fetched once from the SipManager singleton when this helper is built.
     */
    private ContactsManager contactsManager;

    public RecentHelper() {
        contactsManager = SipManager.getInstance().getContactsManager();
    }

    public ArrayList<Recent> getRecentsList(String number) {
        // The argument goes through minifyNumber while each log number goes through minify before
        // the equality check.
        number = StringUtils.minifyNumber(number);
        List<CallLog> logs = getCallLogs(100);

        ArrayList<Recent> recents = new ArrayList<>();

        boolean incoming;
        long duration;
        String rawNumber;
        int iconRes;
        String callStatus;
        String time;
        String headerDate;

        for (CallLog log : logs) {
            incoming = log.isIncoming();
            rawNumber = StringUtils.minify(log.getNumber());
            if (!rawNumber.equals(number)) {
                continue;
            }
            headerDate = StringUtils.formatMessageRecentHeader(AbtoPhone.getContext(), log.getDate().getTime());
            duration = log.getDuration();

            if (incoming) {
                // A zero duration on an incoming call is what marks it as missed; outgoing calls
                // are never labelled missed here.
                if (duration == 0) {
                    iconRes = R.drawable.ic_incoming_missed_call;
                    callStatus = "Missed";
                } else {
                    iconRes = R.drawable.ic_incoming_call;
                    callStatus = "Incoming";
                }
            } else {
                iconRes = R.drawable.ic_upcoming_call;
                callStatus = "Outgoing";
            }

            time = StringUtils.formatRecentTime(log.getDate());

            // This overload does no contact lookup and leaves the name and avatar out of the
            // Recent.
            Recent lastRecent = new Recent(log.get_id(), callStatus, rawNumber, time, headerDate, iconRes);
            recents.add(lastRecent);
        }

        return recents;
    }

    public ArrayList<Recent> getRecentsList() {
        List<CallLog> logs = getCallLogs(100);

        ArrayList<Recent> recents = new ArrayList<>();

        boolean incoming;
        long duration;
        String number;
        int markedIconRes;
        String contactName;
        String callStatus;
        String time;
        String avatar;
        Contact contact;
        long contactId;
        String headerDate;

        for (CallLog log : logs) {
            incoming = log.isIncoming();
            number = StringUtils.minify(log.getNumber());
            headerDate = StringUtils.formatMessageRecentHeader(AbtoPhone.getContext(), log.getDate().getTime());

            // Keeps only the first log seen per number and day header: for three calls with one
            // number on one day, only the first row the cursor returns survives. The linear scan
            // over recents is bounded by the size of the log list.
            boolean alreadyAdded = false;

            for (int i = 0; i < recents.size(); i++) {
                Recent currentLast = recents.get(i);
                if (currentLast.getNumber().equals(number) && currentLast.getHeaderDate().equals(headerDate)) {
                    alreadyAdded = true;
                    break;
                }
            }

            if (alreadyAdded) continue;

            contact = contactsManager.findContact(number);

            contactName = number;
            avatar = null;
            // -1 marks a number with no matching contact.
            contactId = -1;
            if (contact != null) {
                contactName = contact.getName();
                avatar = contact.getImage();
                contactId = contact.getId();
            }

            duration = log.getDuration();

            if (incoming) {
                if (duration == 0) {
                    markedIconRes = R.drawable.ic_incoming_missed_call;
                    // Status text is the label, a bullet and the formatted time, for example
                    // "Missed ∙ " followed by the time.
                    callStatus = "Missed \u2219 ";
                } else {
                    markedIconRes = R.drawable.ic_incoming_call;
                    callStatus = "Incoming \u2219 ";
                }
            } else {
                markedIconRes = R.drawable.ic_upcoming_call;
                callStatus = "Outgoing \u2219 ";
            }

            time = StringUtils.formatRecentTime(log.getDate());
            callStatus = callStatus + time;

            Recent lastRecent = new Recent(log.get_id(), contactName, number, callStatus, headerDate, avatar, markedIconRes, contactId);
            recents.add(lastRecent);
        }

        return recents;
    }

    /**
     * Walks the rows of the call log provider in its default order, converting each into a
     * CallLog.
     */
    private List<CallLog> getCallLogs(int limit) {
        List<CallLog> logList = new ArrayList<>();
        ContentValues mRowValues = new ContentValues();
        Cursor mCallLogCursor = ((AbtoApplication) AbtoPhone.getContext().getApplicationContext()).getContentProvider()
                .query(org.welrivel.api.SipManager.CALLLOG_URI, null, null, null, null);
        if (mCallLogCursor != null) {
            try {
                if (mCallLogCursor.getCount() > 0) {
                    mCallLogCursor.moveToFirst();
                    int index = 0;
                    do {
                        // The same ContentValues instance is refilled for every row.
                        DatabaseUtils.cursorRowToContentValues(mCallLogCursor, mRowValues);
                        logList.add(new CallLog(mRowValues));

                        // With a limit of zero or less, continue jumps to the loop condition, so
                        // every row is read. Otherwise the row is added before the count is
                        // checked, so a limit of 100 returns up to 101 logs: after the 101st row
                        // index becomes 101 and the loop breaks.
                        if (limit <= 0)
                            continue;
                        index++;
                        if (index > limit)
                            break;

                    } while (mCallLogCursor.moveToNext());
                }
            } catch (Exception e) {
                // A read error keeps the logs gathered so far, and finally still closes the
                // cursor.
                Log.e("getCallLog", "Error on getting recent calls", e);
            } finally {
                mCallLogCursor.close();
            }
        }
        return logList;
    }


}
