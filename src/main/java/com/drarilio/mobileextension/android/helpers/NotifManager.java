/*
 * Builds and posts the app's notifications: incoming-call alerts with answer and reject actions, a
 * missed-call counter, and an ongoing status notification showing up to two accounts. A lazily
 * created singleton registers three channels on first use, with App.getApp() as the Context, so
 * getManager must not run before App.onCreate. An incoming call becomes a notification or opens
 * CallActivity directly, depending on App.appInBackground. Most notification ids are fixed
 * constants, but incoming-call ids are offset by the call id so each call's notification can be
 * cancelled on its own.
 */
package com.drarilio.mobileextension.android.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.sip.models.Account;
import com.drarilio.mobileextension.android.sip.models.SipStatus;
import com.drarilio.mobileextension.android.ui.call.CallActivity;
import com.drarilio.mobileextension.android.ui.main.MainActivity;

import java.util.List;

public class NotifManager {

    /**
     * Channel ids, each created in createChanel. Every builder in this class names one of them, so
     * the three must stay in step with createChanel.
     */
    public final static String CHANEL_INIT_ID = "abto_phone_init";
    public final static String CHANEL_ID = "abto_phone";
    public final static String CHANEL_CALL_ID = "abto_phone_call";

    /**
     * Fixed ids: posting again under the same id replaces the shown notification instead of adding
     * another.
     */
    private final static int MESSAGE_NOTIFICATION_ID = 1111111;
    private final static int MISSED_CALLS_NOTIFICATION_ID = 3333333;
    /**
     * Base for per-call ids. Call 7 uses 1000 + 7 = 1007 for notify, for the reject
     * PendingIntent's request code and for cancelIncCallNotification.
     */
    private final static int NOTIFICATION_INCOMING_CALL_ID = 1000;
    public final static int ID_EVENT_HANDLER = 1;

    /**
     * Extra keys set to true on the action intents, telling the receiver which button was pressed;
     * KEY_REJECT_CALL goes on the broadcast, the pick-up keys go on CallActivity intents.
     */
    public final static String KEY_PICK_UP_AUDIO = "KEY_PICK_UP_AUDIO";
    public final static String KEY_PICK_UP_VIDEO = "KEY_PICK_UP_VIDEO";
    public final static String KEY_REJECT_CALL = "KEY_REJECT_CALL";

    private static NotifManager manager;

    /**
     * Creates the instance on the first call. The constructor registers channels through
     * App.getApp(), so the first call needs the application to be created.
     */
    public static NotifManager getManager() {
        if (manager == null) {
            manager = new NotifManager();
        }
        return manager;
    }

    private NotifManager() {
        createChanel();
    }

    private void createChanel() {
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel ids passed to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = App.getApp();
            NotificationChannel mChannel = new NotificationChannel(CHANEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.createNotificationChannel(mChannel);

            NotificationChannel mChannelCall = new NotificationChannel(CHANEL_CALL_ID, context.getString(R.string.app_name) + " Call", NotificationManager.IMPORTANCE_HIGH);
            mChannelCall.setDescription(context.getString(R.string.app_name));
            if (notificationManager != null) notificationManager.createNotificationChannel(mChannelCall);

            // The status notification from build posts to this channel, which is created with
            // IMPORTANCE_NONE.
            NotificationChannel mChannelInit = new NotificationChannel(CHANEL_INIT_ID, context.getString(R.string.app_name) + " initialize", NotificationManager.IMPORTANCE_NONE);
            mChannelInit.setDescription(context.getString(R.string.app_name));
            if (notificationManager != null) notificationManager.createNotificationChannel(mChannelInit);
        }
    }

