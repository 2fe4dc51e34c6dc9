/*
 * Runs the settings screen: it shows the signed-in user's avatar, name, membership and sync state,
 * and routes each button to a dialog, an outside activity or a background request. onViewCreated
 * looks up the views, onActivityCreated attaches the listeners and reads kindleSync, userId and
 * application from the host, and onResume calls refreshUserInfo each time so labels and visibility
 * follow the current session. Account deletion always passes through a confirm dialog, then a
 * provider-specific re-login, then deleteAccountAndSignOut. A picked profile image returns through
 * onSuccess, which saves local JPEGs before writing the user and uploading. The KindleSync
 * callbacks hide or show the sync view and write each imported book, and membership state comes
 * from the Purchases shared instance.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialogs.BottomDialog;
import app.dialogs.CenteredDialog;
import app.dialogs.GoalsDialog;
import app.dialogs.PermissionOpenDialog;
import app.dialogs.RateDialog;
import app.feed.ParcelableHolder;
import app.session.SessionManager;
import app.tasks.ParallelTask;
import app.tasks.TaskListener;
import app.ui2.BaseActivity;
import util.DeviceUtils;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.KindleSync;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.ShareUtils;
import app.util.UploadManager;
import app.util.ViewUtils;
import data.request.Request;
import data.request.RequestListener;
import data.request.RequestManager;
import main.ui.MainFragment;

import com.veldenex.MainApplication;
import com.veldenex.activities.common.onboarding.Onboarding;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.main.screens.journey.LoginAccountToDeleteActivity;
import com.veldenex.activities.tracker.paywall.PaywallActivity;
import com.veldenex.activities.user_edit_profile.UserEditProfileActivity;
import com.veldenex.activities.user_profile.UserProfileActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.inlined.Goals;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.underline.booktracker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A settings page hosted by a parent fragment. It passes itself as the KindleSync.KindleCallback
 * to openNotebook and startImport. It also passes itself to ImageUtils.requestImage and the
 * permission handler, so the callbacks below run asynchronously, often after the user has left the
 * screen.
 */
public class SettingsScreen extends ParcelableHolder implements KindleSync.KindleCallback {

    /**
     * View references set by onViewCreated. They stay null when wasHidden() makes that method
     * return early, and onActivityCreated then skips as well, so listeners are never attached to
     * null views.
     */
    View header;
    View dismissButton;
    View editProfileButton;
    ImageView userImage;
    TextView userName;

    View contactButton;
    View feedbackButton;
    View rateButton;
    View termsButton;
    View privacyButton;

    TextView kindleActionText;
    View kindleLogoutButton;
    View kindleImportButton;
    View onboardingButton;
    View shareAppButton;
    View completeProfileButton;
    View publicProfileButton;
    View changePasswordButton;
    View deleteAccountButton;

    View membershipView;
    TextView membershipTypeText;
    View premiumUpgradeButton;
    View subscriptionGroup;
    View restoreSubscriptionButton;

    View logoutButton;
    View loginButton;
    TextView appVersionText;

    /**
     * Built in onStart with an ID-token request. loginWithGoogle uses it only to get the sign-in
     * intent for request code 777.
     */
    GoogleSignInClient googleSignInClient;
    /**
     * The host activity's web view helper, taken in onActivityCreated. Dismiss, back press, logout
     * and every KindleSync callback here show, hide, clear or reposition this shared object.
     */
    KindleSync kindleSync;

    /**
     * The session's user path, read once in onActivityCreated. onEndBook passes it to
     * KindleSync.buildWriteJob, so a book finished later is still written under the path read at
     * that time.
     */
    String userId;
    /**
     * Null until onStart finds a cached account or a 777 result supplies one.
     * signInWithGoogleAccount reads its ID token, so it must be set before that method runs.
     */
    GoogleSignInAccount googleAccount;
    /**
     * Stored in onActivityCreated so onFinished can still reach the top activity and show its
     * dialog after this screen has detached.
     */
    MainApplication application;
    /**
     * Created in onActivityCreated and registered with the Facebook LoginManager there.
     * onActivityResult forwards every result to it, so it must exist before any result arrives.
     */
    CallbackManager facebookCallbackManager;

    @Override
    protected int getLayoutId() {
        return R.layout.screen_settings;
    }

    @Override
    public String getScreenName() {
        return "settings";
    }

    @Override
    public String getFragmentName() {
        return "ScreenSettings";
    }

