package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.dialogs.AllBooksImportedDialog;
import app.kindle.importing.ImportKindleFragment;
import app.onboarding.BranchOnboardingFragment;
import app.onboarding.KindleBooksImportFragment;
import app.onboarding.KindleLoginFragment;
import app.onboarding.OnboardingKindleFragment;
import app.onboarding.OnboardingSearchFragment;
import app.welcome.WelcomeFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.common.onboarding.Onboarding;
import com.veldenex.activities.crop.CropActivity;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.activities.main.DeepLinkActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.onboarding.ChooseGoalActivity;
import com.veldenex.activities.tracker.onboarding.LoadingPlanActivity;
import com.veldenex.activities.tracker.onboarding.PlansPaywallActivity;
import com.veldenex.activities.tracker.onboarding.SelectBookActivity;
import com.veldenex.activities.tracker.onboarding.SelectFutureGoalActivity;
import com.veldenex.activities.tracker.onboarding.SelectNotificationActivity;
import com.veldenex.activities.tracker.onboarding.SelectPastGoalActivity;
import com.veldenex.activities.tracker.onboarding.SelectReadingTimeActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.activities.vital_create.ManualVitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.User;
import com.veldenex.views.ViewBooksSearchBar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The onboardings: the reading tracker's (a signed-in user whose goals aren't set goes from the intro through every
 * step to My books) and the highlights one that Welcome starts (find a book, then add its first highlight or import
 * the Kindle library), with the Kindle import link. The book found by the search is entered by hand (with its cover),
 * and, as Amazon's pages don't exist here, the tests play the notebook page through the app's script bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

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

    /** Searches for a book; the list (Dune, Children of Dune) ends with the row to enter it by hand: tap it. */
    private static void searchAndEnterByHand(View screen) {
        EditText search = ((ViewBooksSearchBar) screen.findViewById(R.id.search)).getSearch();
        search.setText("Dune");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = screen.findViewById(R.id.books);
        AppDriver.waitUntil("the search to end", () -> results.getAdapter().getItemCount() == 3);
        results.measure(1000, 1000);
        results.layout(0, 0, 1000, 1000);
        results.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The book (Dune) entered by hand: title, author, and a cover picked from the gallery and cropped. */
    private static void enterBookByHand(ActivityController<?> search) throws IOException {
        ActivityController<ManualVitalActivity> manual = next(search, ManualVitalActivity.class);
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
        handBack(manual, search);
    }

    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class,
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The first stored document under the folder, null if none. */
    private static Map<String, Object> firstDocument(String folder) {
        return DocumentStore.getInstance().paths().stream().filter(path -> path.startsWith(folder)).findFirst()
            .map(DocumentStore.getInstance()::read).orElse(null);
    }

    private static Map<String, Object> userDocument(FirebaseUser user) {
        return DocumentStore.getInstance().read("user/" + user.getUid());
    }

    @Test
    public void newUserSetsGoalsPicksTheBookTheyReadAndReachesMyBooks() throws IOException {
        FirebaseUser user = AppDriver.signIn("new.reader@mail.example", "secret1");
        ActivityController<MainActivity> main = launch();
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
        assertEquals("How many books did you read in the year before " + Calendar.getInstance().get(Calendar.YEAR) + "?",
            text(pastGoal.get(), R.id.goals_title));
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
        assertEquals("When do you usually read?", text(habit.get(), R.id.notification_title));
        assertEquals("During the day", text(habit.get(), R.id.radio2));
        checkAndContinue(habit.get(), R.id.radio2);
        assertEquals(1L, userDocument(user).get("readingHabbit"));

        // B7: the book is searched, then entered by hand
        ActivityController<SelectBookActivity> book = next(habit, SelectBookActivity.class);
        searchAndEnterByHand(book.get().findViewById(android.R.id.content));
        enterBookByHand(book);
        handBack(book, habit);
        Map<String, Object> vital = firstDocument("vital/");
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

    /**
     * Highlights onboarding (B8 start/complete) from Welcome's "just explore": find the book (B1); Kindle holds no
     * books (B3), so add a highlight by hand (B2).
     */
    @Test
    public void explorerFindsTheirBookAndAddsItsFirstHighlight() throws IOException {
        ActivityController<MainActivity> main = launch();
        AppDriver.waitForScreen(main.get(), WelcomeFragment.class).requireView().findViewById(R.id.anonymous).performClick();
        OnboardingSearchFragment search = AppDriver.waitForScreen(main.get(), OnboardingSearchFragment.class);
        assertEquals(Onboarding.Stage.HIGHLIGHTS, Onboarding.getInstance().getStage2(main.get()));

        search.requireView().findViewById(R.id.page1_click).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        searchAndEnterByHand(search.requireView().findViewById(R.id.page2));
        enterBookByHand(main);

        BranchOnboardingFragment branch = AppDriver.waitForScreen(main.get(), BranchOnboardingFragment.class);

        // Importing from Kindle first: the signed-in library is empty, so only adding by hand stays on offer
        branch.requireView().findViewById(R.id.import_highlights).performClick();
        AppDriver.waitForScreen(main.get(), KindleLoginFragment.class).requireView().findViewById(R.id.login).performClick();
        WebView web = main.get().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://read.amazon.com/kp/notebook", null);
        notebookPageCalls(web, "setBooks", "[]");
        branch = AppDriver.waitForScreen(main.get(), BranchOnboardingFragment.class);
        assertFalse(branch.requireView().findViewById(R.id.import_highlights).isShown());
        assertTrue(branch.requireView().findViewById(R.id.info).isShown());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone plays its sounds
        branch.requireView().findViewById(R.id.add_highlight).performClick();
        ActivityController<InputActivity> input = next(main, InputActivity.class);
        input.get().findViewById(R.id.write).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) input.get().findViewById(R.id.content)).setText("Fear is the mind-killer.");
        input.get().findViewById(R.id.save).performClick();
        handBack(input, main);

        AppDriver.waitUntil("the highlight saved", () -> firstDocument("highlights/") != null);
        Map<String, Object> highlight = firstDocument("highlights/");
        assertEquals("Fear is the mind-killer.", highlight.get("content"));
        assertEquals("Dune", DocumentStore.getInstance().read((String) highlight.get("vital")).get("bookTitle"));
        assertNull(Onboarding.getInstance().getStage2(main.get()));
        assertTrue(main.get().getSharedPreferences("onboarding", 0).getBoolean("highlights", false));
    }

    /** B8 skip: the tutorial put off from the search opens Discover, and isn't offered again. */
    @Test
    public void skippedTutorialOpensDiscoverAndIsNotOfferedAgain() {
        ActivityController<MainActivity> main = launch();
        AppDriver.waitForScreen(main.get(), WelcomeFragment.class).requireView().findViewById(R.id.anonymous).performClick();
        OnboardingSearchFragment search = AppDriver.waitForScreen(main.get(), OnboardingSearchFragment.class);
        search.requireView().findViewById(R.id.skip).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
            main.get().getString(R.string.yes_do_it_later)));

        AppDriver.waitForScreen(main.get(), MainFragment.class);
        assertNull(Onboarding.getInstance().getStage2(main.get()));
        assertFalse(Onboarding.getInstance().start(main.get(), Analytics.OnboardingSource.settings));
    }

    /** Calls the app's script bridge as the Kindle notebook page does (its scraping script isn't in the program). */
    private static void notebookPageCalls(WebView web, String method, Object... arguments) {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        try {
            for (Method member : bridge.getClass().getMethods()) {
                if (member.getName().equals(method)) {
                    member.setAccessible(true);
                    member.invoke(bridge, arguments);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static final String KINDLE_BOOK = "{\"id\":\"B0KINDLE1\",\"title\":\"Walden\",\"authors\":[\"Henry Thoreau\"],"
        + "\"image\":\"\",\"book_key\":\"walden\",\"compare_book_keys\":[\"walden\"],\"timestamp\":\"2024-03-02\","
        + "\"highlights\":[{\"id\":\"H1\",\"text\":\"Simplify, simplify.\",\"location\":\"91\"}]}";

    /** B3-B5, B7: the book found has no Kindle match, so the Kindle library is offered; one book imports, then the rest. */
    @Test
    public void explorerImportsTheirKindleHighlights() throws IOException {
        ActivityController<MainActivity> main = launch();
        AppDriver.waitForScreen(main.get(), WelcomeFragment.class).requireView().findViewById(R.id.anonymous).performClick();
        OnboardingSearchFragment search = AppDriver.waitForScreen(main.get(), OnboardingSearchFragment.class);
        search.requireView().findViewById(R.id.page1_click).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        searchAndEnterByHand(search.requireView().findViewById(R.id.page2));
        enterBookByHand(main);
        BranchOnboardingFragment branch = AppDriver.waitForScreen(main.get(), BranchOnboardingFragment.class);
        branch.requireView().findViewById(R.id.import_highlights).performClick();

        // B3: the notebook page asks to sign in to Amazon, then comes back signed in
        KindleLoginFragment login = AppDriver.waitForScreen(main.get(), KindleLoginFragment.class);
        login.requireView().findViewById(R.id.login).performClick();
        WebView web = main.get().findViewById(R.id.web_view);
        assertEquals("https://read.amazon.com/kp/notebook", shadowOf(web).getLastLoadedUrl());
        WebViewClient page = shadowOf(web).getWebViewClient();
        page.shouldOverrideUrlLoading(web, "https://www.amazon.com/ap/signin?openid.return_to=notebook");
        ShadowLooper.idleMainLooper();
        assertTrue("the sign-in page shows", web.isShown());
        page.shouldOverrideUrlLoading(web, "https://read.amazon.com/kp/notebook");
        ShadowLooper.idleMainLooper();
        assertEquals(true, userDocument(FirebaseAuth.getInstance().getCurrentUser()).get("syncedWithKindle"));

        // B4: the library has no match for the book, so it is offered to pick from
        page.onPageStarted(web, "https://read.amazon.com/kp/notebook", null);
        notebookPageCalls(web, "setBooks", "[" + KINDLE_BOOK + "]");
        OnboardingKindleFragment library = AppDriver.waitForScreen(main.get(), OnboardingKindleFragment.class);
        RecyclerView books = library.requireView().findViewById(R.id.books);
        books.measure(1000, 1000);
        books.layout(0, 0, 1000, 1000);
        books.getChildAt(0).performClick();

        // B5: the picked book imports with its highlights, then the whole library in the background
        KindleBooksImportFragment importing = AppDriver.waitForScreen(main.get(), KindleBooksImportFragment.class);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:importBook('B0KINDLE1')", shadowOf(web).getLastLoadedUrl());
        notebookPageCalls(web, "beginParseProgress", 0, KINDLE_BOOK);
        notebookPageCalls(web, "setParseProgress", 0, KINDLE_BOOK);
        AppDriver.waitUntil("the highlight imported", () -> firstDocument("highlights/") != null);
        assertEquals("Simplify, simplify.", firstDocument("highlights/").get("content"));
        assertEquals("Walden", DocumentStore.getInstance().read((String) firstDocument("highlights/").get("vital")).get("bookTitle"));
        assertEquals("javascript:autoImportHighlights()", shadowOf(web).getLastLoadedUrl());

        // B7: the library is done
        notebookPageCalls(web, "postResult", "{}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AllBooksImportedDialog);

        importing.requireView().findViewById(R.id.open).performClick();
        assertTrue(main.get().getSharedPreferences("onboarding", 0).getBoolean("highlights", false));
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // Open: the app follows the link to the imported book's highlights
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        AppDriver.waitUntil("the book to open", () -> shadowOf(reopened).peekNextStartedActivity() != null);
        assertEquals(VitalActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    /** B6: the Kindle import link leads a signed-in reader to the Kindle login, and their first book imports. */
    @Test
    public void kindleImportLinkImportsTheLibrary() {
        FirebaseUser user = FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@mail.example", "secret1")
            .getResult().getUser();
        AppDriver.storeUserWithGoals(user);
        AppDriver.signIn("reader@mail.example", "secret1");
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/discover/kindle_import"))).setup().get();
        AppDriver.waitUntil("the link to resolve", () -> shadowOf(link).peekNextStartedActivity() != null);
        MainActivity main = AppDriver.launch(shadowOf(link).getNextStartedActivity());

        ImportKindleFragment login = AppDriver.waitForScreen(main, ImportKindleFragment.class);
        login.requireView().findViewById(R.id.login).performClick();
        WebView web = main.findViewById(R.id.web_view);
        WebViewClient page = shadowOf(web).getWebViewClient();
        page.shouldOverrideUrlLoading(web, "https://www.amazon.com/ap/signin?openid.return_to=notebook");
        page.shouldOverrideUrlLoading(web, "https://read.amazon.com/kp/notebook");
        page.onPageStarted(web, "https://read.amazon.com/kp/notebook", null);
        ShadowLooper.idleMainLooper();
        assertEquals(true, userDocument(user).get("syncedWithKindle"));

        notebookPageCalls(web, "setBooks", "[" + KINDLE_BOOK + "]");
        AppDriver.waitForScreen(main, KindleBooksImportFragment.class);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:importBook('B0KINDLE1')", shadowOf(web).getLastLoadedUrl());
    }
}
