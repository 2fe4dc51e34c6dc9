package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import app.splash.SplashFragment;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The steps that every drive from the start shares: launch the app as a phone does, let the splash route, sign a
 * user in, seed the documents a job reads. Work that the app hands to background threads (the messaging token the
 * session waits for, doAsync) runs on real time, so waits idle the main looper until a condition holds.
 */
public final class AppDriver {

    /** The controllers of the activities the driver started, to move them through their lifecycle. */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private AppDriver() {
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due tasks, lets background threads post theirs, until the condition holds (10 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The fragment an activity shows in its screen container (BaseActivity.showScreen). */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    /** Waits until the activity shows a screen of that class, and returns it. */
    public static <T extends Fragment> T waitForScreen(FragmentActivity activity, Class<T> screenClass) {
        waitUntil(screenClass.getSimpleName() + " (shown: " + screen(activity) + ")",
            () -> screenClass.isInstance(screen(activity)));
        return screenClass.cast(screen(activity));
    }

    /** Builds the activity from its intent and takes it through create, start and resume, as the phone shows it. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * The finished activity's result goes back to the caller that started it, which comes to the front as on a
     * phone: it was in the background (stop), then restart, onActivityResult, resume.
     */
    public static void handBack(Activity caller, Activity finished) {
        assertTrue(finished + " has not finished", finished.isFinishing());
        ActivityController<?> callerController = CONTROLLERS.get(caller);
        if (callerController != null) {
            if (((FragmentActivity) caller).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                callerController.pause().stop();
            }
            callerController.restart();
        }
        ShadowActivity result = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        if (callerController != null) {
            callerController.resume();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher activity and idles until the splash has routed to the next screen. */
    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts MainActivity with the given intent (a route from createIntent, a push...) and idles through the splash. */
    public static MainActivity launch(Intent intent) {
        intent.setClass(app(), MainActivity.class);
        MainActivity activity = start(MainActivity.class, intent);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        waitUntil("the splash to route", () -> screen(activity) != null && !(screen(activity) instanceof SplashFragment));
        return activity;
    }

    /** Starts MainActivity on an in-app route (MainActivity.createIntent, as links, pushes and prompts do). */
    public static MainActivity launchRoute(String path) {
        return launch(MainActivity.createIntent(app(), path, 0));
    }

    /**
     * An email account in the Auth stand-in (made on first use), signed in and kept, as a phone keeps it between
     * starts; MainApplication takes it up as its onCreate does with a kept sign-in (handleLogin), and the session
     * loads its documents. Launch afterwards, as the user opens the app.
     */
    public static FirebaseUser signIn(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.signInWithCredential(EmailAuthProvider.getCredential(email, password)).getException() != null) {
            auth.createUserWithEmailAndPassword(email, password);
        }
        FirebaseUser user = auth.getCurrentUser();
        app().handleLogin(user);
        waitUntil("the session to be ready", () -> app().getSessionManager().getUser() != null);
        return user;
    }

    /** Stores a document in the Firestore stand-in under its id, as the app's write jobs do. */
    public static void store(BVDocument document) {
        DocumentStore.getInstance().write(document.getDocumentId(), DocumentStore.toFields(document), false);
    }

    /** The user document with the goals set up (books a year, minutes a day), stored; no book yet. */
    public static User storeUserWithGoals(FirebaseUser firebaseUser) {
        User user = new User(firebaseUser.getUid(), null);
        user.setBooksPerYear(12);
        user.setMinutesPerDay(20);
        store(user);
        return user;
    }

    /** A book (vital) of the user, stored. */
    public static Vital storeBook(User user, String title) {
        Vital vital = new Vital(user.getDocumentId(), new ArrayList<>(Collections.singletonList(title.toLowerCase())),
            null, title, new ArrayList<>(Collections.singletonList("An Author")), false);
        vital.setDocumentId("vital/" + vital.getDocumentDbId());
        store(vital);
        return vital;
    }

    /** Another reader ("user/otherReader") and their book, public or private, stored. */
    public static Vital storeOtherReadersBook(String title, boolean isPublic) {
        User other = new User("otherReader", null);
        store(other);
        Vital vital = storeBook(other, title);
        vital.setIsPublic(isPublic);
        store(vital);
        return vital;
    }

    /**
     * A returning user whose goal setup is done and who has a book ("Book One"): signed in, documents seeded; then the
     * launcher is opened and the splash leads to the main screen.
     */
    public static MainActivity launchSetUpUser(String email) {
        setUpUser(email);
        MainActivity activity = launch();
        waitForScreen(activity, main.ui.MainFragment.class);
        return activity;
    }

    /** A returning user whose goal setup is done, with one book ("Book One"), signed in and kept; no screen open yet. */
    public static User setUpUser(String email) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser();
        User user = storeUserWithGoals(firebaseUser);
        storeBook(user, "Book One");
        signIn(email, "secret1");
        waitUntil("the book in the session", () -> app().getSessionManager().getVitals().size() == 1);
        return app().getSessionManager().getUser();
    }

    /** Waits until the activity starts a screen of that class (skipping others it started), and opens it (start()). */
    public static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screenClass) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(from);
        Intent[] started = new Intent[1];
        waitUntil(screenClass.getSimpleName() + " to start", () -> {
            for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity()) {
                if (next.getComponent() != null && screenClass.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return start(screenClass, started[0]);
    }

    /** The shown view whose text is that string, searched from root down; null if none. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the option with that text in the dialog shown last (CenteredDialog, BottomDialog...). */
    public static void chooseInDialog(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        String text = dialog.getContext().getString(textId);
        View option = findText(dialog.getWindow().getDecorView(), text);
        assertTrue("no option '" + text + "' in the dialog", option != null);
        option.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger tap on a list row (rows read taps through a gesture detector), held until it counts as a single tap. */
    public static void tap(View row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Taps the row that holds the option with that text in the dialog shown last (a BottomDialog's rows). */
    public static void chooseRowInDialog(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        View option = findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textId));
        assertTrue("no option " + textId + " in the dialog", option != null);
        while (!option.hasOnClickListeners()) {
            option = (View) option.getParent();
        }
        option.performClick();
        ShadowLooper.idleMainLooper();
    }
}
