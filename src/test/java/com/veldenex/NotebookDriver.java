package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.google.firebase.firestore.DocumentStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Steps the notebook, capture and Remember drives share, beside AppDriver. */
final class NotebookDriver {

    private NotebookDriver() {
    }

    /** Robolectric decodes no media: sounds the screens play (the shutter) are known to its player as short ones. */
    static void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Waits until the caller has started an activity of that class (the last one started), and takes its intent. */
    static Intent started(Activity caller, Class<? extends Activity> activityClass) {
        AppDriver.waitUntil(activityClass.getSimpleName() + " started", () -> {
            Intent next = Shadows.shadowOf(caller).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                && activityClass.getName().equals(next.getComponent().getClassName());
        });
        return Shadows.shadowOf(caller).getNextStartedActivity();
    }

    /** Waits until the caller has started an activity of that class, then builds it up. */
    static <T extends Activity> T follow(Activity caller, Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass, started(caller, activityClass)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands the result that a finished activity set back to the caller that started it (onActivityResult). */
    static void handBack(Activity caller, Activity finished) {
        assertTrue(finished + " has not finished", finished.isFinishing());
        ShadowActivity result = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The stored documents whose path starts with the prefix ("idea/", "user/<id>/alarm/"...), as fields. */
    static List<Map<String, Object>> stored(String prefix) {
        DocumentStore store = DocumentStore.getInstance();
        List<Map<String, Object>> found = new ArrayList<>();
        for (String path : store.paths()) {
            if (path.startsWith(prefix)) {
                found.add(store.read(path));
            }
        }
        return found;
    }

    /** Waits until exactly one document is stored under the prefix, and returns its fields. */
    static Map<String, Object> storedOne(String prefix) {
        AppDriver.waitUntil("one document under " + prefix, () -> stored(prefix).size() == 1);
        return stored(prefix).get(0);
    }

    static void assertField(Object expected, Map<String, Object> document, String field) {
        assertEquals(field + " of " + document, expected, document.get(field));
    }
}
