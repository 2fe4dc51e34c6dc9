/*
 * Base screen for the app's activities. It builds the window from the view that subclasses supply
 * in initViews, hosts fragment screens in the R.id.screen container, and handles keyboard,
 * connectivity, permission, login and activity-result callbacks for them. The lifecycle hooks
 * share this state: onCreate wires the views and starts the update check, onResume logs the screen
 * and registers the connectivity receiver and the application listener, onPause undoes both, and
 * onDestroy drops view references. Several flags persist in one private preferences file, and
 * every instance shares a static connectivity flag and static watch-dog registries.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.config.AppConfig;
import app.dialogs.AllBooksImportedDialog;
import app.dialogs.CenteredDialog;
import app.dialogs.RateDialog;
import app.models.Model;
import app.models.ModelCache;
import app.registry.ObjectRegistry;
import app.tasks.Task;
import util.DeviceUtils;
import app.util.ImageUtils;
import app.util.KeyboardUtils;
import app.util.KindleSync;
import app.util.LoginView;
import app.util.PermissionListener;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.TextCapture;
import app.util.ViewAnimations;
import app.util.ViewUtils;
import com.veldenex.MainApplication;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.documents.User;
import com.google.firebase.auth.FirebaseAuth;
import com.underline.booktracker.R;
import data.request.Request;
import data.request.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements PermissionListener, LoginView, TextCapture.TextCallback, ImageUtils.ImageResultListener, RequestManager.RequestsObserver {
    /**
     * Receives the outcome of checkLoginState: true after a successful sign-in task, false
     * otherwise.
     */
    public interface ConnectionCallback {
        void onConnectionChecked(boolean connected);
    }

    /**
     * Four animation resources for a fragment change, which showScreen applies in the order enter,
     * exit, pop enter, pop exit; the no-argument form gives horizontal slides.
     */
    public static class ScreenTransition {
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;

        public ScreenTransition() {
            enterAnim = R.anim.screen_horizontal_in;
            exitAnim = R.anim.screen_horizontal_out;
            popEnterAnim = R.anim.screen_horizontal_pop_in;
            popExitAnim = R.anim.screen_horizontal_pop_out;
        }

        public ScreenTransition(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
        }
    }

    /**
     * Registered only between onResume and onPause. Each network or Wi-Fi broadcast re-reads the
     * offline state and leaves it to updateConnectivity to decide whether anything changed.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectivity(!DeviceUtils.isOffline(context));
        }
    }

    /**
     * Sequence number taken from instanceCount at construction; it makes each watch-dog name
     * unique, e.g. the first three instances get the prefix plus 0, 1 and 2.
     */
    protected int instanceId;
    /**
     * Shared by all subclasses and not decremented in this class, so ids keep growing for the life
     * of the process.
     */
    protected static int instanceCount = 0;

    /**
     * Changed only by the global-layout listener, which calls onKeyboardToggled on each change.
     */
    protected boolean keyboardVisible;
    protected int keyboardHeight;

    /**
     * Static registries that record each activity, and the web view found in onCreate, under the
     * watch-dog name; the debug overlay's click resets ObjectRegistry.
     */
    protected static ObjectRegistry activityWatchDog = new ObjectRegistry("WatchDog for Activities");
    static ObjectRegistry webViewWatchDog = new ObjectRegistry("Watch dog for WebView");

    /**
     * Built lazily by getAnalyticsContext and then reused.
     */
    protected AnalyticsContext analyticsContextValue;

    /**
     * Fragments added through addListener, guarded by listLock. onDestroy sets both to null, so
     * addListener and removeListener must not run after that.
     */
    protected List<BaseFragment> listeners = new ArrayList<BaseFragment>();
    protected ReentrantLock listLock = new ReentrantLock();
    /**
     * Set in onCreate and onResume, cleared in onPause; read through isActivityResumed.
     */
    protected boolean resumed;
    protected boolean stateValid;

    /**
     * Found by id in onCreate after setContentView. The layout must contain R.id.working because
     * it is hidden at once, and jobs_view must exist before onRequestsChanged runs.
     */
    protected View screenView;
    protected View workingView;
    protected LinearLayout jobsView;
    protected TextView debugView;

    protected TextView connectivityView;
    /**
     * When true, onRequestsChanged still rebuilds the rows but keeps the jobs overlay gone.
     */
    protected boolean hideJobs;
    protected View contentView;
    /**
     * Static, so all instances share it, and it starts as connected. Once one screen records a
     * change, the others see no difference and stay silent. Example: going offline while screen A
     * is resumed shows A's banner, while screen B resumed later compares false with false and
     * shows nothing.
     */
    protected static boolean internetConnected = true;
    /**
     * Type of child that showEmptyState animates in cascade; TextView unless a subclass changes
     * it.
     */
    protected Class<? extends View> emptyViewClass = TextView.class;

    /**
     * Receives the platform's permission results from onRequestPermissionsResult.
     */
    protected PermissionRequester permissionHelper = new PermissionRequester();

    /**
     * Created in onCreate only when R.id.web_view is a WebView; otherwise it stays null, and
     * getWebViewHelper returns that null.
     */
    protected KindleSync webViewHelper;
    ConnectivityReceiver connectivityReceiver;

    /**
     * This runs before any subclass field initializer, so a subclass getWatchDogPrefix must not
     * depend on that subclass's own fields.
     */
    public BaseActivity() {
        instanceId = instanceCount++;
        activityWatchDog.register(this, getWatchDogName());
    }

    /**
     * Sticky immersive flags hide the status and navigation bars, only for subclasses that opt in.
     * They are applied on each onResume and again when the keyboard hides.
     */
    private void applyImmersiveMode() {
        if (shouldHideSystemUi()) {
            getContentView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * Compares dot-separated versions numerically part by part, returning a positive value when a
     * is newer. Each part keeps only its leading digits with leading zeros stripped, and a missing
     * part counts as empty. A shorter digit string is therefore smaller, and parts of equal length
     * compare as text. Example: 1.10 against 1.9 compares 10 with 9, lengths 2 and 1, giving 1.
     * 2.0 against 2 compares empty with empty, giving 0. 1.2-beta is read as 1.2.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].replaceAll("^0*(\\d*).*$", "$1") : "";
            String y = i < pb.length ? pb[i].replaceAll("^0*(\\d*).*$", "$1") : "";
            int c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Reads the installed versionName, then fetches and activates remote config. The completion
     * listener runs later, so it checks isAlive again before touching the UI. Settings are
     * refreshed from the config only when the fetch succeeds, but the comparison runs either way
     * with whatever settings are already held. Exceptions thrown while setting up the fetch are
     * dropped.
     */
    private void checkForAppUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String versionName = packageInfo.versionName;

            com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig =
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                getUserSettings().update(remoteConfig);
                            }

                            if (!isAlive()) return;

                            String androidVersion = getUserSettings().getAndroidVersion();

                            boolean forceUpdate = getUserSettings().getForceUpdate();
                            String message = getUserSettings().getAndroidUpdateMessage();

                            if (TextUtils.isEmpty(message)) {
                                // Fallback text when the config supplies no message.
                                message = getString(R.string.default_update_message);
                            }

                            // The prompt appears only when the configured version is newer than the
                            // installed versionName, compared part by part as numbers. Even then it appears only
                            // when forceUpdate is set, so a newer version without forceUpdate
                            // shows nothing.
                            if (compareVersions(androidVersion, versionName) > 0 /* is store newer? */) {
                                if (forceUpdate) {
                                    new CenteredDialog(
                                            Analytics.Name.update_app,
                                            getAnalyticsContext(),
                                            BaseActivity.this,
                                            getContentView(),
                                            getString(R.string.update_required),
                                            message,
                                            new CenteredDialog.CenteredOption[]{
                                                    new CenteredDialog.CenteredOption(
                                                            Analytics.ClickId.go_to_store,
                                                            R.string.go_to_store,
                                                            R.style.button_text_normal,
                                                            R.drawable.button_light_blue, 0)},
                                            (dialog, option) -> {
                                                onUpdateOption(forceUpdate, dialog, option);
                                            }).show();
                                }
                            }
                        }

                        // Dialog callback. With no option chosen and forceUpdate set, the dialog
                        // is shown again, so the prompt cannot be left; choosing the store option
                        // opens the store page.
                        private void onUpdateOption(boolean forceUpdate, CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                            if (!isAlive()) return;

                            if (option == null) {
                                if (forceUpdate) {
                                    dialog.show();
                                }
                            } else {
                                if (option.getTextRes() == R.string.go_to_store) {
                                    openStorePage(BaseActivity.this, getAnalyticsContext());
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
        }
    }

    /**
     * Waits on the task returned by FirebaseAuth k(). On success the signed-in user goes to the
     * application's handleLogin before the callback receives true. On failure the callback
     * receives false and the application is not touched.
     */
    public static void checkLoginState(MainApplication application, ConnectionCallback callback) {
        FirebaseAuth.getInstance().k()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {

                        if (task.isSuccessful()) {
                            com.google.firebase.auth.FirebaseUser user = task.getResult().getUser();
                            application.handleLogin(user);

                            callback.onConnectionChecked(true);
                        } else {
                            callback.onConnectionChecked(false);
                        }
                    }
                });
    }

    /**
     * Logs the visit, then opens the app's store listing through a market-scheme intent. If no
     * activity handles that intent, the address is rewritten to the web store form and opened
     * instead, and any failure there is dropped. The parameter shares the class's name, so
     * BaseActivity inside this method means the instance.
     */
    public static void openStorePage(BaseActivity BaseActivity, AnalyticsContext analyticsContext) {
        Analytics.getInstance().log(Analytics.StoreEvent.store_app_visit, analyticsContext);

        final String appPackageName = "market://details?id=" + BaseActivity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseActivity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                String newUri = appPackageName.toLowerCase();
                newUri = newUri.replace("market://details?id=", "https://play.google.com/store/apps/details?id=");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseActivity.startActivity(intent);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Shares the bv_activity preferences file with the Kindle login and rate-window flags; apply()
     * writes asynchronously.
     */
    public static void setKindleImportDone(Context context, boolean importDone) {
        context.getSharedPreferences("bv_activity", Context.MODE_PRIVATE).edit().putBoolean("kindle_import_done_showed", importDone).apply();
    }

    /**
     * Called once from onCreate, after setContentView, so the content view already has a tree
     * observer.
     */
    private void registerKeyboardListener() {
        // Check for keyboard
        ViewTreeObserver observer = getContentView().getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is reused for every layout pass instead of allocating one per callback.
            Rect r = new Rect();
            @Override
            public void onGlobalLayout() {
                if (getContentView() == null) return;

                getContentView().getWindowVisibleDisplayFrame(r);

                int screenHeight = ViewUtils.getRootHeight(getContentView());
                // Height hidden below the visible frame. Example: a root height of 2000 and a
                // visible bottom of 1200 give 800, which is above the threshold of 300 (15% of
                // 2000), so the keyboard counts as shown with height 800; a 100 px gap stays under
                // the threshold.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // Only transitions are reported. Further layouts with the keyboard still up
                    // neither call onKeyboardToggled again nor update keyboardHeight.
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        keyboardHeight = keypadHeight;
                        onKeyboardToggled(true, keypadHeight);
                    }
                }
                else {
                    // keyboard got hidden here
                    if (keyboardVisible) {
                        keyboardVisible = false;
                        keyboardHeight = 0;
                        onKeyboardToggled(false, 0);
                        reapplyImmersiveMode(BaseActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Subclasses return false to skip the logScreen call in onResume.
     */
    protected boolean shouldLogScreen() {
        return true;
    }

    /**
     * Called from the constructor through getWatchDogName; see the rule there.
     */
    public abstract String getWatchDogPrefix();

    public String getAnalyticsExtra() {
        return null;
    }

    public Boolean getAnalyticsFlag() {
        return null;
    }

    public String getAnalyticsSubtitle() {
        return null;
    }

    /**
     * Identifies the screen in analytics and is also the default screen name.
     */
    public abstract String getScreenId();
    public String getAnalyticsTag() {
        return null;
    }

    /**
     * Built from the subclass hooks on first use and cached, so later changes to what those hooks
     * return are not reflected in logged events.
     */
    public AnalyticsContext getAnalyticsContext() {
        if (analyticsContextValue == null) {
            analyticsContextValue = new AnalyticsContext(
                    getScreenId(),
                    getAnalyticsScreenName(),
                    getAnalyticsFlag(),
                    getAnalyticsTag(),
                    getAnalyticsSubtitle(),
                    getAnalyticsExtra());
        }

        return analyticsContextValue;
    }

    public String getAnalyticsScreenName() {
        return getScreenId();
    }

    /**
     * No-op hook called from the layout listener on the UI thread on each show or hide transition,
     * with height 0 on hide.
     */
    public void onKeyboardToggled(boolean visible, int keyboardHeight) {

    }

    /**
     * Shows the rating prompt only while the stored flag is unset, and only for a live activity
     * whose logged-in user has getShowRating true. The analytics context comes from the current
     * fragment if it was resumed, otherwise from the activity. Setting the flag right away stops
     * the prompt from appearing again.
     */
    @Override
    public void showProgress() {
        if (!isAlive()) return;

        User user = getMainApplication().getSessionManager().getUser();

        if (user == null) return;

        if (user.getShowRating() && !isRateWindowShown()) {
            AnalyticsContext context = null;
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null && fragment.wasResumed()) {
                context = fragment.getAnalyticsContext();
            }

            if (context == null) {
                context = getAnalyticsContext();
            }

            new RateDialog(context, this, getContentView()).show();

            setRateWindowShown(true);
        }
    }

    @Override
    public boolean shouldShowRationale(String permission, int permissionId) {
        // Returns false once the activity is finishing or destroyed.
        if (!isAlive()) return false;

        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    public AppConfig getUserSettings() {
        return getMainApplication().getConfigManager();
    }

    protected ScreenTransition createTransition() {
        return new ScreenTransition();
    }

    /**
     * Prefix plus instance number, e.g. prefix x with id 3 gives x3; getInstanceName, getDb and
     * getRequestTag all return this value.
     */
    public String getWatchDogName() {
        return getWatchDogPrefix() + instanceId;
    }

    /**
     * Names this instance to the adapters, queries and requests it owns; the same as the
     * watch-dog name.
     */
    public String getInstanceName() {
        return getWatchDogName();
    }

    /**
     * The owner of the queries, requests and image loads started by this screen: the watch-dog
     * name, under the names the screens call it by.
     */
    public String getDb() {
        return getWatchDogName();
    }

    public String getRequestTag() {
        return getWatchDogName();
    }

    public KindleSync getWebViewHelper() {
        return webViewHelper;
    }

    public MainApplication getMainApplication() {
        return ((MainApplication) getApplication());
    }

    public MainApplication getApp() {
        return getMainApplication();
    }

    /**
     * Starts the platform request with reqId as the request code; reqCode is not used here.
     * Results come back through onRequestPermissionsResult, which passes them to permissionHelper.
     */
    @Override
    public void onPermissionsResult(String[] permissions, int reqId, int reqCode) {
        if (!isAlive()) return;

        ActivityCompat.requestPermissions(this, permissions, reqId);
    }

    /**
     * The caller chooses T, so a key holding another Model type fails with ClassCastException
     * where the result is assigned.
     */
    public <T extends Model> T getStore(String storeKey) {
        return getMainApplication().getViewModel(storeKey);
    }

    public ModelCache getDebugInfo() {
        return getMainApplication().getViewModelProvider();
    }

    /**
     * Logs the login request only when a login type is given, then starts the login screen for a
     * result with the fixed request code 796 and its transition options.
     */
    @Override
    public void startLogin(int fromBoot, int klUserId, int numKlBooks,
                           LoginActivity.LoginMode mode, LoginActivity.LoginParams loginParams, AnalyticsContext context, Analytics.RequestLoginType loginType) {

        if (loginType != null) {
            Analytics.getInstance().logRequestLogin(context, loginType);
        }

        Intent intent = LoginActivity.newLoginIntent(BaseActivity.this, fromBoot, klUserId, numKlBooks, mode,
                loginParams, loginType);
        startActivityForResult(intent, 796, LoginActivity.getTransitionOptions(this));
    }

    @Override
    public LoginActivity.LoginParams parseLoginRequest(Intent intent) {
        return LoginActivity.getLoginParams(intent);
    }

    public PermissionRequester getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Returns the primary navigation fragment set by showScreen, or null when there is none; a
     * primary fragment of another type throws ClassCastException.
     */
    public AnalyticsFragment getCurrentFragment() {
        return (AnalyticsFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Both this getter and getContentRoot return the view set by initViews or setContentRoot; it
     * is null after onDestroy.
     */
    public View getContentView() {
        return contentView;
    }

    public View getContentRoot() {
        return contentView;
    }

    /**
     * Same as setting contentView in initViews.
     */
    public void setContentRoot(View view) {
        contentView = view;
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    public boolean isKindleImportDone() {
        return getSharedPreferences("bv_activity", Context.MODE_PRIVATE).getBoolean("kindle_import_done_showed", false);
    }

    /**
     * True from onCreate until onPause, and again from onResume. Activity.isResumed() is final on
     * the platform, hence the name.
     */
    public boolean isActivityResumed() {
        return resumed;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    protected boolean shouldHideSystemUi() {
        return false;
    }

    public boolean isKindleLoginValid() {
        return getSharedPreferences("bv_activity", Context.MODE_PRIVATE).getBoolean("kindle_login_valid", false);
    }

    public boolean isRateWindowShown() {
        return getSharedPreferences("bv_activity", Context.MODE_PRIVATE).getBoolean("rate_window_shown", false);
    }

    /**
     * False once finishing or destroyed. Delayed callbacks in this class check it before touching
     * views or showing dialogs.
     */
    public boolean isAlive() {
        if (isFinishing()) return false;

        return !isDestroyed();
    }

    public boolean isActive() {
        return isAlive();
    }

    /**
     * Valid only after onCreate, where workingView is looked up.
     */
    public boolean isWorkingVisible() {
        return workingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Marks the state as valid again once fragments resume after a saved state.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        stateValid = true;
    }

    /**
     * Must set contentView, directly or through setContentRoot, before it returns, because
     * onCreate passes it to setContentView right after.
     */
    protected abstract void initViews();

    /**
     * Acts only when the reported state differs from the static flag. A reconnect schedules a data
     * sync, the flag is updated, and a banner shows the new state. Any Throwable is swallowed; a
     * failure after the flag is set leaves the flag updated with no banner.
     */
    protected void updateConnectivity(boolean connected) {
        try {
            MainApplication application = (MainApplication) getApplicationContext();

            if (internetConnected != connected) {
                if (connected) {
                    application.getDataStore().scheduleSync(this);
                }

                internetConnected = connected;

                connectivityView.setText(connected ? R.string.internet : R.string.no_internet);
                connectivityView.setVisibility(View.VISIBLE);

                // The hide is posted on the main looper and skipped if the activity has died
                // meanwhile. A second change within 3 seconds posts another hide, and the earlier
                // one still fires.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive()) {
                            if (connectivityView != null) connectivityView.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Hides the keyboard first, then pops one back stack entry.
     */
    public void popFragments() {
        KeyboardUtils.hideKeyboard(getContentView());
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Flag 0 keeps the named entry and pops only the entries above it.
     */
    public void popBackStackTo(String backStackName) {
        getSupportFragmentManager().popBackStack(backStackName, 0);
    }

    /**
     * Paired with unregisterConnectivityReceiver in onPause. It also pushes the current state
     * right away, so a change that happened while paused is picked up on resume.
     */
    void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(connectivityReceiver, filter);

        updateConnectivity(!DeviceUtils.isOffline(this));
    }

    public void removeListener(BaseFragment baseFragment) {
        listLock.lock();
        listeners.remove(baseFragment);
        listLock.unlock();
    }

    public void setKindleLoginValid(boolean isValid) {
        getSharedPreferences("bv_activity", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("kindle_login_valid", isValid).apply();
    }

    /**
     * Forwards every result to both the image helper and the text-capture helper, with this
     * activity as their listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!isAlive()) return;

        ImageUtils.onActivityResult(getAnalyticsContext(), this,
                requestCode, resultCode, data, this, this);
        TextCapture.onActivityResult(getAnalyticsContext(), this,
                requestCode, resultCode, data, this, this);
    }

    @Override
    public void onBackPressed() {
        // When a fragment is shown, default back handling runs only if handleBackPress() returns
        // false. With no fragment shown, it always runs.
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (!fragment.handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Draws the status bar background in the subclass color, with dark icons when
        // isLightStatusBar is true; passing 0 clears every other system UI flag on the decor view.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                isLightStatusBar() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        window.setStatusBarColor(getStatusBarColor());

        setContentView(getContentView());

        // These lookups need the layout set just above.
        screenView = findViewById(R.id.screen);
        workingView = findViewById(R.id.working);
        jobsView = (LinearLayout) findViewById(R.id.jobs_view);
        debugView = (TextView) findViewById(R.id.debug);
        connectivityView = (TextView) findViewById(R.id.connectivity_info);
        workingView.setVisibility(View.GONE);

        // Installs an empty VM policy, replacing any VM-wide StrictMode checks for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Keyboard tracking and the update check both rely on the content view set above.
        registerKeyboardListener();

        checkForAppUpdate();

        // The WebView helper and its watch-dog entry exist only for layouts whose R.id.web_view is
        // a WebView.
        View view = findViewById(R.id.web_view);
        if (view instanceof WebView) {
            webViewHelper = new KindleSync((WebView) view);
            webViewWatchDog.register(view, getWatchDogName());
         }

        // Debug-only overlay. The runnable below runs once immediately, then reposts itself every
        // 500 ms until the activity is no longer alive.
        if (ModelCache.Companion.isDebug()) {
            debugView.setVisibility(View.VISIBLE);

            new Runnable(){
                @Override
                public void run() {
                    if (!isAlive()) return;

                    MainApplication app = (MainApplication) getApplication();
                    StringBuilder sb = new StringBuilder();

                    if (ModelCache.Companion.isDebug()) {
                        sb.append("\n");
                        sb.append(app.getViewModelProvider().toString());
                    }

                    debugView.setText(sb.toString());

                    new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                }
            }.run();

            debugView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A click clears the registries and hides the overlay for 6 seconds; a long
                    // click hides it with no timer to bring it back.
                    ObjectRegistry.reset();

                    debugView.setVisibility(View.GONE);

                    // show back again after 6 secs
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            debugView.setVisibility(View.VISIBLE);
                        }
                    }, 6000);
                }
            });

            debugView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    debugView.setVisibility(View.GONE);

                    return true;
                }
            });
        }

        // Both flags start true, so from creation the screen counts as resumed and may commit
        // fragment transactions.
        resumed = true;
        stateValid = true;
    }

    @Override
    protected void onDestroy() {
        // Clears listeners registered under this watch-dog name and drops view and helper
        // references; any failure is swallowed so that super.onDestroy still runs.
        try {
            ViewUtils.clearViewListeners(getWatchDogName(), getContentView());

            listLock.lock();
            // From here on, addListener and removeListener would throw, so fragments must stop
            // calling them before the activity is destroyed.
            listeners = null;
            listLock.unlock();

            listLock = null;

            contentView = null;
            jobsView = null;
            debugView = null;
            connectivityView = null;
            emptyViewClass = null;
            permissionHelper = null;
            connectivityReceiver = null;

        } catch (Throwable t) {
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Undoes onResume: the receiver is unregistered and the activity is removed from the
        // application's listeners.
        super.onPause();

        resumed = false;

        unregisterConnectivityReceiver();

        MainApplication application = getMainApplication();
        if (application != null) {
            application.removeListener(this);
        }
    }

    void unregisterConnectivityReceiver() {
        // Must follow a matching register, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!isAlive()) return;

        permissionHelper.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyImmersiveMode();

        if (shouldLogScreen()) {
            Analytics.getInstance().logScreen(getAnalyticsContext());
        }

        resumed = true;

        // Registration happens on every resume and pairs with the unregister in onPause.
        registerConnectivityReceiver();

        MainApplication application = getMainApplication();
        if (application != null) {
            application.addListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // From here stateValid stays false until onCreate or onResumeFragments sets it again. isStateSaved
        // returns the negation of this flag.
        stateValid = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the start to the application for each instance; onStop reports the matching
        // stop.
        MainApplication application = getMainApplication();
        if (application != null) {
            application.activityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainApplication application = getMainApplication();
        if (application != null) {
            application.activityStopped(this);
        }
    }

    /**
     * Set by the rating prompt; once true, showProgress() shows nothing until the flag is cleared.
     */
    public void setRateWindowShown(boolean rateShown) {
        getSharedPreferences("bv_activity", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("rate_window_shown", rateShown).apply();
    }

    /**
     * Shows or hides the working indicator; hideProgress and showProgress(boolean) both route
     * here.
     */
    public void setWorkingVisible(boolean isWorking) {
        workingView.setVisibility(isWorking ? View.VISIBLE : View.GONE);
    }

    /**
     * The working indicator; showProgress() without an argument is the rating prompt.
     */
    public void showProgress(boolean visible) {
        setWorkingVisible(visible);
    }

    public void hideProgress() {
        setWorkingVisible(false);
    }

    /**
     * Shows the import-finished dialog unless the stored flag is set. This method never sets the
     * flag, which changes only through setKindleImportDone. The analytics context is chosen as in
     * showProgress, and errors are dropped.
     */
    public void showKindleImportDialog() {
        try {
            if (isKindleImportDone()) return;

            MainApplication application = getMainApplication();
            if (application != null) {
                AnalyticsContext context = null;
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null && fragment.wasResumed()) {
                    context = fragment.getAnalyticsContext();
                }

                if (context == null) {
                    context = getAnalyticsContext();
                }

                new AllBooksImportedDialog(context, this, getContentView()).show();
            }
        } catch (Throwable t) {
        }
    }

    public void addListener(BaseFragment baseFragment) {
        listLock.lock();
        listeners.add(baseFragment);
        listLock.unlock();
    }

    @Override
    public void onError2(Context context, RequestType requestType, Throwable error) {
    }

    /**
     * Replaces the fragment in the screen container and makes it the primary navigation fragment
     * used by getCurrentFragment and onBackPressed. With reset, the back stack is cleared first
     * and the new fragment is not added to it; otherwise it is pushed under its fragment name,
     * which popBackStackTo can target. commit throws if called after onSaveInstanceState, which
     * callers can check through isStateSaved.
     */
    public void showScreen(AnalyticsFragment fragment, boolean reset) {
        KeyboardUtils.hideKeyboard(getContentView());

        screenView.setVisibility(View.VISIBLE);

        if (reset) {
            popAllFragments();
        }

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        ScreenTransition transition = createTransition();

        // A subclass may return null from createTransition to skip the custom animations.
        if (transition != null) {
            transaction.setCustomAnimations(
                    transition.enterAnim,
                    transition.exitAnim,
                    transition.popEnterAnim,
                    transition.popExitAnim
            );
        }

        if (!reset) {
            transaction.addToBackStack(fragment.getFragmentName());
        }

        transaction.setPrimaryNavigationFragment(fragment);
        transaction.replace(R.id.screen, fragment);

        transaction.commit();
    }

    public boolean isStateSaved() {
        return !stateValid;
    }

    /**
     * Rebuilds the jobs overlay from scratch on each call. Each tracked request gets one
     * translucent vertical block, with a header line for the request and one indented line per
     * loader task. Lines with an error use a different color and append the error message, and
     * unfinished items end in dots.
     */
    @Override
    public void onRequestsChanged(List<RequestManager.TrackedRequest> tracked) {
        jobsView.removeAllViews();

        jobsView.setVisibility(hideJobs ? View.GONE : View.VISIBLE);

        for (RequestManager.TrackedRequest t : tracked) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(0x80000000);
            linearLayout.setPadding(10, 10, 10, 10);
            linearLayout.setClickable(false);
            linearLayout.setFocusable(false);

            jobsView.addView(linearLayout);

            Request r = t.getRequest();
            int color = r.getError() == null ? 0xFFFFEA00 : 0xFFFF9000;

            // A finished request shows getStartTime() followed by ms.
            String text = r.getKey() + (r.isFinished() ? " "+ r.getStartTime() + " ms" : " ... ");
            if (r.getError() != null) {
                text = text + " " + r.getError().getMessage();
            }

            TextView v = new TextView(this);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            v.setTextColor(color);
            v.setText(text);

            linearLayout.addView(v);

            for(Task task : t.getLoaders()) {
                // Indentation is one tab plus one per group level, then a dash, so countGroups 2
                // gives three tabs before the dash.
                int tabs = task.countGroups();
                String prefix = "\t";
                for(int i = 0; i<tabs; i++) {
                    prefix += "\t";
                }

                prefix += " - ";

                color = task.getError() == null ? Color.WHITE : 0xFFFF9000;
                text = task.getName() +
                        (task.isFinished() ? " " + task.getDuration() + " ms" : " ...");
                if (task.getError() != null) {
                    text = text + " " + task.getError().getMessage();
                }

                v = new TextView(this);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                v.setTextColor(color);
                v.setText(prefix + text);

                linearLayout.addView(v);
            }
        }
    }

    /**
     * Shows the capture error as a long toast; a failure to show it is dropped.
     */
    @Override
    public void onTextFailed(Context context, RequestType requestType, Throwable error) {
        if (!isAlive()) return;

        try {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onSuccess(Context context, RequestType requestType, Bitmap bitmap) {
        // ignore
    }

    @Override
    public void onTextRecognized(Context context, RequestType requestType, String text) {
        // ignore
    }

    /**
     * Animates in cascade the content view's children of type emptyViewClass.
     */
    public void showEmptyState() {
        ViewAnimations.cascadeChildren(getContentView(), emptyViewClass, null);
    }

    /**
     * Sets BaseFragment's static hide flag before the pop and clears it after; showScreen calls
     * this when reset is true.
     */
    public void popAllFragments() {
        try {
            BaseFragment.setHideOnCreate(true);
            // 1 pops inclusively down to the root of the back stack
            getSupportFragmentManager().popBackStack(null, 1);
            BaseFragment.setHideOnCreate(false);
        } catch (Throwable t) {
        }
    }

    /**
     * Static entry the keyboard listener uses to reach the private applyImmersiveMode.
     */
    static void reapplyImmersiveMode(final BaseActivity activity) {
        activity.applyImmersiveMode();
    }
}
