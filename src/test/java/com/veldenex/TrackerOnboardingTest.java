package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.crop.CropActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.onboarding.ChooseGoalActivity;
import com.veldenex.activities.tracker.onboarding.LoadingPlanActivity;
import com.veldenex.activities.tracker.onboarding.PlansPaywallActivity;
import com.veldenex.activities.tracker.onboarding.SelectBookActivity;
import com.veldenex.activities.tracker.onboarding.SelectFutureGoalActivity;
import com.veldenex.activities.tracker.onboarding.SelectNotificationActivity;
import com.veldenex.activities.tracker.onboarding.SelectPastGoalActivity;
import com.veldenex.activities.tracker.onboarding.SelectReadingTimeActivity;
import com.veldenex.activities.vital_create.ManualVitalActivity;
import com.veldenex.core.db.documents.User;
import com.veldenex.views.ViewBooksSearchBar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import javax.imageio.ImageIO;
import main.ui.MainFragment;
import onboarding.IntroFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reading-tracker onboarding (B1-B7): a signed-in user whose goals aren't set goes from the intro through every
 * step, each written to the user's document, picks the book they are reading, and lands on My books with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerOnboardingTest {

    /** The screen the current one started, opened as Android opens it; the current one goes to the back. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> screen) {
        Intent started = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("nothing started after " + from.get(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        from.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The finished screen's result goes to the one that started it, which comes back to the front. */
    private static void handBack(ActivityController<?> child, ActivityController<?> parent) {
        Activity finished = child.get();
        AppDriver.waitUntil(finished + " to finish", finished::isFinishing);
        parent.restart();
        shadowOf(parent.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
            shadowOf(finished).getResultIntent());
        parent.resume();
        ShadowLooper.idleMainLooper();
    }

    private static void checkAndContinue(Activity activity, int radio) {
        ((RadioButton) activity.findViewById(radio)).performClick();
        activity.findViewById(R.id.start_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the clickable view that holds the text (a dialog's option row). */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            for (View view = root; view != null; view = (View) view.getParent()) {
                if (view.hasOnClickListeners()) {
                    return view.performClick();
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A picture in the phone's storage, as a gallery hands it out. */
    private static Uri picture() throws IOException {
        File file = new File(AppDriver.app().getCacheDir(), "cover.png");
        ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    private static Map<String, Object> userDocument(FirebaseUser user) {
        return DocumentStore.getInstance().read("user/" + user.getUid());
    }

    @Test
    public void newUserSetsGoalsPicksTheBookTheyReadAndReachesMyBooks() throws IOException {
        FirebaseUser user = AppDriver.signIn("new.reader@mail.example", "secret1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        IntroFragment intro = AppDriver.waitForScreen(main.get(), IntroFragment.class);
        intro.requireView().findViewById(R.id.start_button).performClick();

        // B1: the goal motives come shuffled; the one picked is saved by its number, not its place
        ActivityController<ChooseGoalActivity> chooseGoal = next(main, ChooseGoalActivity.class);
        String organize = chooseGoal.get().getString(R.string.onboarding_organize_books);
        int[] radios = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
        for (int radio : radios) {
            if (text(chooseGoal.get(), radio).equals(organize)) {
                checkAndContinue(chooseGoal.get(), radio);
            }
        }
        assertEquals(2L, userDocument(user).get("onboardingGoal"));

        // B2: books read last year, typed into the box
        ActivityController<SelectPastGoalActivity> pastGoal = next(chooseGoal, SelectPastGoalActivity.class);
        ((EditText) pastGoal.get().findViewById(R.id.editBox)).setText("8");
        pastGoal.get().findViewById(R.id.start_button).performClick();
        assertEquals(8L, userDocument(user).get("previousBooksPerYear"));

        // B3: this year's goal offers half as much again, with the daily minutes it takes
        ActivityController<SelectFutureGoalActivity> futureGoal = next(pastGoal, SelectFutureGoalActivity.class);
        assertEquals("12", text(futureGoal.get(), R.id.editBox));
        assertTrue(text(futureGoal.get(), R.id.minutes_goal).contains("15 minutes"));
        futureGoal.get().findViewById(R.id.start_button).performClick();
        assertEquals(12L, userDocument(user).get("booksPerYear"));
        assertEquals(User.calculateMinuteGoal(12), userDocument(user).get("minutesPerDay"));

        // B4: daily reading time; the store answers with its (empty) offerings, so the plan follows
        ActivityController<SelectReadingTimeActivity> readingTime = next(futureGoal, SelectReadingTimeActivity.class);
        checkAndContinue(readingTime.get(), R.id.radio3);
        assertEquals(2L, userDocument(user).get("dailyReadingTime"));

        // B5: the plan sums up the answers; the trial paywall has nothing to sell, and closing it goes on
        ActivityController<LoadingPlanActivity> plan = next(readingTime, LoadingPlanActivity.class);
        assertTrue(text(plan.get(), R.id.feature_1).contains("8"));
        assertTrue(text(plan.get(), R.id.feature_3).contains("12"));
        plan.get().findViewById(R.id.start_button).performClick();
        ActivityController<PlansPaywallActivity> paywall = next(plan, PlansPaywallActivity.class);
        paywall.get().findViewById(R.id.subscribe_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse("nothing was bought", paywall.get().isFinishing());
        paywall.get().findViewById(R.id.maybe_later_button).performClick();
        handBack(paywall, plan);

        // B6: reading habit
        ActivityController<SelectNotificationActivity> habit = next(plan, SelectNotificationActivity.class);
        checkAndContinue(habit.get(), R.id.radio2);
        assertEquals(1L, userDocument(user).get("readingHabbit"));

        // B7: the book search can't reach its host, so the list offers only to enter the book by hand
        ActivityController<SelectBookActivity> book = next(habit, SelectBookActivity.class);
        EditText search = ((ViewBooksSearchBar) book.get().findViewById(R.id.search)).getSearch();
        search.setText("Dune");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = book.get().findViewById(R.id.books);
        AppDriver.waitUntil("the search to end", () -> results.getAdapter().getItemCount() == 1);
        results.measure(1000, 1000);
        results.layout(0, 0, 1000, 1000);
        results.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        ActivityController<ManualVitalActivity> manual = next(book, ManualVitalActivity.class);
        ((EditText) manual.get().findViewById(R.id.title)).setText("Dune");
        ((EditText) manual.get().findViewById(R.id.author1)).setText("Frank Herbert");
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        manual.get().findViewById(R.id.book_thumbnail).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
            manual.get().getString(R.string.image_picker_gallery_btn)));
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(manual.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(manual.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        ShadowLooper.idleMainLooper();
        ActivityController<CropActivity> crop = next(manual, CropActivity.class);
        AppDriver.waitUntil("the picture to load", () -> !crop.get().findViewById(R.id.working).isShown());
        crop.get().findViewById(R.id.done).performClick();
        handBack(crop, manual);
        AppDriver.waitUntil("the cover", () -> !manual.get().findViewById(R.id.book_thumbnail_empty).isShown());
        manual.get().findViewById(R.id.save).performClick();
        handBack(manual, book);
        handBack(book, habit);
        String vitalPath = DocumentStore.getInstance().paths().stream().filter(p -> p.startsWith("vital/"))
            .findFirst().orElseThrow(AssertionError::new);
        Map<String, Object> vital = DocumentStore.getInstance().read(vitalPath);
        assertEquals("Dune", vital.get("bookTitle"));
        assertEquals("reading", vital.get("status"));

        // The picked book goes back up the chain; the intro then opens My books, which shows it
        handBack(habit, plan);
        handBack(plan, readingTime);
        handBack(readingTime, futureGoal);
        handBack(futureGoal, pastGoal);
        handBack(pastGoal, chooseGoal);
        handBack(chooseGoal, main);
        AppDriver.waitForScreen(main.get(), MainFragment.class);
        AppDriver.waitUntil("the book on the reading shelf", () -> main.get().findViewById(R.id.readinglist) != null
            && main.get().findViewById(R.id.readinglist).findViewById(R.id.title) != null);
        TextView title = main.get().findViewById(R.id.readinglist).findViewById(R.id.title);
        assertEquals("Dune", title.getText().toString());
    }
}
