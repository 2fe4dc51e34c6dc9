package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import app.session.SessionManager;
import com.underline.booktracker.R;
import com.veldenex.activities.crop.CropActivity;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.user_edit_profile.UserEditProfileActivity;
import com.veldenex.core.db.documents.User;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** An email user named Ada, set up, on the Settings tab. */
    static MainActivity openSettings(String email, boolean syncedWithKindle) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser();
        User user = AppDriver.storeUserWithGoals(firebaseUser);
        user.setDisplayName("Ada Reader");
        user.setSyncedWithKindle(syncedWithKindle);
        AppDriver.store(user);
        AppDriver.storeBook(user, "Book One");
        AppDriver.signIn(email, "secret1");
        AppDriver.waitUntil("the book", () -> AppDriver.app().getSessionManager().getVitals().size() == 1);
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);
        MainScreenTest.showPage(main, R.id.settings, 3);
        AppDriver.waitUntil("the profile", () -> "Ada Reader".contentEquals(((TextView) main.findViewById(R.id.user_name)).getText()));
        return main;
    }

    static Map<String, Object> storedUser() {
        return DocumentStore.getInstance().read(AppDriver.app().getSessionManager().getUser().getDocumentId());
    }

    static Intent started(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue("an activity started", intent != null);
        return intent;
    }

    /** The profile: name, membership FREE (no subscription offered by the unpaid store), buttons for an email account, Kindle not synced. */
    @Test
    public void settingsShowTheProfileForAnEmailAccount() {
        MainActivity main = openSettings("show@mail.example", false);
        TextView membership = main.findViewById(R.id.membership_type);
        AppDriver.waitUntil("the membership", () -> "FREE".contentEquals(membership.getText()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_password).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.kindle_logout).getVisibility());
        assertEquals(main.getString(R.string.sync_with_kindle), ((TextView) main.findViewById(R.id.kindle_action)).getText().toString());
        AppDriver.waitUntil("the subscription group hidden", () -> main.findViewById(R.id.subscription_group).getVisibility() == View.GONE);
    }

    /** Profile photo: from the gallery through the crop screen; the user document takes it; then deleted again. */
    @Test
    public void profilePhotoIsSetFromTheGalleryAndDeleted() throws Exception {
        MainActivity main = openSettings("photo@mail.example", false);
        Shadows.shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.user_image).performClick();
        AppDriver.chooseRowInDialog(R.string.image_picker_gallery_btn);
        Intent gallery = started(main);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(main.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        CropActivity crop = AppDriver.follow(main, CropActivity.class);
        AppDriver.waitUntil("the picture in the crop", () -> crop.findViewById(R.id.working).getVisibility() != View.VISIBLE);
        crop.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the crop", crop::isFinishing);
        AppDriver.handBack(main, crop);
        AppDriver.waitUntil("the photo stored", () -> String.valueOf(storedUser().get("thumbnailUrl")).startsWith("file://"));

        Thread.sleep(500);
        main.findViewById(R.id.user_image).performClick();
        AppDriver.chooseRowInDialog(R.string.profile_picture_delete);
        AppDriver.chooseInDialog(R.string.yes_delete);
        AppDriver.waitUntil("the photo deleted", () -> storedUser().get("thumbnailUrl") == null);
        assertNull(storedUser().get("imageUrl"));
    }

    /** Edit profile: a new name, saved into the user document. */
    @Test
    public void editProfileSavesTheName() {
        MainActivity main = openSettings("edit@mail.example", false);
        main.findViewById(R.id.edit_profile).performClick();
        UserEditProfileActivity edit = AppDriver.follow(main, UserEditProfileActivity.class);
        assertEquals("Ada Reader", ((EditText) edit.findViewById(R.id.user_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.user_name)).setText("Ada Lovelace");
        edit.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the name stored", () -> "Ada Lovelace".equals(storedUser().get("displayName")));
    }


    /** The goals wizard: books a month, remember and action levels; the user document keeps them. */
    @Test
    public void goalsWizardStoresTheGoals() {
        MainActivity main = openSettings("goals@mail.example", false);
        main.findViewById(R.id.complete_profile).performClick();
        Dialog wizard = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.page1_accept).performClick();
        ((SeekBar) wizard.findViewById(R.id.page2_seek)).setProgress(3);
        wizard.findViewById(R.id.page2_continue).performClick();
        wizard.findViewById(R.id.page3_continue).performClick();
        wizard.findViewById(R.id.page4_continue).performClick();
        wizard.findViewById(R.id.page5_action).performClick();
        ShadowLooper.idleMainLooper();
        AppDriver.waitUntil("the goals stored", () -> storedUser().get("goals") instanceof Map
            && ((Number) ((Map<?, ?>) storedUser().get("goals")).get("booksPerMonth")).intValue() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.complete_profile).getVisibility());
    }

    /**
     * Kindle: sync opens Amazon's notebook page in the web view (the pages and the import script are not here, so it
     * stops there); logging out of Kindle clears the synced flag of the user.
     */
    @Test
    public void kindleSyncOpensTheNotebookAndLogoutClearsTheSync() {
        MainActivity main = openSettings("kindle@mail.example", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.kindle_logout).getVisibility());
        main.findViewById(R.id.kindle_action).performClick();
        WebView web = main.findViewById(R.id.web_view);
        assertEquals("https://read.amazon.com/kp/notebook", Shadows.shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.kindle_logout).performClick();
        AppDriver.chooseInDialog(R.string.yes_logout);
        AppDriver.waitUntil("the sync cleared", () -> Boolean.FALSE.equals(storedUser().get("syncedWithKindle")));
        assertEquals(View.GONE, main.findViewById(R.id.kindle_logout).getVisibility());
    }

    /** An explorer without an account is offered Register, which opens the login screen: Facebook links the account. */
    @Test
    public void explorerRegistersWithFacebookFromSettings() {
        FirebaseUser explorer = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
        User user = AppDriver.storeUserWithGoals(explorer);
        AppDriver.storeBook(user, "Book One");
        AppDriver.app().handleLogin(explorer);
        AppDriver.waitUntil("the book", () -> AppDriver.app().getSessionManager().getVitals().size() == 1);
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);
        MainScreenTest.showPage(main, R.id.settings, 3);

        AppDriver.waitUntil("the register button", () -> main.findViewById(R.id.login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());
        main.findViewById(R.id.login).performClick();
        Intent login = started(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.LoginMode.Register.ordinal(), login.getIntExtra("state", -1));

        LoginActivity register = AppDriver.start(LoginActivity.class, login);
        register.findViewById(R.id.facebook).performClick();
        AccountJobsTest.answerFacebookLogin(register, Activity.RESULT_OK, "facebook-token-2");
        AppDriver.waitUntil("the login to finish", register::isFinishing);
        AppDriver.handBack(main, register);
        assertEquals(explorer.getUid(), AppDriver.app().getCurrentUser().getUid());
        assertEquals(SessionManager.AuthProvider.FACEBOOK, AppDriver.app().getSessionManager().getAuthProvider());
        AppDriver.waitUntil("the logout button", () -> main.findViewById(R.id.logout).getVisibility() == View.VISIBLE);
    }

    /** Change password sends the reset email and says so. */
    @Test
    public void changePasswordSendsTheResetEmail() {
        MainActivity main = openSettings("reset@mail.example", false);
        main.findViewById(R.id.change_password).performClick();
        AppDriver.waitUntil("the toast", () -> main.getString(R.string.check_your_email).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Share the app, send feedback, read the terms: a share sheet, a mail to the support address, the browser. */
    @Test
    public void shareFeedbackAndTermsLeaveForOtherApps() {
        MainActivity main = openSettings("share@mail.example", false);
        main.findViewById(R.id.share_app).performClick();
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/welcome"));

        main.findViewById(R.id.feedback).performClick();
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Uri.encode(main.getString(R.string.email_address)), mail.getDataString());
        assertEquals(main.getString(R.string.settings_option_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.terms_and_conditions).performClick();
        assertEquals("https://site.example/terms-and-conditions/", started(main).getDataString());
    }
}
