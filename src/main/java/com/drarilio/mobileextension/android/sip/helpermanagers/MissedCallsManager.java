/*
 * Keeps the set of missed call ids in memory and mirrors it to preferences as a
 * semicolon-separated string. The string is loaded once in the constructor and rewritten after
 * every add or clear.
 */
package com.drarilio.mobileextension.android.sip.helpermanagers;

import com.drarilio.mobileextension.android.helpers.PrefUtil;

import java.util.HashSet;

public class MissedCallsManager {

    /**
     * A set, so adding the same id twice counts once in getMissedCallsCount.
     */
    private HashSet<Integer> missedCalls;

    public MissedCallsManager() {
        loadMissedCalls();
    }

    public void addMissedCallId(int callId) {
        missedCalls.add(callId);
        saveMissedCalls();
    }

    public boolean isMissedCall(int callId) {
        return missedCalls.contains(callId);
    }

    public void clearMissedCalls() {
        missedCalls.clear();
        saveMissedCalls();
    }

    public int getMissedCallsCount() {
        return missedCalls.size();
    }

    private void saveMissedCalls() {
        // For ids 3 and 7 this writes "3;7;" in set iteration order, with a trailing separator.
        StringBuilder missedCallsString = new StringBuilder();
        for (int callId : missedCalls) {
            missedCallsString.append(callId);
            missedCallsString.append(";");
        }

        PrefUtil.setMissedCalls(missedCallsString.toString());
    }

    private void loadMissedCalls() {
        missedCalls = new HashSet<>();

        try {
            String missedCallsString = PrefUtil.getMissedCalls();
            if (!missedCallsString.equals("")) {
                // split() drops the trailing empty entry after the last ';'
                String[] array = missedCallsString.split(";");
                for (int i = 0; i < array.length; i++) {
                    // A non-numeric entry throws, which stops the load and keeps only the ids
                    // parsed before it.
                    missedCalls.add(Integer.parseInt(array[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
