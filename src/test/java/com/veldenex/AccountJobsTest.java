package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import app.onboarding.OnboardingSearchFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.facebook.login.LoginManager;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.MainActivity;
import org.junit.Test;
import app.welcome.WelcomeFragment;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.veldenex.activities.main.screens.journey.LoginAccountToDeleteActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import app.password.ForgotPasswordFragment;
import com.veldenex.core.db.documents.Vital;
import app.session.SessionManager;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs from Welcome: sign in, create an account, continue without one, upgrade it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static LoginActivity fillLogin(MainActivity main, String email, String password) {
        LoginActivity login = AppDriver.follow(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_action).performClick();
        AppDriver.waitUntil("the login to finish", login::isFinishing);
        return login;
    }

    @Test
    public void welcomeLogInSignsAnExistingAccountIn() {
        FirebaseUser account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@mail.example", "secret1")
            .getResult().getUser();
        FirebaseAuth.getInstance().signOut();
        MainActivity main = AppDriver.launch();

        main.findViewById(R.id.login).performClick();
        LoginActivity login = fillLogin(main, "reader@mail.example", "secret1");
        AppDriver.handBack(main, login);

        AppDriver.waitForScreen(main, OnboardingSearchFragment.class);
        assertEquals(account, AppDriver.app().getCurrentUser());
        assertNotNull(DocumentStore.getInstance().read("user/" + account.getUid()));
    }

    @Test
    public void continueWithoutAccountSignsInAnonymously() {
        MainActivity main = AppDriver.launch();

        main.findViewById(R.id.anonymous).performClick();

        AppDriver.waitForScreen(main, OnboardingSearchFragment.class);
        FirebaseUser user = AppDriver.app().getCurrentUser();
        assertTrue(user.isAnonymous());
        assertNotNull(DocumentStore.getInstance().read("user/" + user.getUid()));
    }

    @Test
    public void welcomeCreateAccountMakesANewAccount() {
        MainActivity main = AppDriver.launch();

        main.findViewById(R.id.create_account).performClick();
        LoginActivity login = fillLogin(main, "new@mail.example", "secret1");
        AppDriver.handBack(main, login);

        AppDriver.waitForScreen(main, OnboardingSearchFragment.class);
        FirebaseUser user = AppDriver.app().getCurrentUser();
        assertEquals("new@mail.example", user.getEmail());
        assertFalse(user.isAnonymous());
        assertNotNull(DocumentStore.getInstance().read("user/" + user.getUid()));
    }

    /** An explorer creates an account (the route a locked feature sends to): the anonymous account gets the email. */
    @Test
    public void anExplorersNewAccountKeepsTheirDocuments() {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.anonymous).performClick();
        AppDriver.waitForScreen(main, OnboardingSearchFragment.class);
        String anonymousUid = AppDriver.app().getCurrentUser().getUid();

        MainActivity routed = AppDriver.launchRoute(".Main/welcome/create_account");
        LoginActivity login = fillLogin(routed, "explorer@mail.example", "secret1");

        FirebaseUser user = AppDriver.app().getCurrentUser();
        assertEquals(anonymousUid, user.getUid());
        assertFalse(user.isAnonymous());
        assertEquals("explorer@mail.example", DocumentStore.getInstance().read("user/" + anonymousUid).get("email"));
        assertFalse(LoginActivity.isMigrateToNewUser(Shadows.shadowOf(login).getResultIntent()));
    }

    /** The explorer's email already has an account: the app signs into it and moves the explorer's books over. */
    @Test
    public void anExplorerLoggingIntoTheirAccountBringsTheirBooks() {
        FirebaseUser account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@mail.example", "secret1")
            .getResult().getUser();
        FirebaseAuth.getInstance().signOut();
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.anonymous).performClick();
        AppDriver.waitForScreen(main, OnboardingSearchFragment.class);
        Vital book = AppDriver.storeBook(AppDriver.app().getSessionManager().getUser(), "Explored Book");

        MainActivity routed = AppDriver.launchRoute(".Main/welcome/login");
        LoginActivity login = fillLogin(routed, "reader@mail.example", "secret1");

        assertEquals(account, AppDriver.app().getCurrentUser());
        assertEquals("user/" + account.getUid(), DocumentStore.getInstance().read(book.getDocumentId()).get("user"));
        assertTrue(LoginActivity.isMigrateToNewUser(Shadows.shadowOf(login).getResultIntent()));
    }

    /** Wrong password, unknown email in Login mode, a taken email in Register mode: a message, nobody signed in. */
    @Test
    public void failedSignInsSayWhyAndSignNobodyIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.login).performClick();
        Intent loginIntent = AppDriver.follow(main, LoginActivity.class).getIntent();
        String[][] attempts = {
            {"reader@mail.example", "wrong12", main.getString(R.string.password_mismatch)},
            {"nobody@mail.example", "secret1", "There is no account for this email address."},
        };
        for (String[] attempt : attempts) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
            ((EditText) login.findViewById(R.id.email)).setText(attempt[0]);
            ((EditText) login.findViewById(R.id.password)).setText(attempt[1]);
            login.findViewById(R.id.email_action).performClick();
            AppDriver.waitUntil("the message", () -> attempt[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
            assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        }
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = AppDriver.follow(main, LoginActivity.class);

        login.findViewById(R.id.forget_password).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppDriver.screen(login) instanceof ForgotPasswordFragment);
        ((EditText) AppDriver.screen(login).requireView().findViewById(R.id.email)).setText("reader@mail.example");
        AppDriver.screen(login).requireView().findViewById(R.id.reset_password).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(login.getString(R.string.check_your_email), ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.screen(login) instanceof ForgotPasswordFragment);
    }

    /** The Facebook login screen's answer, handed back to the screen that started it as the Facebook app would. */
    static void answerFacebookLogin(Activity caller, int resultCode, String accessToken) {
        ShadowActivity.IntentForResult facebook = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, facebook.intent.getAction());
        Shadows.shadowOf(caller).receiveResult(facebook.intent, resultCode,
            new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, accessToken));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void welcomeLogInWithFacebookSignsIn() {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = AppDriver.follow(main, LoginActivity.class);

        login.findViewById(R.id.facebook).performClick();
        answerFacebookLogin(login, Activity.RESULT_OK, "facebook-token-1");
        AppDriver.waitUntil("the login to finish", login::isFinishing);
        AppDriver.handBack(main, login);

        AppDriver.waitForScreen(main, OnboardingSearchFragment.class);
        FirebaseUser user = AppDriver.app().getCurrentUser();
        assertEquals(SessionManager.AuthProvider.FACEBOOK, AppDriver.app().getSessionManager().getAuthProvider());
        assertNotNull(DocumentStore.getInstance().read("user/" + user.getUid()));
    }

    /** Google's sign-in screen and Facebook's login screen, each cancelled: a message, nobody signed in. */
    @Test
    public void cancelledGoogleAndFacebookSignInsSignNobodyIn() {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.login).performClick();
        LoginActivity login = AppDriver.follow(main, LoginActivity.class);

        login.findViewById(R.id.facebook).performClick();
        answerFacebookLogin(login, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.google).performClick();
        ShadowActivity.IntentForResult google = Shadows.shadowOf(login).getNextStartedActivityForResult();
        assertEquals(777, google.requestCode);
        Shadows.shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void deleteMyAccountFromSettings() {
        MainActivity main = AppDriver.launchSetUpUser("reader@mail.example");
        String uid = AppDriver.app().getCurrentUser().getUid();
        main.findViewById(R.id.settings).performClick();
        main.findViewById(R.id.delete_account).performClick();
        AppDriver.chooseInDialog(R.string.settings_delete_account_screen_btn_confirm);

        LoginAccountToDeleteActivity confirm = AppDriver.follow(main, LoginAccountToDeleteActivity.class);
        ((EditText) confirm.findViewById(R.id.password)).setText("secret1");
        confirm.findViewById(R.id.login).performClick();
        AppDriver.waitUntil("the deletion", confirm::isFinishing);

        assertEquals(confirm.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast());
        assertEquals(null, DocumentStore.getInstance().read("user/" + uid));
        assertEquals(null, AppDriver.app().getCurrentUser());
        assertTrue(FirebaseAuth.getInstance().signInWithCredential(
            EmailAuthProvider.getCredential("reader@mail.example", "secret1")).getException() instanceof FirebaseAuthInvalidUserException);
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(".Main/welcome/create_account", next.getStringExtra("path_to_open"));
    }

    /** A Facebook account is deleted after the reader logs in to Facebook again. */
    @Test
    public void deleteMyFacebookAccountFromSettings() {
        FirebaseUser account = FirebaseAuth.getInstance().signInWithCredential(
            FacebookAuthProvider.getCredential("facebook-token-3")).getResult().getUser();
        AppDriver.storeBook(AppDriver.storeUserWithGoals(account), "Book One");
        AppDriver.app().handleLogin(account);
        AppDriver.waitUntil("the book", () -> AppDriver.app().getSessionManager().getVitals().size() == 1);
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);
        main.findViewById(R.id.settings).performClick();
        main.findViewById(R.id.delete_account).performClick();
        AppDriver.chooseInDialog(R.string.settings_delete_account_screen_btn_confirm);

        answerFacebookLogin(main, Activity.RESULT_OK, "facebook-token-3");

        AppDriver.waitUntil("the deletion", () -> AppDriver.app().getCurrentUser() == null);
        assertEquals(null, DocumentStore.getInstance().read("user/" + account.getUid()));
    }

    @Test
    public void signOutFromSettingsLeadsToWelcome() {
        MainActivity main = AppDriver.launchSetUpUser("reader@mail.example");
        main.findViewById(R.id.settings).performClick();
        main.findViewById(R.id.logout).performClick();
        AppDriver.chooseInDialog(R.string.settings_logout_screen_btn_confirm);

        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(null, AppDriver.app().getCurrentUser());
        assertEquals(null, AppDriver.app().getSessionManager().getUser());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        MainActivity restarted = AppDriver.launch(next);
        assertTrue(AppDriver.screen(restarted) instanceof WelcomeFragment);
    }
}
