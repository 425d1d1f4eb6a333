/*
 * Reacts to call broadcasts by reading their extras and picking one action. An incoming flag
 * builds the incoming-call notification. Otherwise a reject flag cancels that call's notification
 * and rejects the call through the phone. Otherwise a code of -1 only cancels the notification.
 * Broadcasts without extras are ignored.
 */
package com.drarilio.mobileextension.android.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.helpers.NotifManager;

public class CallEventsReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            boolean isIncoming = bundle.getBoolean("isIncoming", false);
            if (isIncoming) {
                NotifManager.getManager().buildIncomingCallNotification(context, bundle);
            } else {
                boolean rejectCall = bundle.getBoolean(NotifManager.KEY_REJECT_CALL, false);
                if (rejectCall) {
                    // getInt yields 0 when "call_id" is absent, so a reject without an id acts on
                    // call 0.
                    int callId = bundle.getInt("call_id");
                    NotifManager.getManager().cancelIncCallNotification(context, callId);
                    try {
                        App.getApp().getAbtoPhone().rejectCall(callId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    int code = bundle.getInt("code");
                    if (code == -1) {
                        int callId = bundle.getInt("call_id");
                        NotifManager.getManager().cancelIncCallNotification(context, callId);
                    }
                }
            }


        }

    }
}
