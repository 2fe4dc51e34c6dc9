package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import app.dialogs.CenteredDialog;
import app.dialogs.RateDialog;
import app.dialogs.RequestLoginDialog;
import app.welcome.WelcomeFragment;
import com.veldenex.activities.login.LoginActivity;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.main.DeepLinkActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.quotes.QuotesActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.activities.tracker.onboarding.ChooseGoalActivity;
import com.veldenex.activities.tracker.onboarding.SelectPastGoalActivity;
import main.ui.MainFragment;
import onboarding.IntroFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start-up prompts: the goal intro, the guest's login request, the forced update, the connection banner, rating. */
@RunWith(RobolectricTestRunner.class)
public class PromptJobsTest {

    @After
    public void unpublishTemplate() {
        System.clearProperty("remoteconfig.template");
    }

    /** Publishes a Remote Config template for the run, as the console would: version 2.0 (above the manifest's 1.0). */
    private static void publishTemplate(boolean forceUpdate) throws IOException {
        File template = File.createTempFile("remoteconfig", ".json");
        template.deleteOnExit();
        Files.write(template.toPath(), ("{\"android_version\": \"2.0\", \"android_force_update\": " + forceUpdate
            + ", \"android_update_message\": \"Version 2.0 is out: please update.\","
            + " \"paywall_block_countries\": \"[\\\"DE\\\"]\"}").getBytes("UTF-8"));
        System.setProperty("remoteconfig.template", template.getPath());
    }

    /** A reader without goals is sent to the intro; its Start opens the goal chooser, and the chosen goals lead on to the main screen. */
    @Test
    public void theGoalIntroStartsTheGoalChooserAndThenTheMainScreen() {
        String uid = AppDriver.signIn("new@mail.example", "secret1").getUid();
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, IntroFragment.class);

        main.findViewById(R.id.start_button).performClick();
        ChooseGoalActivity chooser = AppDriver.follow(main, ChooseGoalActivity.class);
        AppDriver.findText(chooser.getWindow().getDecorView(), chooser.getString(R.string.onboarding_save_notes)).performClick();
        chooser.findViewById(R.id.start_button).performClick();
        AppDriver.waitUntil("the goal saved",
            () -> Long.valueOf(3).equals(DocumentStore.getInstance().read("user/" + uid).get("onboardingGoal")));

        // The rest of the chain (past and future goals, reading time, the first book) hands its OK back here.
        Intent pastGoal = Shadows.shadowOf(chooser).getNextStartedActivity();
        assertEquals(SelectPastGoalActivity.class.getName(), pastGoal.getComponent().getClassName());
        Shadows.shadowOf(chooser).receiveResult(pastGoal, Activity.RESULT_OK, new Intent());
        AppDriver.handBack(main, chooser);

        AppDriver.waitForScreen(main, MainFragment.class);
    }

    /** Nobody signed in, a route opens My books: the guest is asked to log in, and Login leads to the login screen. */
    @Test
    public void aGuestOnMyBooksIsAskedToLogIn() {
        MainActivity main = AppDriver.launchRoute(".Main/main/page_my_books");
        AppDriver.waitForScreen(main, MainFragment.class);

        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request instanceof RequestLoginDialog && request.isShowing());
        request.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();

        AppDriver.waitForScreen(main, WelcomeFragment.class);
        AppDriver.follow(main, LoginActivity.class);
    }

    /** A forced update published in Remote Config: the first screen prompts with its message, and its option opens the store page. */
    @Test
    public void aForcedUpdateSendsTheReaderToTheStore() throws IOException {
        publishTemplate(true);
        MainActivity main = AppDriver.launch();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CenteredDialog && prompt.isShowing());
        assertNotNull(AppDriver.findText(prompt.getWindow().getDecorView(), "Version 2.0 is out: please update."));
        AppDriver.chooseInDialog(R.string.go_to_store);

        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    /** The same newer version published without force: the app takes it, and no prompt shows. */
    @Test
    public void anUnforcedUpdateShowsNoPrompt() throws IOException {
        publishTemplate(false);
        AppDriver.launch();

        assertEquals("2.0", AppDriver.app().getConfigManager().getAndroidVersion());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof CenteredDialog && shown.isShowing());
        }
    }

    /** Losing the connection shows "no internet" for three seconds; getting it back shows "internet". */
    @Test
    public void theConnectionBannerFollowsTheNetwork() {
        MainActivity main = AppDriver.launch();
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        TextView banner = main.findViewById(R.id.connectivity_info);

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.no_internet), banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, banner.getVisibility());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.internet), banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** Settings' Rate opens the rating dialog; its button hands over to the store's review sheet and closes. */
    @Test
    public void rateTheAppFromSettings() {
        MainActivity main = AppDriver.launchSetUpUser("reader@mail.example");
        main.findViewById(R.id.settings).performClick();
        main.findViewById(R.id.rate).performClick();
        ShadowLooper.idleMainLooper();

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.action).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rate.isShowing());
    }

    /** A reader asked for a rating saves another reader's shared quote to their books: the rating prompt shows, once. */
    @Test
    public void savingASharedQuotePromptsForARating() {
        AppDriver.launchSetUpUser("reader@mail.example");
        User me = AppDriver.app().getSessionManager().getUser();
        me.setShowRating(true);
        AppDriver.store(me);
        Vital book = AppDriver.storeOtherReadersBook("Shared Book", true);
        Quote quote = new Quote("quote/q1", book.getUser(), book.getDocumentId());
        quote.setContent("Words to live by");
        quote.setIsPublic(true);
        AppDriver.store(quote);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/discover/user/otherReader/quote/words/q1"));
        DeepLinkActivity link = AppDriver.start(DeepLinkActivity.class, view);
        AppDriver.waitUntil("the link to resolve", link::isFinishing);
        MainActivity main = AppDriver.launch(Shadows.shadowOf(link).getNextStartedActivity());
        Intent quoteScreen = Shadows.shadowOf(main).getNextStartedActivity();
        AppDriver.start(VitalActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        QuotesActivity quotes = AppDriver.start(QuotesActivity.class, quoteScreen);

        quotes.findViewById(R.id.copy).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog && ShadowDialog.getLatestDialog().isShowing());
        String myUser = me.getDocumentId();
        assertTrue(DocumentStore.getInstance().paths().stream().anyMatch(path -> path.startsWith("quote/")
            && !path.equals("quote/q1") && myUser.equals(DocumentStore.getInstance().read(path).get("user"))));
        ShadowDialog.getLatestDialog().dismiss();
        quotes.showProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
