/*
 * Runs as a foreground service showing a custom notification with play/pause, next, previous,
 * forward and rewind buttons for the shared MediaPlaybackController from MainApplication. launch
 * stores the book id in a static field before starting the service, and onCreate uses it to query
 * the Vital once for its book title, then registers the service as a playback listener. Button
 * taps come back as intents whose action handleAction maps to controller calls. Track changes
 * update the title, and the end of playback stops the service. The titles are static, so they
 * outlive a service instance.
 */
package com.veldenex.core.multi_media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veldenex.MainApplication;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.underline.booktracker.R;

public class MultiMediaNotificationService extends Service implements MediaPlaybackController.PlaybackListener {

    static String ideaTitle = "";
    static String bookTitle = "";
    static String bookId;
    BVDocument.Query query;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleAction(Intent intent)  {
       // A sticky restart delivers a null intent
       if (intent == null || TextUtils.isEmpty(intent.getAction())) {
           return;
       }

        // Unknown actions fall through the switch and do nothing. Only play_pause refreshes the
        // notification here; next and prev rely on the track-changed callback, and the seeks
        // redraw nothing.
        MediaPlaybackController playback = ((MainApplication)getApplication()).getMediaManager();
       switch(intent.getAction()) {
           case "play_pause" : {
               if (playback.isPlaying()) {
                   playback.pause();
               }
               else {
                   playback.play();
               }
               refreshNotification();
               break;
           }
           case "next" : {
               playback.playNext();
               break;
           }
           case "prev" : {
               playback.playPrevious();
               break;
           }
           case "forward" : {
               // 30 * 500 ms is a 15,000 ms jump, which rewind uses as well.
               playback.seekForward(30 * 500);
               break;
           }
           case "rewind" : {
               playback.rewind(30 * 500);
               break;
           }
       }

    }

    /**
     * bookId must be stored before starting, because onCreate reads it for its query. From API 26
     * the service is started as a foreground service, which is why onCreate calls startForeground
     * straight away.
     */
    public static void launch(Context context, String bookId) {
        MultiMediaNotificationService.bookId = bookId;

        Intent intent = new Intent(context.getApplicationContext(), MultiMediaNotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    public static void stopPlayback(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MultiMediaNotificationService.class);
        context.stopService(intent);
    }

    @Override
    public void onTrackChanged(BVDocument document, int pos, int total) {
        if (document instanceof Idea) {
            ideaTitle = ((Idea) document).getTitle();
            refreshNotification();
        }
    }

    @Override
    public void onProgressChanged2(BVDocument document, int pos, int total) {
        // Does nothing
    }

    @Override
    public void onPlaybackFinished() {
        // Stopping the service leads to onDestroy, which detaches it from the controller and
        // clears the query.
        stopPlayback(this);
    }

    /**
     * The play/pause button shows the icon for its current state: pause while playing, play
     * otherwise.
     */
    RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.remote_multi_media);

        MediaPlaybackController playback = ((MainApplication)getApplication()).getMediaManager();
        if (playback.isPlaying()) {
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.media_pause);
        }
        else {
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.media_play);
        }

        remoteViews.setTextViewText(R.id.book_title, bookTitle);
        remoteViews.setTextViewText(R.id.title, ideaTitle);

        // One Intent is reused, and every PendingIntent has request code 1. Intent matching
        // compares actions, so setting a different action before each call gives every button its
        // own PendingIntent.
        Intent intent = new Intent(getApplicationContext(), MultiMediaNotificationService.class);
        intent.setAction("play_pause");
        remoteViews.setOnClickPendingIntent(R.id.play_pause, PendingIntent.getService(getApplicationContext(), 1, intent, 0));
        intent.setAction("next");
        remoteViews.setOnClickPendingIntent(R.id.next, PendingIntent.getService(getApplicationContext(), 1, intent, 0));
        intent.setAction("prev");
        remoteViews.setOnClickPendingIntent(R.id.prev, PendingIntent.getService(getApplicationContext(), 1, intent, 0));
        intent.setAction("forward");
        remoteViews.setOnClickPendingIntent(R.id.forward, PendingIntent.getService(getApplicationContext(), 1, intent, 0));
        intent.setAction("rewind");
        remoteViews.setOnClickPendingIntent(R.id.rewind, PendingIntent.getService(getApplicationContext(), 1, intent, 0));


        return remoteViews;
    }

    /**
     * From Oreo on, notifications need a channel, so the platform builder with a channel id is
     * used; older versions use the compat builder.
     */
    Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return buildOreoNotification();
        }
        else {
            return buildCompatNotification();
        }
    }

    Notification buildCompatNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.media_controller));
        builder.setCustomBigContentView(buildRemoteViews());
        // 1 is the value of Notification.VISIBILITY_PUBLIC, matching the Oreo builder.
        builder.setVisibility(1);

        return builder.build();
    }

    Notification buildOreoNotification() {
        // "VeldeNex" is a channel ID. The channel must be registered with NotificationManager
        // before this posts.
        Notification.Builder builder = new Notification.Builder(this, "VeldeNex");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.media_controller));
        builder.setCustomBigContentView(buildRemoteViews());
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        return builder.build();
    }

    /**
     * Reposts under id 1, the id given to startForeground, so it replaces the foreground
     * notification instead of adding a second one.
     */
    void refreshNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(1, buildNotification());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the service is in the foreground soon after startForegroundService; the
        // titles shown are whatever static values remain from earlier.
        startForeground(1, buildNotification());

         MainApplication applicationContext = (MainApplication) getApplicationContext();

        query = BVDocument.getQuery("MediaService", bookId, false, Vital.class);
        // Null results are ignored while waiting. The listener removes itself after the first
        // document arrives, so the book title is fetched once per service start.
        query.addListener(new BVDocument.Query.Listener() {
            @Override
            public void onDocumentChange(Throwable ex, BVDocument document) {
                if (document == null) {
                    return;
                }
                query.removeListener(this);

                bookTitle = ((Vital)document).getBookTitle();
                refreshNotification();
            }
        });

        MediaPlaybackController playback = applicationContext.getMediaManager();
        playback.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MainApplication applicationContext = (MainApplication) getApplicationContext();
        MediaPlaybackController playback = applicationContext.getMediaManager();
        // Unregistering stops the shared controller from calling back into a destroyed service.
        playback.removeListener(this);

        if (query != null) {
            query.clear();
            query = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handleAction(intent);
        return START_STICKY;
    }
}
