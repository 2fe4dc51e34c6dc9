/*
 * Plays a list of ideas through the application's shared MediaPlaybackController and mirrors
 * playback state on screen. onCreate reads the vital and the ideas from the intent extras, wires
 * the controls to the controller, restores the saved speed and hands the queue and starting idea
 * id to the controller. The controller reports back through the listener callbacks (track change,
 * progress, finish), which update the index, content, seek bar and time labels. The activity is
 * registered as a listener only between onResume and onPause. onDestroy pauses playback and stops
 * the notification service.
 */
package com.veldenex.activities.ideas_play;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldenex.MainApplication;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.multi_media.MediaPlaybackController;
import com.veldenex.core.multi_media.MultiMediaNotificationService;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.ViewUtils;
import app.util.ImageUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayIdeasActivity extends BaseActivity implements MediaPlaybackController.PlaybackListener {

    /**
     * Stores the vital, a new list holding the ideas and the id of the idea to start with under
     * the keys that onCreate reads back: "vital", "ideas" and "start_idea".
     */
    public static Intent createIntent(final Context context, final Vital vital, final ArrayList<Idea> ideas, final String startIdeaId) {
        final Intent result = new Intent(context, PlayIdeasActivity.class);
        result.putExtra("vital", vital);
        result.putParcelableArrayListExtra("ideas", new ArrayList<>(ideas));
        result.putExtra("start_idea", startIdeaId);
        return result;
    }

    protected int getLayoutId() {
        return R.layout.activity_play_ideas;
    }

    @Override
    public String getScreenId() {
        return "play_idea";
    }

    @Override
    public String getWatchDogPrefix() {
        return "PlayIdeasActivity";
    }

    @Override
    protected boolean shouldLogScreen() {
        // Screen logging waits until the first onTrackChanged sets contentShown; that callback
        // then logs the screen itself.
        return contentShown;
    }

    @Override
    public String getAnalyticsSubtitle() {
        // Falls back to "none" until the controller has reported a first track; getAnalyticsTag
        // below does the same.
        return currentIdea == null ? "none" : currentIdea.getDocumentId();
    }

    @Override
    public Boolean getAnalyticsFlag() {
        return true;
    }

    @Override
    public String getAnalyticsTag() {
        return currentIdea == null ? "none" : currentIdea.getVital();
    }

    ImageView backgroundImage;
    TextView titleView;
    View exitView;
    TextView currentTimeView;
    TextView mediaTimeView;
    SeekBar seekBar;
    ImageView playPauseView;
    View prevView;
    View nextView;
    View forwardView;
    View rewindView;
    TextView speedView;
    TextView ideaIndexView;
    TextView contentView2;

    /**
     * The options are ordered from slowest to fastest, and speedIndex points into this array.
     * Index 2 (1x) is the default that loadSpeed uses.
     */
    SpeedOption[] speedOptions = new SpeedOption[]{
            new SpeedOption(.5f, "Speed 0.5x"),
            new SpeedOption(.75f, "Speed 0.75x"),
            new SpeedOption(1f, "Speed 1x"),
            new SpeedOption(1.25f, "Speed 1.25x"),
            new SpeedOption(1.5f, "Speed 1.5x"),
            new SpeedOption(1.75f, "Speed 1.75x"),
            new SpeedOption(2f, "Speed 2x")
    };

    /**
     * Read from preferences in onCreate and advanced by the speed button, which wraps it back to 0
     * after the last option.
     */
    int speedIndex;

    ArrayList<Idea> ideas;
    Vital vital;
    /**
     * Reset to false on each track change and set once progress passes 80%, so the progress event
     * is logged at most once per track.
     */
    Boolean progressLogged;

    Boolean contentShown = false;

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    Idea currentIdea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        titleView = (TextView) findViewById(R.id.title);
        exitView = findViewById(R.id.exit);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playPauseView = (ImageView) findViewById(R.id.play_pause);
        prevView = findViewById(R.id.prev);
        nextView = findViewById(R.id.next);
        forwardView = findViewById(R.id.forward);
        rewindView = findViewById(R.id.rewind);
        speedView = (TextView) findViewById(R.id.speed);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        mediaTimeView = (TextView) findViewById(R.id.media_time);
        ideaIndexView = (TextView) findViewById(R.id.idea_index);
        contentView2 = (TextView) findViewById(R.id.content);

        final Bundle extras = getIntent().getExtras();
        // Copies the parcelled list so the activity keeps a list of its own.
        ideas = new ArrayList<>(extras.getParcelableArrayList("ideas"));
        vital = extras.getParcelable("vital");
        // Each control uses a debounced listener, and each one ignores clicks once the activity is
        // no longer alive.
        exitView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                finish();
            }
        });
        nextView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                getMainApplication().getMediaManager().playNext();
            }
        });
        prevView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                getMainApplication().getMediaManager().playPrevious();
            }
        });
        forwardView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                // Forward and rewind use the same step of 15000, so the two buttons are symmetric.
                getMainApplication().getMediaManager().seekForward(15000);
            }
        });
        rewindView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                getMainApplication().getMediaManager().rewind(15000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in onProgressChanged2 also fires this callback with fromUser false,
                // so this check stops controller updates from feeding back as seeks.
                if (fromUser) {
                    if (!isAlive()) {
                        return;
                    }

                    // Converts the bar position to a fraction of the track, e.g. progress 250 with
                    // a max of 1000 seeks to 0.25.
                    final float percent = (float) progress / (float) PlayIdeasActivity.this.seekBar.getMax();
                    getMainApplication().getMediaManager().seekToFraction(percent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Hides the speed button when the controller reports that playback speed cannot be
        // changed.
        speedView.setVisibility(MediaPlaybackController.supportsPlaybackSpeed() ? View.VISIBLE : View.GONE);

        speedView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                MediaPlaybackController mediaManager = getMainApplication().getMediaManager();

                // Cycles through the options and wraps at the end, e.g. from index 6 (2x), (6 + 1)
                // % 7 = 0 gives 0.5x.
                int speed = (speedIndex + 1) % speedOptions.length;
                speedIndex = speed;

                float newSpeed = speedOptions[speed].speed;
                mediaManager.setSpeed(newSpeed);

                speedView.setText(speedOptions[speedIndex].label);
                // Saves the choice right away so the next launch restores it through loadSpeed.
                saveSpeed(PlayIdeasActivity.this);
            }
        });

        MediaPlaybackController mediaPlaybackController = getMainApplication().getMediaManager();
        // The index must be restored before the controller speed and the label are set from it.
        loadSpeed(this);
        mediaPlaybackController.setSpeed(speedOptions[speedIndex].speed);

        speedView.setText(speedOptions[speedIndex].label);
        playPauseView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) {
                    return;
                }

                final MediaPlaybackController mediaPlaybackController = getMainApplication().getMediaManager();
                final boolean wasPlaying = mediaPlaybackController.isPlaying();

                if (wasPlaying) {
                    mediaPlaybackController.pause();
                } else {
                    mediaPlaybackController.play();
                }

                // The icon follows the state before the click: if it was playing it is now paused,
                // so it shows the play icon.
                playPauseView.setImageResource(wasPlaying ? R.drawable.media_play : R.drawable.media_pause);
            }
        });

        final String startIdeaId = getIntent().getStringExtra("start_idea");

        // Hands the ideas to the controller as a generic document queue, starting at the idea
        // whose id came in the intent.
        mediaPlaybackController.setQueue(new ArrayList<BVDocument>(ideas), startIdeaId);
        ImageUtils.loadImage(getWatchDogName(), vital.getBookThumbnailUrl(), backgroundImage);
        titleView.setText(vital.getBookTitle());
    }

    @Override
    protected void onDestroy() {
        // Pauses the shared controller and stops the notification service when the screen goes
        // away, so playback does not go on without it.
        super.onDestroy();

        ideas = null;
        vital = null;

        final MainApplication app = getMainApplication();

        if (app != null) {
            app.getMediaManager().pause();
            MultiMediaNotificationService.stopPlayback(this);
        }
    }

    @Override
    public void onTrackChanged(final BVDocument document, final int currentIndex, final int count) {
        if (!isAlive()) {
            return;
        }

        progressLogged = false;
        playPauseView.setImageResource(R.drawable.media_pause);

        currentIdea = (Idea) document;
        // Turns the zero-based index into a one-based label, e.g. currentIndex 0 with count 5
        // gives the idea string followed by " 1/5".
        final String indexText = getString(R.string.idea) + " " + (currentIndex + 1) + "/" + count;

        contentShown = true;
        // The cached analytics context value is cleared before logging, since the subtitle and tag
        // now come from the new idea.
        analyticsContextValue = null;
        Analytics.getInstance().logScreen(getAnalyticsContext());

        ideaIndexView.setText(indexText);
        contentView2.setText(currentIdea.getContentDisplay(contentView2.getContext()), TextView.BufferType.SPANNABLE);

        ideaIndexView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        contentView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged2(final BVDocument idea, final int position, final int duration) {
        if (!isAlive()) {
            return;
        }

        final float percent = (float) position / (float) duration;
        final int progress = (int) (seekBar.getMax() * percent);
        seekBar.setProgress(progress);

        // Logs the audio progress event once the track passes 80%.
        if (percent > .8 && !progressLogged) {
            progressLogged = true;
            Analytics.getInstance().logAudioProgress(getAnalyticsContext());
        }

        final long minPosition = TimeUnit.MILLISECONDS.toMinutes(position);
        // Keeps the seconds left over after whole minutes, e.g. 125000 ms gives 125 - 120 = 5,
        // shown as "02:05".
        final long secPosition = TimeUnit.MILLISECONDS.toSeconds(position) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position));
        final long minDuration = TimeUnit.MILLISECONDS.toMinutes(duration);
        final long secDuration = TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));

        // Minutes are not capped at 59, so 65 minutes shows as "65:00".
        currentTimeView.setText(String.format("%02d:%02d", minPosition, secPosition));
        mediaTimeView.setText(String.format("%02d:%02d", minDuration, secDuration));
    }

    @Override
    public void onPlaybackFinished() {
        if (!isAlive()) {
            return;
        }

        // Puts the bar back at the start and shows the play icon, so the next tap starts playback
        // again.
        seekBar.setProgress(0);
        playPauseView.setImageResource(R.drawable.media_play);
    }

    @Override
    public void onPause() {
        // Stops listening while the screen is hidden and asks the controller to update its
        // notification. onResume reverses both steps.
        super.onPause();

        final MainApplication app = getMainApplication();

        if (app != null) {
            final MediaPlaybackController mediaManager = app.getMediaManager();
            mediaManager.removeListener(this);
            mediaManager.updateNotification();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for callbacks and stops the notification while this screen is visible.
        final MainApplication app = (MainApplication) getApplication();
        final MediaPlaybackController mediaPlaybackController = app.getMediaManager();
        mediaPlaybackController.addListener(this);
        mediaPlaybackController.stopNotification();
    }

    /**
     * Reads the speed index from the "screen_play_ideas" preferences under "speed", defaulting to
     * 2 (1x). saveSpeed writes the same key.
     */
    void loadSpeed(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("screen_play_ideas", MODE_PRIVATE);
        speedIndex = preferences.getInt("speed", 2);
    }

    void saveSpeed(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("screen_play_ideas", MODE_PRIVATE);
        // apply writes the value without blocking the click handler.
        preferences.edit().putInt("speed", speedIndex).apply();
    }

    /**
     * Pairs a playback rate with the label that the speed button shows for it.
     */
    class SpeedOption {
        float speed;
        String label;

        SpeedOption(float speed, String label) {
            this.speed = speed;
            this.label = label;
        }
    }
}