    /**
     * In the foreground this starts CallActivity with the call's extras at once. In the background
     * it posts a full-screen call notification instead: a reject broadcast action, an audio-answer
     * action, and a video-answer action when hasVideo is set.
     */
    public void buildIncomingCallNotification(Context context, Bundle extras) {
        Intent activityIntent = new Intent(context, CallActivity.class);
        activityIntent.putExtras(extras);
        App.log("buildIncomingCallNotification " + App.appInBackground);
        if (App.appInBackground) {
            boolean hasVideo = extras.getBoolean("hasVideo", false);
            // Bundle.getInt returns 0 when the key is absent, which gives notification id 1000.
            int call_id = extras.getInt("call_id");
            String title = context.getString(hasVideo ? R.string.incoming_video_call : R.string.incoming_call);

            String remoteContact = extras.getString("remote_contact");
            remoteContact = StringUtils.minifyNumber(remoteContact);
            // Shows the contact's display name when one matches, otherwise the number as processed
            // above.
            remoteContact = getContactName(context, remoteContact);

            // The request codes 1, 2 and 3 keep the three activity PendingIntents apart. Because
            // the codes are fixed, a later call's notification updates these same PendingIntents
            // with its own extras.
            PendingIntent pendingIntentCallScreen = PendingIntent.getActivity(context, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent pickUpAudioIntent = new Intent(context, CallActivity.class);
            pickUpAudioIntent.putExtras(extras);
            pickUpAudioIntent.putExtra(KEY_PICK_UP_AUDIO, true);

            PendingIntent pendingIntentPickUpAudio = PendingIntent.getActivity(context, 2, pickUpAudioIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The package and action match the receiver App registers, so the reject reaches
            // CallEventsReceiver with this call_id.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.setAction("welrivel.intent.VOIP.call");
            broadcastIntent.putExtra("call_id", call_id);
            broadcastIntent.putExtra(KEY_REJECT_CALL, true);

            // One reject intent per call, under the notification's id, so an earlier call's
            // button keeps its own call_id.
            PendingIntent pendingIntentReject = PendingIntent.getBroadcast(context, NOTIFICATION_INCOMING_CALL_ID + call_id, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(remoteContact);
            style.setBigContentTitle(title);

            // Uses the call channel. Maximum priority, the call category and the full-screen
            // intent let the system present the call screen directly instead of only a heads-up
            // entry.
            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, CHANEL_CALL_ID);
            notBuilder.setSmallIcon(R.drawable.ic_answer_to_call)
                    .setColor(context.getResources().getColor(R.color.colorAccent))
                    .setContentTitle(title)
                    .setContentIntent(pendingIntentCallScreen)
                    .setContentText(remoteContact)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(style)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_CALL)
                    .addAction(R.drawable.ic_notif_cancel_call, context.getString(R.string.hang_up), pendingIntentReject)
                    .addAction(R.drawable.ic_notif_pick_up_audio, context.getString(R.string.audio), pendingIntentPickUpAudio)
                    .setFullScreenIntent(pendingIntentCallScreen, true);

            // The third, video-answer action is added only when the caller offered video.
            if (hasVideo) {
                Intent pickUpVideoIntent = new Intent(context, CallActivity.class);
                pickUpVideoIntent.putExtras(extras);
                pickUpVideoIntent.putExtra(KEY_PICK_UP_VIDEO, true);
                PendingIntent pendingIntentPickUpVideo = PendingIntent.getActivity(context, 3, pickUpVideoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notBuilder.addAction(R.drawable.ic_notif_pick_up_video, context.getString(R.string.video), pendingIntentPickUpVideo);
            }

            NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notBuilder.build();
            notMgr.notify(NOTIFICATION_INCOMING_CALL_ID + call_id, notification);
        } else {
            // Starting an activity from a Context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }

    }


    /**
     * Looks up a display name through the PhoneLookup filter URI and reads the first row only. It
     * returns the input number when nothing matches, and null when the query returns no cursor.
     */
    public String getContactName(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName != null ? contactName : phoneNumber;
    }


    /**
     * Uses the same NOTIFICATION_INCOMING_CALL_ID + callid sum as buildIncomingCallNotification,
     * so only that one call's alert is removed.
     */
    public void cancelIncCallNotification(Context context, int callid) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_INCOMING_CALL_ID + callid);
        }
    }

    /**
     * Uses the application context, so callers need not pass a Context.
     */
    private NotificationManagerCompat getSystemManager() {
        return NotificationManagerCompat.from(App.getApp());
    }

    public void clearMissedCalls(){
        getSystemManager().cancel(MISSED_CALLS_NOTIFICATION_ID);
    }

    /**
     * Removes the message and missed-call notifications only; incoming-call and status
     * notifications stay.
     */
    public void cancelAllNotification() {
        getSystemManager().cancel(MESSAGE_NOTIFICATION_ID);
        getSystemManager().cancel(MISSED_CALLS_NOTIFICATION_ID);
    }

    /**
     * Builds the ongoing status notification from a custom layout, returning it rather than
     * posting it. Account 1 fills row one and account 2 fills row two; row two is hidden when
     * there are fewer than two accounts. Later accounts are not shown, and an empty list leaves
     * row one as the layout defines it.
     */
    public Notification build(Service service, List<Account> accounts) {

        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification_status);

        App.log("DEBUG_ACC: notif: accounts: " + accounts.size());
        if (accounts.size() > 0) {
            Account account = accounts.get(0);
            contentView.setImageViewResource(R.id.iv_status_1, getStatusResource(account));
            contentView.setTextViewText(R.id.tv_acc_1, account.getFullLogin());
        }

        if (accounts.size() > 1) {
            contentView.setViewVisibility(R.id.iv_status_2, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_acc_2, View.VISIBLE);
            Account account = accounts.get(1);
            contentView.setImageViewResource(R.id.iv_status_2, getStatusResource(account));
            contentView.setTextViewText(R.id.tv_acc_2, account.getFullLogin());
        } else {
            contentView.setViewVisibility(R.id.iv_status_2, View.GONE);
            contentView.setViewVisibility(R.id.tv_acc_2, View.GONE);
        }

        Intent resultIntent = new Intent(service, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Combined with NEW_TASK, CLEAR_TASK makes a tap open MainActivity in a fresh task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Each rebuild cancels the previous PendingIntent under request code 0 and creates a new
        // one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(service, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, CHANEL_INIT_ID);
        mBuilder.setSmallIcon(R.drawable.ic_launcher_s);
        mBuilder.setContent(contentView);
        mBuilder.setOngoing(true);
        // Rebuilding on every status change then updates the notification without alerting again.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        // Added on top of setOngoing so that clear-all in the shade does not remove it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private int getStatusResource(Account account) {
        // Only REGISTERED shows green. Every other value shows red.
        if (account.getStatus() == SipStatus.REGISTERED) {
            return R.drawable.sh_circle_green;
        } else {
            return R.drawable.sh_circle_red;
        }

    }

    public void notifyMissedCall() {
        // The current count from SipManager goes into the title through the missed_calls format
        // string.
        int missedCallsCount = SipManager.getInstance().getMissedCallsManager().getMissedCallsCount();
        Context context = App.getApp();
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, CHANEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_incoming_missed_call)
                .setContentTitle(String.format(context.getString(R.string.missed_calls), missedCallsCount))
                .setContentText(context.getString(R.string.you_have_a_missed_calls))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id makes each missed call replace the previous notification with the updated
        // count; clearMissedCalls removes it by the same id.
        notificationManager.notify(MISSED_CALLS_NOTIFICATION_ID, notification);
    }
}