    @Override
    public void onStart() {
        super.onStart();

        if (wasHidden()) {
            return;
        }

        // requestIdToken makes the signed-in account carry an ID token. signInWithGoogleAccount
        // hands that token to GoogleAuthProvider.getCredential, and without the request getIdToken
        // returns null. requestEmail adds the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);

        // This is null when no Google account is remembered on the device. In that case
        // loginWithGoogle launches the picker instead of re-authenticating right away.
        googleAccount = GoogleSignIn.getLastSignedInAccount(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so returning from edit profile, login, paywall or the
        // delete-account activity redraws the name, avatar, sync labels and membership.
        refreshUserInfo();

        // Only a MainFragment parent learns about this screen. Under any other parent, the
        // addFragment registration is skipped.
        Fragment fragment = getParentFragment();
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).addFragment(this);
        }
    }

    @Override
    public void onViewCreated(final View v, Bundle bundle) {
        super.onViewCreated(v, bundle);

        if (wasHidden()) {
            return;
        }

        // Each lookup assumes R.layout.screen_settings contains the id. The casts to ImageView and
        // TextView fail at runtime if the layout uses another view type.
        header = findView(R.id.header);
        dismissButton = findView(R.id.dismiss);
        editProfileButton = findView(R.id.edit_profile);
        userImage = (ImageView) findView(R.id.user_image);
        userName = (TextView) findView(R.id.user_name);

        userName = (TextView) findView(R.id.user_name);

        rateButton = findView(R.id.rate);
        deleteAccountButton = findView(R.id.delete_account);

        appVersionText = (TextView) findView(R.id.app_version);
        termsButton = findView(R.id.terms_and_conditions);
        privacyButton = findView(R.id.privacy_policy);
        feedbackButton = findView(R.id.feedback);
        contactButton = findView(R.id.contact);
        kindleActionText = (TextView) findView(R.id.kindle_action);
        kindleLogoutButton = findView(R.id.kindle_logout);
        kindleImportButton = findView(R.id.kindle_import);
        onboardingButton = findView(R.id.onboarding);
        shareAppButton = findView(R.id.share_app);

        completeProfileButton = findView(R.id.complete_profile);
        publicProfileButton = findView(R.id.public_profile);
        changePasswordButton = findView(R.id.change_password);
        logoutButton = findView(R.id.logout);
        premiumUpgradeButton = findView(R.id.premium_upgrade);
        restoreSubscriptionButton = findView(R.id.restore_subscription);
        membershipView = findView(R.id.membership);
        membershipTypeText = (TextView) findView(R.id.membership_type);

        loginButton = findView(R.id.login);

        subscriptionGroup = findView(R.id.subscription_group);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The wasHidden guard matches the ones in onStart and onViewCreated. The listeners below use
        // views that onViewCreated assigns, so these guards must skip or run together.
        if (wasHidden()) {
            return;
        }

        // With the sync view visible, a tap hides it and the import button and stops there.
        // Otherwise the tap asks kindleSync to restore its layout.
        dismissButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (getMainActivity() == null) {
                    return;
                }

                if (kindleSync != null && kindleSync.getVisibility() == View.VISIBLE) {
                    kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
                    kindleImportButton.setVisibility(View.GONE);
                    return;
                }

                kindleSync.restoreLayout();
            }
        });
        userImage.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showPhotoPicker();
            }
        });
        rateButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showRateDialog();
            }
        });

        kindleActionText.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                resyncKindle();
            }
        });

        kindleLogoutButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmKindleLogout();
            }
        });

        logoutButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmLogout();
            }
        });

        loginButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openRegister();
            }
        });

        changePasswordButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The click is logged before sendPasswordReset, so it is counted even when that
                // method returns early because the user is offline or has no email.
                Analytics.getInstance().logClick(Analytics.ClickId.change_password, getAnalyticsContext());

                sendPasswordReset();
            }
        });

        deleteAccountButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmDeleteAccount();
            }
        });

        publicProfileButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openPublicProfile();
            }
        });

        completeProfileButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmGoals();
            }
        });

        shareAppButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareApp();
            }
        });

        privacyButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.privacy, getAnalyticsContext());

                openPrivacyPolicy();
            }
        });

        // hide onboarding button
        onboardingButton.setVisibility(View.GONE);

        onboardingButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openOnboarding();
            }
        });

        termsButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.terms, getAnalyticsContext());

                openTerms();
            }
        });
        editProfileButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openEditProfile();
            }
        });

        // The application is saved into the field here because onFinished relies on it after
        // detach. The session manager is used only to read the user path.
        MainActivity activity = getMainActivity();
        application = getMainApplication();
        SessionManager sm = application.getSessionManager();

        // kindleSync comes from the activity, so this screen and the activity share one helper and
        // its state, including visibility, web data and book counts.
        kindleSync = activity.getWebViewHelper();
        userId = sm.getUserPath();

        try {
            // The version name fills the version label. The same lookup is repeated in
            // contactSupport and sendFeedback for the email body.
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            appVersionText.setText(getString(R.string.version, version));

            // Both email listeners are attached inside this try, after the version lookup. If
            // getPackageInfo throws NameNotFoundException, neither feedback nor contact gets a
            // listener.
            feedbackButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    sendFeedback(activity, getAnalyticsContext());
                }
            });

            contactButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    contactSupport(activity, getAnalyticsContext());
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The listener removes itself before doing any work, so adjustLayout runs exactly once,
        // after the first layout pass gives dismissButton its size and position.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                kindleSync.adjustLayout(dismissButton, 0);
            }
        });

        facebookCallbackManager = CallbackManager.Factory.create();

        // In this class, loginWithFacebook is called only from confirmDeleteAccount. A successful
        // login here therefore leads to signInWithFacebookToken, which re-authenticates and then
        // deletes the account. Cancel and error only show a toast.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                MainActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, R.string.canceled, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                MainActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        premiumUpgradeButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The paywall starts with request code 802. onActivityResult here refreshes
                // membership when 802 returns RESULT_OK.
                getHostActivity().startActivityForResult(PaywallActivity.createIntent(getHostActivity(), PaywallActivity.PaywallLocation.settings), 802, PaywallActivity.createAnimationOptions(getHostActivity()));
            }
        });
        restoreSubscriptionButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // After a successful restore, refreshMembershipStatus fetches the customer info
                // again instead of reading the restore result directly.
                Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                    @Override
                    public void onReceived(CustomerInfo purchaserInfo) {
                        refreshMembershipStatus();
                    }

                    @Override
                    public void onError(PurchasesError error) {
                        // There is a single acknowledge option, and the listener below is empty,
                        // so picking it only closes the dialog.
                        CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
                            new CenteredDialog.CenteredOption(Analytics.ClickId.done, R.string.warning_ok_got_it, R.style.button_text_normal, R.drawable.button_light_blue, 0)
                        };

                        CenteredDialog d = new CenteredDialog(Analytics.Name.restore_failed, getAnalyticsContext(), getHostActivity(), getView(),
                            getString(R.string.restore_subscription_description_error_title),
                            getString(R.string.restore_subscription_description_errormsg),
                            options, new CenteredDialog.OnCenteredOptionListener() {
                                @Override
                                public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {

                                }
                            });

                        d.show();
                    }
                });
            }
        });
    }

    /**
     * Static and context-based so other screens can call it without this fragment. Any Throwable,
     * from the version lookup or from ShareUtils.sendEmail, is swallowed and nothing is sent.
     */
    public static void contactSupport(Context context, AnalyticsContext analyticsContext) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // The subject comes from R.string.contact and the body names the app and its version,
            // for example the app name with "3.2.1" filled into in_regards_to.
            ShareUtils.sendEmail(context, context.getString(R.string.email_address), context.getString(R.string.contact),
                    context.getString(R.string.in_regards_to, context.getString(R.string.app_name), version),
                    context.getString(R.string.select_email_application), analyticsContext);
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    /**
     * Asks before removing the avatar. Only the yes_delete option clears the image URLs and writes
     * the user. The no option or a null option does nothing.
     */
    private void confirmDeleteProfilePicture() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
            new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_delete, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
            new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.no, R.style.link_blue, 0, 0)
        };

        CenteredDialog d = new CenteredDialog(Analytics.Name.confirm_delete, getAnalyticsContext(), activity, getView(),
            getString(R.string.warning), getString(R.string.delete_profile_picture_question), options, new CenteredDialog.OnCenteredOptionListener() {
                @Override
                public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    // The choice is identified by its text resource, not by object identity, so
                    // changing the yes option's string would silently disable deletion.
                    if (option != null && option.getTextRes() == R.string.yes_delete) {
                        // The screen is hidden in the activity while the write runs, and both
                        // listener branches unhide it, so success and failure each restore it.
                        setHiddenInActivity(true);

                        MainApplication application = getMainApplication();
                        final User user = application.getSessionManager().getUser();
                        // Both URLs are cleared on the shared session User before the write is
                        // submitted, so the in-memory user changes even if the write then fails.
                        user.setThumbnailUrl(null);
                        user.setImageUrl(null);

                        RequestManager.getInstance().submit(user.getWriteJob(getFragmentTag(), application)
                                .addListener(new RequestListener<BVDocument>() {
                                    @Override
                                    public void onError(final BVDocument document, final Throwable error) {
                                        setHiddenInActivity(false);
                                    }

                                    @Override
                                    public void onSuccess(final BVDocument document) {
                                        setHiddenInActivity(false);

                                        // The thumbnail is null at this point, so
                                        // getAvatarUrlOrDefault returns "user_settings". That
                                        // default key is invalidated before refreshUserInfo
                                        // reloads the placeholder image.
                                        ImageUtils.invalidateImage(getAvatarUrlOrDefault(user));
                                        refreshUserInfo();
                                    }
                                }));
                    }
                }
            });

        d.show();
    }

    private void openEditProfile() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        startActivity(UserEditProfileActivity.createIntent(activity), UserEditProfileActivity.createAnimationBundle(activity));
    }

    /**
     * Builds a bottom sheet with camera and gallery options, plus a red delete option when a
     * thumbnail exists. Each source asks for permissions with a rationale before
     * ImageUtils.requestImage runs.
     */
    private void showPhotoPicker() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Analytics.getInstance().logClick(Analytics.ClickId.profile, getAnalyticsContext());

        MainApplication application = getMainApplication();
        User user = application.getSessionManager().getUser();

        ArrayList<BottomDialog.BottomOption> options = new ArrayList<>();
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.photo, R.drawable.bottom_photo_camera, R.string.image_picker_camera_btn));
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.gallery, R.drawable.bottom_gallery_local, R.string.image_picker_gallery_btn));

        // An empty or null thumbnail URL means there is nothing to delete, so the sheet then has
        // just two options.
        if (!TextUtils.isEmpty(user.getThumbnailUrl())) {
            options.add(new BottomDialog.BottomOption(Analytics.ClickId.delete, R.drawable.bottom_delete, R.string.profile_picture_delete).withColor(R.color.red));
        }

        BottomDialog d = new BottomDialog(Analytics.Name.upload.name(), getAnalyticsContext(), activity, options, new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(final BottomDialog.BottomOption option) {
                MainActivity activity = (MainActivity) getHostActivity();
                if (activity == null) {
                    return;
                }

                if (option == null) {
                    return;
                }

                // Options are told apart by their label resource. A label that matches no case, or
                // a null option handled above, does nothing.
                switch (option.getLabelRes()) {
                    case R.string.image_picker_camera_btn: {
                        PermissionOpenDialog.PermissionContent content = new PermissionOpenDialog.PermissionContent(
                                R.string.permission_camera_title,
                                R.string.permission_camera_description,
                                R.string.permission_camera_action,
                                R.drawable.open_camera);

                        // The camera path asks for CAMERA and WRITE_EXTERNAL_STORAGE together. The
                        // string "camera" and the explain analytics name go to the permission
                        // handler alongside the rationale content.
                        permissionHandler.requestWithRationale(Analytics.Name.perm_camera, getAnalyticsContext(), activity, SettingsScreen.this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, content, "camera", R.string.permission_camera_title, Analytics.Name.perm_camera_explain, R.string.permission_camera_description, new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onAccepted() {
                                // Permission prompts can outlive the screen, so the activity is
                                // fetched again here and nothing starts once the screen has
                                // detached.
                                MainActivity activity = getMainActivity();
                                if (activity == null) {
                                    return;
                                }

                                // This screen is passed twice to the image request. A picked
                                // bitmap comes back through the onSuccess(Context, RequestType,
                                // Bitmap) override below, and a failure through onError2.
                                ImageUtils.requestImage(getFragmentTag(), getAnalyticsContext(), activity, RequestType.IMAGE_FROM_CAMERA, SettingsScreen.this, SettingsScreen.this);
                            }

                            @Override
                            public void onDenied() {
                                // no-ops
                            }
                        });
                        break;
                    }
                    case R.string.image_picker_gallery_btn: {
                        PermissionOpenDialog.PermissionContent content = new PermissionOpenDialog.PermissionContent(
                                R.string.permission_photo_library_title,
                                R.string.permission_photo_library_description,
                                R.string.permission_photo_library_action,
                                R.drawable.open_gallery);

                        // The gallery path asks only for WRITE_EXTERNAL_STORAGE. Denial does
                        // nothing, the same as on the camera path.
                        permissionHandler.requestWithRationale(Analytics.Name.perm_gallery, getAnalyticsContext(), activity, SettingsScreen.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, content, "gallery", R.string.permission_photo_library_title, Analytics.Name.perm_gallery_explain, R.string.permission_photo_library_description, new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onAccepted() {
                                MainActivity activity = getMainActivity();
                                if (activity == null) {
                                    return;
                                }

                                ImageUtils.requestImage(getFragmentTag(), getAnalyticsContext(), activity, RequestType.IMAGE_FROM_GALLERY, SettingsScreen.this, SettingsScreen.this);
                            }

                            @Override
                            public void onDenied() {
                                // no-ops
                            }
                        });
                        break;
                    }
                    case R.string.profile_picture_delete: {
                        confirmDeleteProfilePicture();
                        break;
                    }
                }
            }
        });
        d.show();
    }

    private String getAvatarUrlOrDefault(User user) {
        return (user != null && !TextUtils.isEmpty(user.getThumbnailUrl())) ? user.getThumbnailUrl() : "user_settings";
    }

    /**
     * Confirms before disconnecting sync. Only the yes_logout option changes any state.
     */
    private void confirmKindleLogout() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
            new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_logout, R.style.button_text_normal, R.drawable.button_salmon, 0),
            new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0)
        };

        CenteredDialog d = new CenteredDialog(Analytics.Name.kindle_logout, getAnalyticsContext(), activity, getView(),
                getString(R.string.kindle_logout), getString(R.string.kindle_logout_question), options, new CenteredDialog.OnCenteredOptionListener() {
                    @Override
                    public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                        BaseActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }
                        if (option != null && option.getTextRes() == R.string.yes_logout) {
                            MainApplication application = getMainApplication();
                            final User user = application.getSessionManager().getUser();
                            // The flag is saved in the background and the activity's login is
                            // marked invalid. The web session is cleared as well, so after
                            // refreshUserInfo the label reads sync_with_kindle and the logout
                            // button is gone.
                            user.setSyncedWithKindle(false);
                            RequestManager.getInstance().submit(user.getWriteJob(getFragmentTag(), application));

                            activity.setKindleLoginValid(false);
                            kindleSync.clearWebData();
                            refreshUserInfo();

                            Analytics.getInstance().log(Analytics.KindleEvent.kindle_logout, null, null, null);
                        }
                    }
                });

                d.show();
    }

    /**
     * A toast is shown only when the user is already synced and the activity's login is still
     * valid. openNotebook runs in every case, with this screen as the callback.
     */
    private void resyncKindle() {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        final MainApplication application = getMainApplication();
        final User user = application.getSessionManager().getUser();
        if (user.getSyncedWithKindle() && activity.isKindleLoginValid()) {
            Toast.makeText(activity, R.string.kindle_resync_background, Toast.LENGTH_LONG).show();
        }

        kindleSync.openNotebook(this);
    }

    private void openOnboarding() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        Onboarding.getInstance().start(activity, Analytics.OnboardingSource.settings);
    }

    private void showRateDialog() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        RateDialog rd = new RateDialog(getAnalyticsContext(), activity, getView());

        rd.show();
    }

    public static void sendFeedback(Context context, AnalyticsContext analyticsContext) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            ShareUtils.sendEmail(context, context.getString(R.string.email_address), context.getString(R.string.settings_option_feedback),
                    context.getString(R.string.in_regards_to, context.getString(R.string.app_name), version),
                    context.getString(R.string.select_email_application), analyticsContext);
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    private void shareApp() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        // The share message is R.string.check_out_this_app with the share link filled in.
        // R.string.share_application becomes the chooser title.
        String msg = getString(R.string.check_out_this_app, "https://share.example/welcome");

        ShareUtils.shareText(activity, Analytics.ShareType.app, getAnalyticsContext(), msg, getString(R.string.share_application));
    }

    private void openTerms() {
        // This is an ACTION_VIEW intent for the terms page. If no app can handle it, startActivity
        // throws.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/terms-and-conditions/"));
        startActivity(i);
    }

    void openRegister() {
        BaseActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }

        // Opens LoginActivity in Register mode with request code 796, using the transition options
        // LoginActivity supplies.
        Intent i = LoginActivity.newLoginIntent(activity, R.string.settings_option_register, 0, R.string.settings_option_register, LoginActivity.LoginMode.Register, new LoginActivity.LoginParams(0, 0, 0), null);
        startActivityForResultWithOptions(i, 796, LoginActivity.getTransitionOptions(activity));
    }

    /**
     * Redraws every piece of user-dependent UI from the session user and auth provider, then
     * starts an async membership check. It does nothing when the screen is detached or no user is
     * loaded.
     */
    private void refreshUserInfo() {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        SessionManager manager = getMainApplication().getSessionManager();
        User user = manager.getUser();
        if (user == null) {
            return;
        }

        // The avatar loads under the same key that the delete and upload paths invalidate, with
        // R.drawable.user_settings as the placeholder.
        ImageUtils.loadImageWithPlaceholder(getFragmentTag(), getAvatarUrlOrDefault(user), false, R.drawable.user_settings, userImage);

        String displayName = user.getDisplayName(activity);

        userName.setText(displayName);

        kindleLogoutButton.setVisibility(user.getSyncedWithKindle() ? View.VISIBLE : View.GONE);

        // There are three label states: synced with a valid login shows resync_with_kindle, synced
        // with an invalid login shows reconnect_with_kindle, and not synced shows
        // sync_with_kindle.
        if (user.getSyncedWithKindle()) {
            kindleActionText.setText(activity.isKindleLoginValid() ? R.string.resync_with_kindle : R.string.reconnect_with_kindle);
        }
        else {
            kindleActionText.setText(R.string.sync_with_kindle);
        }

        boolean anonymous = SessionManager.AuthProvider.ANONYMOUS == manager.getAuthProvider();
        boolean emailProvider = SessionManager.AuthProvider.EMAIL_PASSWORD == manager.getAuthProvider();

        // For example, an ANONYMOUS session shows only login, while an EMAIL_PASSWORD session
        // shows edit, logout, delete and change password. Other signed-in providers show the same
        // buttons but without change password.
        editProfileButton.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        loginButton.setVisibility(anonymous ? View.VISIBLE : View.GONE);
        logoutButton.setVisibility(anonymous ? View.GONE : View.VISIBLE);
        changePasswordButton.setVisibility(emailProvider ? View.VISIBLE : View.GONE);
        deleteAccountButton.setVisibility(anonymous ? View.GONE : View.VISIBLE);

        refreshMembershipStatus();
    }

    /**
     * Called when the sync helper has no valid login. It shows the sync view and the import button
     * so the user can sign in. Errors are swallowed so a detached view cannot crash the callback.
     */
    @Override
    public void onNotLoggedIn() {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.VISIBLE);
            kindleImportButton.setVisibility(View.VISIBLE);
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    /**
     * After a sync login succeeds, the user is marked synced and the activity's login is marked
     * valid. The user write is submitted, the sync view is hidden, and the labels are redrawn.
     */
    @Override
    public void onJustLoggedIn() {
        BaseActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        try {
            User user = getMainApplication().getSessionManager().getUser();
            user.setSyncedWithKindle(true);
            activity.setKindleLoginValid(true);
            RequestManager.getInstance().submit(user.getWriteJob(getFragmentTag(), activity));

            Toast.makeText(activity, R.string.kindle_login, Toast.LENGTH_LONG).show();

            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
            kindleImportButton.setVisibility(View.GONE);

            refreshUserInfo();

            Analytics.getInstance().log(Analytics.KindleEvent.kindle_login, Analytics.KindleSource.settings, null, null);
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    /**
     * The sync view is hidden first, then the import starts. startImport sits outside the try, so
     * an exception there is not swallowed, unlike the hide step and the analytics step.
     */
    @Override
    public void onBooks(ArrayList<KindleSync.KindleBook> kindleBooks) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
            kindleImportButton.setVisibility(View.GONE);
        }
        catch (Throwable t) {
            // don't crash
        }

        kindleSync.startImport(this);

        try {
            // The logged value is the number of books found, for example 12 for a list of 12
            // KindleBook entries.
            Analytics.getInstance().log(Analytics.KindleEvent.kindle_import, Analytics.KindleSource.settings, kindleBooks.size(), null);

        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Each book start re-hides the sync view, so the view stays hidden even if something showed it
     * in the middle of an import.
     */
    @Override
    public void onBeginBook(int index, KindleSync.KindleBook book) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
            kindleImportButton.setVisibility(View.GONE);
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    /**
     * Gets the picked bitmap. It points the user at two cache files, saves the full image and a
     * resized thumbnail, and only then writes the user and uploads the full file.
     */
    @Override
    public void onSuccess(Context context, RequestType requestType, final Bitmap bitmap) {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        final UploadManager uploadManager = getMainApplication().getDataStore();

        final User user = getMainApplication().getSessionManager().getUser();

        // Both files are named from the document DB id, and the thumbnail adds "_thumbnail". A
        // user with id "u1" gets cache files u1.jpg and u1_thumbnail.jpg under "user".
        final File file = FileUtils.getCacheFile(activity, "user", user.getDocumentDbId(), ".jpg");
        String imageUrl = "file://" + file.getAbsolutePath();

        final File thumbFile = FileUtils.getCacheFile(activity, "user", user.getDocumentDbId() + "_thumbnail", ".jpg");
        String thumbUrl = "file://" + thumbFile.getAbsolutePath();

        user.setImageUrl(imageUrl);
        user.setThumbnailUrl(thumbUrl);

        setHiddenInActivity(true);

        // The first ParallelTask saves both JPEGs under the IF_ANY_FAILED policy, and its listener
        // unhides the screen and recycles the bitmap. The then() stage writes the user document
        // and uploads the full file, also in parallel.
        RequestManager.getInstance().submit(new Request<>(getFragmentTag(),
            new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                ImageUtils.saveBitmapAsJpeg(getFragmentTag(), bitmap, file).getRoot(),
                ImageUtils.saveResizedTextureAsJpeg(getFragmentTag(), bitmap, 512, thumbFile).getRoot())
                .addListener(new TaskListener<BVDocument>() {
                    @Override
                    public void onSuccess(final BVDocument document) {
                        setHiddenInActivity(false);

                        ImageUtils.invalidateImage(getAvatarUrlOrDefault(user));
                        refreshUserInfo();

                        // The bitmap is recycled only here or in onError, after both save tasks
                        // that read it have ended, so recycling it earlier would corrupt the
                        // saves.
                        bitmap.recycle();
                    }

                    @Override
                    public void onError(final BVDocument document, final Throwable error) {
                        setHiddenInActivity(false);

                        bitmap.recycle();
                    }
                })
                .then(new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                    user.getWriteJob(getFragmentTag(), activity).getRoot(),
                    uploadManager.newFileUploadTask(getFragmentTag(), activity, file, user.getDocumentId()).getRoot()))
                .getRoot()));
    }

    /**
     * Shows the image request's error message. The passed context is used for the toast, and the
     * activity only decides whether the screen is still attached.
     */
    @Override
    public void onError2(Context context, RequestType requestType, final Throwable t) {
        if (getMainActivity() == null) {
            return;
        }

        Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * This is an ACTION_VIEW intent for the privacy page. Like openTerms, it does not check
     * whether an app can open it.
     */
    void openPrivacyPolicy() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/privacy-policy/"));
        startActivity(i);
    }

    /**
     * Confirms deletion, then starts a provider-specific re-authentication. The actual delete
     * happens later in deleteAccountAndSignOut, after signInWithGoogleAccount or
     * signInWithFacebookToken runs.
     */
    void confirmDeleteAccount() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
            new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.settings_delete_account_screen_btn_confirm, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
            new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.no, R.style.link_blue, 0, 0)
        };

        CenteredDialog d = new CenteredDialog(Analytics.Name.delete_account, getAnalyticsContext(), activity, getView(),
            getString(R.string.settings_delete_account_screen_title), getString(R.string.settings_delete_account_screen_message),
            options, new CenteredDialog.OnCenteredOptionListener() {
                @Override
                public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    if (option != null && option.getTextRes() == R.string.settings_delete_account_screen_btn_confirm) {
                        MainApplication application = getMainApplication();

                        // The Firebase user is read here only to supply the email to
                        // LoginAccountToDeleteActivity on the email-and-password path.
                        FirebaseUser firebaseUser = application.getCurrentUser();
                        SessionManager.AuthProvider authProvider = application.getSessionManager().getAuthProvider();

                        // Sync web data is cleared as soon as the user confirms, before
                        // re-authentication, so the web session is gone even if the re-login is
                        // then canceled.
                        kindleSync.clearWebData();

                        // Each provider must re-authenticate before deleteAccountAndSignOut runs.
                        // Facebook goes through the login callback registered in onCreate, and Google
                        // goes through loginWithGoogle. Email and password hand off to a separate
                        // activity. Anonymous does nothing, and refreshUserInfo hides the delete
                        // button for that provider.
                        switch (authProvider) {
                            case FACEBOOK: {
                                loginWithFacebook();
                                break;
                            }
                            case GMAIL: {
                                loginWithGoogle();
                                break;
                            }
                            case EMAIL_PASSWORD: {
                                startActivity(LoginAccountToDeleteActivity.createIntent(activity, firebaseUser.getEmail()));
                                break;
                            }
                            case ANONYMOUS: {
                                break;
                            }
                        }
                    }
                }
            });

        d.show();
    }

    /**
     * Hides the sync view if it is showing. It returns true whenever the screen has an activity,
     * and false only when detached.
     */
    @Override
    public boolean handleBackPress() {
        if (getMainActivity() == null) {
            return false;
        }

        if (kindleSync != null && kindleSync.getVisibility() == View.VISIBLE) {
            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
            kindleImportButton.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Deletes the user's documents and signs out. The session is reset at once, and the delete job
     * is chained to a document loader for the same Firebase user. Either outcome ends with a
     * toast, a logout and a restart of MainActivity on the create-account route.
     */
    void deleteAccountAndSignOut() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        MainApplication application = getMainApplication();
        SessionManager sm = application.getSessionManager();
        FirebaseUser firebaseUser = application.getCurrentUser();
        // The user document is read before sm.reset(), because the delete job needs it and the
        // reset comes next.
        BVDocument root = application.getSessionManager().getUser();

        sm.reset();

        // The error listener is added to the delete task before then(), and the success listener
        // is added after then() attaches the document loader. The error path calls logout(false),
        // while the success path calls logout(true).
        RequestManager.getInstance().submit(new Request<>(getFragmentTag(),
            root.getDeleteJob(getFragmentTag(), activity)
                .getRoot()
                .addListener(new TaskListener<BVDocument>() {
                    @Override
                    public void onError(final BVDocument document, final Throwable error) {
                        MainActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }

                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();

                        // The error path clears the import-done flag, logs out, and clears the
                        // task back to MainActivity, just like the success path, so the user
                        // always leaves this screen.
                        BaseActivity.setKindleImportDone(activity, false);
                        getMainApplication().logout(false);
                        startActivity(MainActivity.createIntent(activity, ".Main/welcome/create_account", Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        kindleSync.restoreLayout();
                    }
                })
                .then(application.createDocumentLoader(getFragmentTag(), firebaseUser).getRoot())
                .addListener(new TaskListener<BVDocument>() {
                    @Override
                    public void onSuccess(final BVDocument document) {
                        MainActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }

                        // R.string.delete_account_success is shown only on the success listener
                        // attached after the document loader stage.
                        Toast.makeText(activity, R.string.delete_account_success, Toast.LENGTH_LONG).show();

                        BaseActivity.setKindleImportDone(activity, false);
                        getMainApplication().logout(true);
                        startActivity(MainActivity.createIntent(activity, ".Main/welcome/create_account", Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        kindleSync.restoreLayout();
                    }
                })
                .getRoot()));
    }

    /**
     * A cached Google account is used directly. Otherwise the sign-in intent returns through
     * onActivityResult with request code 777, which stores the account and then calls
     * signInWithGoogleAccount.
     */
    void loginWithGoogle() {
        if (!isAttachedToActivity()) {
            return;
        }

        // The account cached in onStart skips the sign-in picker. Only when none is cached does the
        // user go through the 777 flow.
        if (googleAccount == null) {
            startActivityForResult(googleSignInClient.getSignInIntent(), 777);
        }
        else {
            signInWithGoogleAccount();
        }
    }

    /**
     * Starts the Facebook login with this fragment as the host. The result reaches the callback
     * registered in onActivityCreated through facebookCallbackManager.
     */
    void loginWithFacebook() {
        if (!isAttachedToActivity()) {
            return;
        }

        // Only the "email" and "public_profile" read permissions are requested.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Confirms sign-out. On settings_logout_screen_btn_confirm, it resets the import flag, logs
     * out, and restarts MainActivity with CLEAR_TOP and a null route, then clears and restores the
     * sync helper.
     */
    void confirmLogout() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
            new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.settings_logout_screen_btn_confirm, R.style.button_text_normal, R.drawable.button_salmon, 0),
            new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0)
        };

        CenteredDialog d = new CenteredDialog(Analytics.Name.logout, getAnalyticsContext(), activity, getView(),
            getString(R.string.settings_logout_screen_title), getString(R.string.settings_logout_screen_message),
            options, new CenteredDialog.OnCenteredOptionListener() {
                @Override
                public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    if (option != null && option.getTextRes() == R.string.settings_logout_screen_btn_confirm) {
                        // The import-done flag is cleared before logout, so the next account
                        // starts with that flag false.
                        BaseActivity.setKindleImportDone(activity, false);
                        getMainApplication().logout(false);
                        startActivity(MainActivity.createIntent(activity, null, Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        kindleSync.clearWebData();
                        kindleSync.restoreLayout();
                    }
                }
            });

        d.show();
    }

    /**
     * Called for each finished book. It hides the sync view and submits one write request for the
     * book, built from the session vitals and the userId field.
     */
    @Override
    public void onEndBook(int index, KindleSync.KindleBook book) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
            kindleImportButton.setVisibility(View.GONE);
        }
        catch (Throwable t) {
            // don't crash
        }

        try {
            // The vitals come from the current session, but userId was fixed in onActivityCreated.
            // Both go into the write job for this book.
            ArrayList vitals = getMainApplication().getSessionManager().getVitals().getAsArrayList();
            // Each finished book is written on its own using userId, which is captured in onCreate. A
            // null request is skipped, and errors are swallowed so the import keeps going.
            Request<BVDocuments> request = KindleSync.buildWriteJob(getFragmentTag(), true, userId, vitals, book, null);
            if (request != null) {
                RequestManager.getInstance().submit(request);
            }
        }
        catch (Throwable ignored) {
            // don't crash
        }
    }

    /**
     * Called once the import ends. The UI hiding is guarded by attachment, but the dialog on the
     * top activity and the analytics event are not.
     */
    @Override
    public void onFinished() {
        if (isAttachedToActivity()) {
            try {
                kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
                kindleImportButton.setVisibility(View.GONE);
            }
            catch (Throwable t) {
                // don't crash
            }
        }

        // This uses the application stored in onCreate, not getMainApplication. The top activity's
        // dialog and the analytics event still run when this screen is no longer attached.
        MainApplication application = this.application;
        if (application != null) {
            try {
                BaseActivity activity = application.getTopListener();
                if (activity != null) {
                    activity.showKindleImportDialog();
                }
            }
            catch (Throwable t) {
                // don't crash
            }
        }

        try {
            // The logged values are the helper's parsed-book and highlight counts, for example 12
            // books and 340 highlights.
            Analytics.getInstance().log(Analytics.KindleEvent.kindle_import_done, Analytics.KindleSource.settings, kindleSync.getParsedBookCount(), kindleSync.getHighlightCount());
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    /**
     * Book counts arrive while the sync runs. Each one redraws the labels and keeps the sync view
     * hidden.
     */
    @Override
    public void onBookCount(int count) {
        if (!isAttachedToActivity()) {
            return;
        }

        try {
            refreshUserInfo();
            kindleSync.onVisibilityChanged(Analytics.KindleSource.settings, View.GONE);
            kindleImportButton.setVisibility(View.GONE);
        }
        catch (Throwable t) {
            // don't crash
        }
    }

    /**
     * Handles request code 777 for Google sign-in and code 802 for the paywall, and sends
     * everything on to Facebook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 777) {
            // getResult throws ApiException on failure or cancel, and that branch shows the status
            // code name as a toast instead of re-authenticating.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                googleAccount = task.getResult(ApiException.class);
                signInWithGoogleAccount();
            } catch (ApiException e) {
                MainActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(e.getStatusCode()), Toast.LENGTH_LONG).show();
            }
        }
        // Membership is refreshed only when the paywall returns RESULT_OK. Other result codes
        // leave the labels as they are.
        if (requestCode == 802 && resultCode == Activity.RESULT_OK) {
            refreshMembershipStatus();
        }
        // Every result is passed to the Facebook callback manager, whatever the request code. This
        // is the only place where results reach the callback registered in onCreate.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the stored Google account's ID token into a Firebase credential and re-authenticates
     * the current user. This is a required step before account deletion.
     */
    void signInWithGoogleAccount() {
        if (getMainActivity() == null) {
            return;
        }

        // The access token argument is null, so only the ID token requested in onStart is used.
        AuthCredential credential = GoogleAuthProvider.getCredential(googleAccount.getIdToken(), null);

        getMainApplication().getCurrentUser()
                .reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The account is deleted only when task.isSuccessful() holds. Cancel and failure just
                        // show a toast.
                        if (task.isSuccessful()) {
                            deleteAccountAndSignOut();
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        MainActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }

                        Toast.makeText(activity, R.string.canceled, Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        MainActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }

                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Turns the Facebook access token into a Firebase credential and re-authenticates the current
     * Firebase user before deletion, with cancel and failure toasts like the Google path.
     */
    void signInWithFacebookToken(final AccessToken token) {
        if (!isAttachedToActivity()) {
            return;
        }

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        getMainApplication().getCurrentUser()
                .reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        deleteAccountAndSignOut();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        MainActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }

                        Toast.makeText(activity, R.string.canceled, Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        MainActivity activity = getMainActivity();
                        if (activity == null) {
                            return;
                        }

                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Opens the goals dialog. The chosen goals are written to the session user, and the
     * complete-profile button shows only while a goal is still unset.
     */
    void confirmGoals() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        final SessionManager sessionManager = getMainApplication().getSessionManager();

        GoalsDialog d = new GoalsDialog(getAnalyticsContext(), activity, getView(), new GoalsDialog.GoalsCallback() {
            @Override
            public void onGoalsSet(Goals goals) {
                MainActivity activity = getMainActivity();
                if (activity == null) {
                    return;
                }

                final User user = sessionManager.getUser();
                user.setGoals(goals);
                RequestManager.getInstance().submit(user.getWriteJob(getFragmentTag(), activity));

                // A value of -1 counts as unset. For example, booksPerMonth 2, remember -1 and
                // action 1 is not complete, so the button stays visible.
                boolean completed = goals.getBooksPerMonth() != -1 && goals.getRemember() != -1 && goals.getAction() != -1;
                completeProfileButton.setVisibility(completed ? View.GONE : View.VISIBLE);
            }
        });

        d.show();
    }

    /**
     * The session's user path is what makes this show the current user's own public profile. The
     * application is used as the intent context.
     */
    void openPublicProfile() {
        if (!isAttachedToActivity()) {
            return;
        }

        MainApplication application = getMainApplication();

        startActivity(UserProfileActivity.createIntent(application, application.getSessionManager().getUserPath()), UserProfileActivity.makeEnterAnimationBundle(application));
    }

    /**
     * Sends a Firebase password reset email. It returns early when detached, when no user is
     * loaded, when offline (with a toast), or when the email is empty.
     */
    void sendPasswordReset() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        User user = getMainApplication().getSessionManager().getUser();
        if (user == null) {
            return;
        }

        if (DeviceUtils.isOffline(activity)) {
            Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            return;
        }

        // The email comes from the User document combined with the current Firebase user, and
        // DB.isDisplayNameOrEmailEmpty decides whether it is usable.
        String email = user.getEmail(getMainApplication().getCurrentUser());
        if (!DB.isDisplayNameOrEmailEmpty(email)) {
            FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    // The success toast appears only when task.isSuccessful() holds. Other completions stay
                    // silent unless the cancel or failure listeners fire.
                    if (task.isSuccessful()) {
                        Toast.makeText(activity, R.string.check_your_email, Toast.LENGTH_LONG).show();
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    Toast.makeText(activity, R.string.canceled, Toast.LENGTH_LONG).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    MainActivity activity = getMainActivity();
                    if (activity == null) {
                        return;
                    }

                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Reads the current customer info and sets the membership label and both purchase buttons.
     * This is async, so the view updates are posted to the host activity's UI thread.
     */
    public void refreshMembershipStatus() {
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(final CustomerInfo purchaserInfo) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the "unlock_all" entitlement is checked. Its absence and an
                        // inactive entitlement are treated the same way.
                        EntitlementInfo info = purchaserInfo.getEntitlements().get("unlock_all");

                        // An active entitlement shows "PREMIUM" and hides upgrade and restore.
                        // Anything else shows "FREE" and shows both buttons.
                        if (info != null && info.isActive()) {
                            restoreSubscriptionButton.setVisibility(View.GONE);
                            premiumUpgradeButton.setVisibility(View.GONE);
                            membershipTypeText.setText("PREMIUM");
                        }
                        else {
                            membershipTypeText.setText("FREE");
                            premiumUpgradeButton.setVisibility(View.VISIBLE);
                            restoreSubscriptionButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Errors leave the membership label and buttons as they were.
            @Override
            public void onError(PurchasesError purchasesError) {

            }
        });
    }

    /**
     * Each time the page is shown, it asks for offerings and may hide the whole subscription
     * group. No code here makes the group visible again.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();

        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(Offerings offerings) {
                // The subscription group is hidden when there are no offerings or in a country
                // where the paywall is blocked. Nothing here shows it again.
                if (offerings.getAll().isEmpty() || ((BaseActivity) getActivity()).getUserSettings().isCountryBlocked(getActivity())) {
                    // The callback may not be on the main thread, so hiding the group is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionGroup.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onError(PurchasesError purchasesError) {

            }
        });
    }
}
