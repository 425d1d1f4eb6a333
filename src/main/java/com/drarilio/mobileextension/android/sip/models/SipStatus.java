/*
 * Pairs a registration status code with an account id and maps a code to localized text from the
 * app's string resources. getDescription maps a bare code, while toString applies the same mapping
 * to the instance's own status. Both fetch the text through App.getApp(), so they need that
 * application object to be available.
 */
package com.drarilio.mobileextension.android.sip.models;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;

public class SipStatus {
    /**
     * The codes run from 101 to 106 and are compared by value, both in the switches below and in
     * callers such as LoginActivity.
     */
    public static final int REGISTERING = 101;
    public static final int REGISTERED = 102;
    public static final int UNREGISTERING = 103;
    public static final int UNREGISTERED = 104;
    public static final int ERROR = 105;
    public static final int LOST_CONNECTION = 106;

    private int status;
    /**
     * Set to -1 by the one-argument constructor, for a status not tied to an account id.
     */
    private long accId;

    public SipStatus(long accId, int status) {
        this.accId = accId;
        this.status = status;
    }

    public SipStatus(int status) {
        this.accId = -1;
        this.status = status;
    }

    public static String getDescription(int status) {
        // Starts at the error text, so both ERROR, which has no case of its own, and any code
        // outside 101–106 yield the error message.
        int messageResource = R.string.error;
        switch (status) {
            case REGISTERING:
                messageResource = R.string.registering;
                break;

            case REGISTERED:
                messageResource = R.string.registered;
                break;

            case UNREGISTERING:
                messageResource = R.string.unregistering;
                break;

            case UNREGISTERED:
                messageResource = R.string.unregistered;
                break;

                // LOST_CONNECTION maps to the no-network text rather than a text of its own.
                case LOST_CONNECTION:
                messageResource = R.string.no_network_available;
                break;
        }
        return App.getApp().getString(messageResource);
    }

    @Override
    public String toString() {
        // Same mapping as getDescription, applied to this instance's status. A change to either
        // switch needs the matching change in the other to keep their texts in step.
        int messageResource = R.string.error;
        switch (status) {
            case REGISTERING:
                messageResource = R.string.registering;
                break;

            case REGISTERED:
                messageResource = R.string.registered;
                break;

            case UNREGISTERING:
                messageResource = R.string.unregistering;
                break;

            case UNREGISTERED:
                messageResource = R.string.unregistered;
                break;

            case LOST_CONNECTION:
                messageResource = R.string.no_network_available;
                break;
        }
        return App.getApp().getString(messageResource);
    }

    public int getStatus() {
        return status;
    }

    public long getAccId() {
        return accId;
    }
}
