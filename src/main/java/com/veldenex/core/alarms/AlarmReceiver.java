/*
 * Turns an alarm broadcast into a reminder notification through a chain of asynchronous document
 * queries. onReceive reads the alarm id, day and time from the intent and loads the Alarm. It then
 * either removes the fired day from a one-off alarm or asks the session's scheduler for the next
 * alarm. In both cases it goes on to load the alarm's resource and then that resource's Vital.
 * Only once both are loaded does it build the title, text and deep link, posting through the
 * platform builder on API 26 and up and through the compat builder below that.
 */
package com.veldenex.core.alarms;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import alarms.AlarmScheduler;

import com.veldenex.MainApplication;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.Alarm;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.Resource;
import com.underline.booktracker.R;

import data.request.RequestManager;

import java.util.Calendar;

/**
 * Receives alarm broadcasts and shows the user their reminders.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Builds the tap action that opens MainActivity at the given deep-link path. The path's
     * hashCode is the request code, so different paths get separate PendingIntents; with flags 0,
     * asking again for an equal intent and code returns the existing PendingIntent unchanged.
     */
    private PendingIntent createContentIntent(Context context, String path) {
        Intent notificationIntent = MainActivity.createIntent(context, path,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, path.hashCode(),
                notificationIntent, 0);
    }

    /**
     * A non-repeating alarm loses the day that just fired; it is saved if getIsActive still holds
     * after the removal and deleted otherwise. A repeating alarm keeps its days and only has its
     * next occurrence scheduled.
     */
    private void removeDayFromAlarm(MainApplication application, Alarm alarm, int day, Context context) {
        if (!alarm.getIsRepeating()) {
            Log.v("UserAlarms", "remove day " + day + " from alarm " + alarm.toString());
            alarm.removeDay(day);
            if (alarm.getIsActive()) {
                RequestManager.getInstance().submit(alarm.getWriteJob("UserAlarms", context));
            } else {
                RequestManager.getInstance().submit(alarm.getDeleteJob("UserAlarms", context));
            }
        } else {
            clearPendingAlarm(application);
        }
    }

    /**
     * Asks the current session's scheduler, if there is one, to schedule the next alarm; with no
     * session task nothing is scheduled.
     */
    private void clearPendingAlarm(MainApplication application) {
        AlarmScheduler alarmScheduler = application.getSessionManager().getSessionTask();
        if (alarmScheduler != null) {
            alarmScheduler.scheduleNextAlarm();
        }
    }

    /**
     * Loads the alarm's resource, finds its Vital id, then loads that Vital before posting,
     * because the fallback texts and the deep link need the Vital. Each listener removes itself on
     * the first call that carries a document, so each query leads to at most one notification.
     */
    private void queryResourceForNotification(final Context context, final Alarm alarm) {
        Log.v("UserAlarms", "show notification for " + alarm.getDocumentId());
        final Resource resource = alarm.getResource();
        final BVDocument.Query resourceQuery = BVDocument.getQuery("UserAlarms", resource.getId(), false, resource.getResourceClass());
        resourceQuery.addListener(new BVDocument.Query.Listener() {
            @Override
            public void onDocumentChange(Throwable error, final BVDocument document) {
                // Calls that carry no document are ignored whatever the error, and the listener
                // stays attached for a later call.
                if (document == null) return;
                resourceQuery.removeListener(this);

                String vitalId;
                // Ideas, quotes, highlights and actions point to their Vital by id; a Vital
                // resource is its own Vital.
                switch (resource.getType()) {
                    case Idea:
                        vitalId = ((Idea)document).getVital();
                        break;
                    case Quote:
                        vitalId = ((Quote)document).getVital();
                        break;
                    case Highlight:
                        vitalId = ((Highlight)document).getVital();
                        break;
                    case Vital:
                        vitalId = document.getDocumentId();
                        break;
                    case Action:
                        vitalId = ((Action)document).getVital();
                        break;
                    default:
                        vitalId = "";
                }

                // Types outside the switch, or a resource with an empty Vital id, end here with no
                // notification.
                if (TextUtils.isEmpty(vitalId)) return;

                final BVDocument.Query vitalQuery = BVDocument.getQuery("UserAlarms", vitalId, false, Vital.class);
                vitalQuery.addListener(new BVDocument.Query.Listener() {
                    @Override
                    public void onDocumentChange(Throwable error, BVDocument vdoc) {
                        if (vdoc == null) return;
                        vitalQuery.removeListener(this);

                        Vital vital = (Vital) vdoc;

                        // The notification id is the alarm's timestamp in milliseconds, or the
                        // current time when it has none, cast to int so only the low 32 bits
                        // remain; for example 4294967297 ms becomes 1. Posting again with the same
                        // id replaces the earlier notification.
                        int id = (int) (alarm.getTimestamp() != null ? alarm.getTimestamp() : Calendar.getInstance().getTime()).getTime();
                        // The app name remains the title only in the default case; each listed
                        // type sets its own title.
                        String title = context.getString(R.string.app_name);
                        String content;
                        // Empty item text falls back to the Vital's book title. Ideas and actions
                        // use their own title when it is set, and a type-specific reminder string
                        // otherwise.
                        switch (resource.getType()) {
                            case Idea:
                                Idea idea = (Idea) document;
                                title = TextUtils.isEmpty(idea.getTitle()) ? context.getString(R.string.idea_reminder) : idea.getTitle();
                                content = TextUtils.isEmpty(idea.getContent()) ? vital.getBookTitle() : idea.getContent();
                                break;
                            case Quote:
                                Quote quote = (Quote)document;
                                title = context.getString(R.string.quote_reminder);
                                content = TextUtils.isEmpty(quote.getContent()) ? vital.getBookTitle() : quote.getContent();
                                break;
                            case Highlight:
                                Highlight highlight = (Highlight)document;
                                title = context.getString(R.string.highlight_reminder);
                                content = TextUtils.isEmpty(highlight.getContent()) ? vital.getBookTitle() : highlight.getContent();
                                break;
                            case Vital:
                                title = context.getString(R.string.vital_reminder);
                                content = vital.getBookTitle();
                                break;
                            case Action:
                                Action action = (Action)document;
                                title = TextUtils.isEmpty(action.getTitle()) ? context.getString(R.string.action_reminder) : action.getTitle();
                                content = action.getContentForShareWithoutTitle();
                                if (TextUtils.isEmpty(content)) {
                                    content = vital.getBookTitle();
                                }
                                break;
                            default:
                                content = "Alarm";
                        }
                        // The deep link combines the Vital id with the resource, and its hash also
                        // keys the tap PendingIntent.
                        String path = DeepLinkRouter.resourcePath(vital.getDocumentId(), resource);
                        // Notification channels exist only from API 26 (O), so older devices use
                        // the compat builder, which is given no channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showNotification(context, path, id, title, content, R.drawable.notification_icon);
                        } else {
                            showCompatNotification(context, path, id, title, content, R.drawable.notification_icon);
                        }
                    }
                });
            }
        });
    }

    /**
     * Below API 26, sound and vibration are set on the notification itself. The pattern {1000,
     * 1000} waits one second and then vibrates for one second.
     */
    private void showCompatNotification(Context context, String path, int id, String title, String content, int icon) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentIntent(createContentIntent(context, path))
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setColor(context.getResources().getColor(R.color.cloud_messaging_default_color))
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 1000})
                        .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, mBuilder.build());
    }

    /**
     * Posts on channel "VeldeNex"; the platform drops notifications whose channel has not been
     * created.
     */
    @TargetApi(26)
    private void showNotification(Context context, String path, int id, String title, String content, int icon) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder mBuilder =
                new Notification.Builder(context, "VeldeNex")
                        .setContentIntent(createContentIntent(context, path))
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setColor(context.getResources().getColor(R.color.cloud_messaging_default_color))
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 1000})
                        .setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * All three extras must be present: a missing day or time reads as -1 and a missing id as
     * null, and any of these stops processing. The time is only logged.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        final String alarmDocumentId = bundle.getString("alarm", null);
        final int day = bundle.getInt("day", -1);
        final long time = bundle.getLong("time", -1);
        if (!TextUtils.isEmpty(alarmDocumentId) && day != -1 && time != -1) {
            Log.v("UserAlarms", "receive " + alarmDocumentId + " day " + day + " time " + time);
            //create notification and remove from alarm
            final BVDocument.Query query = BVDocument.getQuery("UserAlarms", alarmDocumentId, false, Alarm.class);
            // The listener detaches after the first call that has a document, so one broadcast
            // drives at most one removal or reschedule and one notification request.
            query.addListener(new BVDocument.Query.Listener() {
                @Override
                public void onDocumentChange(Throwable error, BVDocument vdoc) {
                    if (context != null && vdoc != null) {
                        query.removeListener(this);
                        MainApplication application = (MainApplication) context.getApplicationContext();
                        Alarm alarm = (Alarm) vdoc;
                        // Any version other than 0 skips the day removal and only asks for the
                        // next alarm.
                        if (alarm.getVersion() == 0) {
                            //removes the day and writes the alarm, or reschedules a repeating one
                            removeDayFromAlarm(application, alarm, day, context);
                        } else {
                            clearPendingAlarm(application);
                        }
                        // The notification is requested on both paths, after the alarm update has
                        // been submitted or the next alarm scheduled.
                        queryResourceForNotification(context, alarm);
                    }
                }
            });
        }
    }
}
