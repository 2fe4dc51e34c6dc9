/*
 * Plays a queue of Idea documents that carry a media URL through one Android MediaPlayer,
 * advancing on completion and reporting track, progress and end to registered listeners. setQueue
 * filters the documents and picks the start track. prepareCurrentTrack loads a track
 * asynchronously and starts it once prepared, and the completion listener calls playNext until the
 * queue runs out. currentIndex and ended hold the shared position; the listener list is guarded by
 * a ReentrantLock. Progress is polled every 500 ms on the main looper while playing.
 */
package com.veldenex.core.multi_media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Idea;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MediaPlaybackController {

    /**
     * Speed is set through PlaybackParams, which exists from API level 23.
     */
    public static boolean supportsPlaybackSpeed() {
        return Build.VERSION.SDK_INT >= 23;
    }

    protected List<PlaybackListener> listeners = new ArrayList<>();
    protected ReentrantLock lock = new ReentrantLock();
    /**
     * Holds only Idea documents with a non-empty media URL, as filtered by setQueue; currentIndex
     * points into it.
     */
    protected List<BVDocument> queue = new ArrayList<>();
    protected MediaPlayer player;
    protected Context context;
    protected PlaybackParams playbackParams;

    protected int currentIndex;
    /**
     * Set when playNext runs past the last track; play then restarts from the first track instead
     * of resuming.
     */
    protected  boolean ended;

    protected MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playNext();
        }
    };

    /**
     * Stops a second polling chain from starting; progressRunnable clears it itself once the
     * player is no longer playing.
     */
    protected boolean progressRunning;
    /**
     * Reposts itself every 500 ms through a main-looper Handler while playing. Pausing ends the
     * chain at the next tick, so scheduleProgressUpdates must start it again.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
           if (!player.isPlaying()) {
                progressRunning = false;
                return;
           }

            notifyProgress();
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(progressRunnable, 500);
        }
    };

    public MediaPlaybackController(Context context) {
        this.context = context;
        player = new MediaPlayer();
    }

    /**
     * A new listener is told the current track right away, and also the finished event if the
     * queue has ended, so it catches up without waiting. The duplicate check runs before the lock
     * is taken.
     */
    public void addListener(PlaybackListener listener) {
        if (listeners.contains(listener)) {
            return;
        }

        lock.lock();
        listeners.add(listener);
        lock.unlock();

        if (queue.size() == 0) {
            return;
        }

        listener.onTrackChanged(queue.get(currentIndex), currentIndex, queue.size());

        if (ended) {
            listener.onPlaybackFinished();
        }
    }

    public void removeListener(PlaybackListener listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();
    }

    /**
     * A speed set while not playing is only stored, and is applied in the prepared callback of the
     * next track; while playing it takes effect at once.
     */
    public void setSpeed(float speed) {
        if (!supportsPlaybackSpeed()) {
            return;
        }

        if (playbackParams == null) {
            playbackParams = new PlaybackParams();
        }

        playbackParams.setSpeed(speed);
        if (player.isPlaying()) {
            player.setPlaybackParams(playbackParams);
        }
    }

    /**
     * Only acts while playing. A target at or past the duration moves to the next track: at 50,000
     * ms of a 60,000 ms track, a 15,000 ms jump skips ahead instead of seeking to 65,000.
     */
    public void seekForward(int millis) {
        if (!player.isPlaying()) {
            return;
        }

        int seekTo = player.getCurrentPosition() + millis;
        if (seekTo >= player.getDuration()) {
            playNext();
            return;
        }

        player.seekTo(seekTo);
        notifyProgress();
    }

    /**
     * Clamps to the track start: rewinding 15,000 ms from 10,000 ms seeks to 0.
     */
    public void rewind(int millis) {
        if (!player.isPlaying()) {
            return;
        }

        int seekTo = player.getCurrentPosition() - millis;
        if (seekTo <= 0) {
            seekTo = 0;
        }

        player.seekTo(seekTo);
        notifyProgress();
    }

    /**
     * Seeks to that fraction of the duration, so 0.25 of a 200,000 ms track goes to 50,000 ms. Any
     * error from the player is swallowed.
     */
    public void seekToFraction(float fraction) {
        try {
            int seekTo = (int) ((double) player.getDuration() * (double) fraction);
            player.seekTo(seekTo);
            notifyProgress();
        } catch (Throwable throwable) {
            // Do nothing
        }
    }

    /**
     * After the queue has ended, play restarts from track 0 by preparing it, and playback then
     * begins in the prepared callback rather than here.
     */
    public void play() {
        if (player.isPlaying()) {
            return;
        }

        if (ended) {
            ended = false;
            currentIndex = 0;
            prepareCurrentTrack();
            return;
        }

        player.start();
        scheduleProgressUpdates();
        notifyProgress();
    }

    public void pause() {
        if (!player.isPlaying()) {
            return;
        }

        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * On the last track, or on an empty queue where size - 1 is -1, the player is stopped and
     * reset and listeners hear that playback finished. Otherwise the next track is prepared.
     */
    public void playNext() {
        if (currentIndex >= (queue.size() - 1)) {
            player.stop();
            player.reset();
            notifyFinished();
            ended = true;
            return;
        }

        currentIndex++;
        prepareCurrentTrack();
    }

    /**
     * At the first track the index stays 0, so that track is prepared again and replays from the
     * start.
     */
    public void playPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
        }

        prepareCurrentTrack();
    }

    /**
     * The player is reset before the new URL is set, because MediaPlayer accepts a data source
     * only after a reset. The completion listener, speed, progress polling and track-changed
     * notice are set only once the asynchronous prepare finishes. If setting the source fails,
     * nothing plays and no listener is told.
     */
    void prepareCurrentTrack() {
        BVDocument current = queue.get(currentIndex);
        if (current instanceof Idea) {
            player.stop();
            player.reset();

            Idea idea = (Idea) current;
            String url = idea.getMediaUrl();
            try {
                player.setDataSource(url);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        player.setOnCompletionListener(completionListener);
                        player.start();

                        if (supportsPlaybackSpeed() && playbackParams != null) {
                            player.setPlaybackParams(playbackParams);
                        }

                        scheduleProgressUpdates();
                        notifyTrackChanged();
                        notifyProgress();
                    }
                });

                player.prepareAsync();
            } catch (Throwable throwable) {
                // Ignored, the track is just not played
            }
        }
    }

    /**
     * Shows the media notification only while playing, passing the current Idea's getVital() value
     * to launch as the book id.
     */
    public void updateNotification() {
        try {
            if (isPlaying()) {
                BVDocument current = queue.get(currentIndex);
                if (current instanceof Idea) {
                    Idea idea = (Idea) current;
                    MultiMediaNotificationService.launch(context, idea.getVital());
                }
            }

        } catch (Throwable throwable) {
            // Ignored
        }

    }

    public void stopNotification() {
        try {
                MultiMediaNotificationService.stopPlayback(context);

        } catch (Throwable throwable) {
            // Ignored
        }
    }

    /**
     * Keeps only Ideas with a media URL. If none remain, the player is stopped and reset, and the
     * method returns without changing currentIndex or ended.
     */
    public void setQueue(List<BVDocument> documents, String currentIdeaId) {
        queue.clear();

        for (BVDocument document : documents) {
            if (document instanceof Idea) {
                String url = ((Idea) document).getMediaUrl();
                if (!TextUtils.isEmpty(url)) {
                    queue.add(document);
                }
            }
        }

        if (queue.size() == 0) {
            player.stop();
            player.reset();
            return;
        }

        ended = false;
        currentIndex = 0;
        // Finds the index of currentIdeaId. If the id is absent, the loop leaves currentIndex at
        // the last track, so three tracks with no match start at index 2.
        for (int i = 0; i < queue.size(); i++) {
            BVDocument doc = queue.get(i);
            currentIndex = i;
            if (TextUtils.equals(doc.getDocumentId(), currentIdeaId)) {
                break;
            }

        }

        prepareCurrentTrack();
    }

    /**
     * The document is captured now, but currentIndex and the queue size are read when the runnable
     * runs, which may be later.
     */
    void notifyTrackChanged() {
        final BVDocument current = queue.get(currentIndex);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                PlaybackListener[] arr = listeners.toArray(new PlaybackListener[listeners.size()]);
                for (PlaybackListener listener : arr) {
                    listener.onTrackChanged(current, currentIndex, queue.size());
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        // Off the main thread the notice is posted to the main looper; on it, listeners are called
        // directly.
        if (Looper.myLooper() != Looper.getMainLooper()){
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Unlike the track and finish notices, this calls listeners on the current thread. The
     * listener array is copied under the lock, so a callback can add or remove listeners without
     * disturbing the loop.
     */
    void notifyProgress() {
        BVDocument current = queue.get(currentIndex);
        int total = player.getDuration();
        int pos = player.getCurrentPosition();

        lock.lock();
        try {
        PlaybackListener[] arr = listeners.toArray(new PlaybackListener[listeners.size()]);
        for (PlaybackListener listener : arr) {
            listener.onProgressChanged2(current, pos, total);
        }
        } finally {
            lock.unlock();
        }
    }

    void notifyFinished() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                PlaybackListener[] arr = listeners.toArray(new PlaybackListener[listeners.size()]);
                for (PlaybackListener listener : arr) {
                    listener.onPlaybackFinished();
                }
                } finally {
                    lock.unlock();
                }
            }
        };

        if (Looper.myLooper() != Looper.getMainLooper()){
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The first poll runs 500 ms after scheduling; a call while a chain is already running is
     * ignored.
     */
    void scheduleProgressUpdates() {
        if (progressRunning) {
            return;
        }

        progressRunning = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(progressRunnable, 500);
    }

    /**
     * In onTrackChanged, pos is the queue index and total is the queue size; in onProgressChanged2
     * they are the position and duration in milliseconds.
     */
    public interface PlaybackListener {

        void onTrackChanged(BVDocument document, int pos, int total);
        void onProgressChanged2(BVDocument document, int pos, int total);
        void onPlaybackFinished();
    }
}
