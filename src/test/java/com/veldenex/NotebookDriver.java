package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentStore;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Vital;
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

    /** A finger's single tap on the view (rows that read taps through a gesture detector); confirmed after idling. */
    static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the book's notebook on that page through the app's link, and waits until its list holds count rows. */
    static VitalActivity openNotebook(Vital book, String page, int listId, int count) {
        MainActivity main = AppDriver.launch(MainActivity.createIntent(AppDriver.app(),
            ".Main/main.Vital/" + book.getDocumentDbId() + "/" + page, 0));
        VitalActivity notebook = follow(main, VitalActivity.class);
        RecyclerView list = notebook.findViewById(listId);
        AppDriver.waitUntil(page + " listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
            && (count == 0 || list.findViewHolderForAdapterPosition(0) != null));
        return notebook;
    }
}
