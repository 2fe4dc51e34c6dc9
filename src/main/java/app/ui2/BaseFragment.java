package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.registry.ObjectRegistry;
import app.util.ImageUtils;
import app.util.LoginView;
import app.util.PermissionListener;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.TextCapture;
import app.util.ViewAnimations;
import app.util.ViewUtils;

import com.veldenex.MainApplication;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;

/**
 *
 * This fragment implements the permission handling and login logic.
 * Children inherit basic fragment semantics:
 * - registration to watchDog
 * - unique fragmentTag
 * - using permissionHandler and shouldShowRationale()
 * - using Analytics
 * - clearing view listeners
 * - showing a progress spinner
 */
public abstract class BaseFragment extends Fragment
        implements PermissionListener, LoginView,
        TextCapture.TextCallback, ImageUtils.ImageResultListener {

    /**
     * Shared by every fragment. It is read only in onCreateView, so a change affects only views built
     * afterwards.
     */
    protected static boolean hideOnCreate;

    public BaseFragment() {
        // Field initializers have already run, so fragmentId is set. Subclass fields are not yet
        // set, so getFragmentName() must not depend on them here.
        watchDog.register(this, getFragmentTag());
    }

    // counts created fragments
    protected static int fragmentCount;
    // need a unique tag string
    protected int fragmentId = fragmentCount++;

    //
    // Fragments are registered under their fragment tag, aka <fragment name><unique number>
    //
    protected static ObjectRegistry watchDog = new ObjectRegistry("WatchDog for fragments");

    /**
     * Applies to fragments whose view is created afterwards
     * @param hideOnCreate hide the fragments on creation
     */
    public static void setHideOnCreate(boolean hideOnCreate) {
        BaseFragment.hideOnCreate = hideOnCreate;
    }

    //
    // resumed follows onResume() and onPause()
    //

    protected boolean hidden, resumed;
    /**
     * Child view type that showViewOfClass() animates; subclasses may replace it.
     */
    protected Class<? extends View> viewClass = TextView.class;


    // Every fragment can have a permission handler
    protected PermissionRequester permissionHandler = new PermissionRequester();
    /**
     * Built lazily by getAnalyticsContext() and reused until clearAnalyticsContext().
     */
    protected AnalyticsContext analyticsContextValue;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the host is gone, finishing or destroyed are dropped.
        if (getHostActivity() == null) {
            return;
        }
        // Every result is offered to both image and text handling, with this fragment as both
        // callbacks.
        ImageUtils.onActivityResult(getAnalyticsContext(), getContext(), requestCode, resultCode, data, this, this);
        TextCapture.onActivityResult(getAnalyticsContext(), getContext(), requestCode, resultCode, data, this, this);
    }

    public boolean wasHidden() {
        return hidden;
    }

    public boolean wasResumed() { return resumed; }

    public boolean isAttachedToActivity() { return getHostActivity() != null; }

    @Override
    public void showProgress() {
        BaseActivity activity = this.getHostActivity();
        if (activity == null) {
            return;
        }
        activity.showProgress();
    }

    @Override
    public boolean shouldShowRationale(String permission, int code) {
        BaseActivity activity = this.getHostActivity();
        if (activity == null) {
            // Without a usable host no rationale is shown.
            return false;
        }
        return shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Passes the visibility flag to the host activity.
     */

    public void setHiddenInActivity(boolean value) {
        BaseActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        activity.setWorkingVisible(value);
    }


    // Every fragment can host a ui and has affordances for showing the loginName ui and progress dialog
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Copied at view creation, so later setHideOnCreate() calls leave this fragment unchanged.
        hidden = hideOnCreate;

        int layoutId = getLayoutId();
        View retView = inflater.inflate(layoutId, container, false);

        // A hidden fragment's view stays GONE, and onDestroyView, onPause and onResume then skip their work.
        if (wasHidden()) {
            retView.setVisibility(View.GONE);
        }

        return retView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views of hidden fragments are left alone; otherwise listeners under this fragment's tag
        // are cleared.
        if (wasHidden()) {
            return;
        }
        ViewUtils.clearViewListeners(getFragmentTag(), getView());
    }

    @Override
    public void onPermissionsResult(String[] permissions, int request, int id) {
        BaseActivity activity = this.getHostActivity();
        if (activity == null) {
            return;
        }
        requestPermissions(permissions, request);
    }

    @Override
    public void startLogin(int messageId, int appId, int loginRequestCode, LoginActivity.LoginMode mode,
                           LoginActivity.LoginParams loginParams,
                           AnalyticsContext context, Analytics.RequestLoginType type) {
        BaseActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        // analytics check
        if ( type != null ) {
            // A null type skips the analytics event, but login still starts.
            Analytics.getInstance().logRequestLogin(context, type);
        }

        Intent loginIntent = LoginActivity.newLoginIntent(activity, messageId, appId, loginRequestCode,
                mode, loginParams, type);
        // The request code here is fixed at 796; loginRequestCode travels only inside the intent.
        startActivityForResult(loginIntent, 796, LoginActivity.getTransitionOptions(activity));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: hidden fragments were never added to the host, so there is nothing to
        // remove.
        if (wasHidden()) {
            return;
        }

        BaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.removeListener(this);
        }
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        this.permissionHandler.onPermissionResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments never become resumed and are never registered with the host.
        if (wasHidden()) {
            return;
        }
        resumed = true;
        BaseActivity activity = getHostActivity();
        if (activity != null) {
            // Paired with removeListener in onPause. The same hidden check guards both, so adds and
            // removes stay balanced.
            activity.addListener(this);
        }

    }


    public void showViewOfClass() {
        ViewAnimations.cascadeChildren(this.getView(), this.viewClass, null);
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns it.
        return (T) getView().findViewById(id);
    }

    /**
     * Null unless the activity is a BaseActivity that is neither finishing nor destroyed. Callers
     * in this class treat null as "do nothing".
     */
    public BaseActivity getHostActivity() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return null;
        }
        if (!(activity instanceof BaseActivity)) {
            return null;
        }

        // we are only OK if the activity is non-null and not in any way disposed
        BaseActivity baseActivity = (BaseActivity) activity;
        if (baseActivity.isFinishing()) {
            return null;
        }
        if (baseActivity.isDestroyed()) {
            return null;
        }

        return baseActivity;
    }

    public abstract String getFragmentName();
    public abstract String getScreenName();

    public String getPageName() {
        // Defaults to the screen name; the analytics context takes both.
        return getScreenName();
    }

    protected abstract int getLayoutId();

    public AnalyticsContext getAnalyticsContext() {
        // Getter values are read once. Later changes need clearAnalyticsContext() before they show
        // up.
        if (analyticsContextValue == null) {
            analyticsContextValue = new AnalyticsContext(getScreenName(), getPageName(),
                    getAnalyticsFlag(), getAnalyticsExtra(),
                    getAnalyticsSubtype(), getAnalyticsCategory());
        }
        return analyticsContextValue;
    }

    public void clearAnalyticsContext() {
        analyticsContextValue = null;
    }

    public AppConfig getNavigator() {
        BaseActivity activity = getHostActivity();
        if (activity == null) {
            return null;
        }
        return activity.getUserSettings();
    }

    /**
     * The fragment name followed by the unique fragment number
     */
    public String getFragmentTag() {
        // Example: name "Home" with fragmentId 3 gives "Home3". Ids come from a shared counter, so
        // each instance gets its own number.
        return getFragmentName() + fragmentId;
    }
    public void startActivityForResultWithOptions(Intent intent, int requestCode, Bundle options) {
        startActivityForResult(intent, requestCode, options);
    }

    /**
     * Names this instance to the adapters, queries and requests it owns; the same as the tag.
     */
    public String getInstanceName() {
        return getFragmentTag();
    }

    @Override
    public String toString() {
        return getFragmentName();
    }
    public boolean handleBackPress() {
        // Default is false; subclasses opt in.
        return false;
    }
    /**
     * Null defaults; subclasses override them to fill the analytics context.
     */
    public String getAnalyticsExtra()    { return  null; }
    public String getAnalyticsSubtype()  { return null; }
    public String getAnalyticsCategory() { return null; }
    public Boolean getAnalyticsFlag()    { return null; }

    @Override
    public LoginActivity.LoginParams parseLoginRequest( Intent intent) {
        return LoginActivity.getLoginParams(intent);
    }

    /**
     * Null without a usable host. A host that is a BaseActivity but not a MainActivity throws
     * ClassCastException.
     */
    public MainActivity getMainActivity() { return (MainActivity) getHostActivity(); }

    public MainApplication getMainApplication() {
        // Tries the activity's application first, then the context's application context. Any
        // failure, including a failed cast, yields null.
        MainApplication application = null;
        try {
            // Unlike getHostActivity(), no finishing or destroyed check is made here.
            Activity activity = this.getActivity();

            if (activity != null) {
                application = (MainApplication)activity.getApplication();
            }

            Context context = this.getContext();

            if ((application == null) && (context != null)) {
                application =(MainApplication)context.getApplicationContext();
            }
        } catch (Throwable e) {
        }

        return application;
    }

    public PermissionRequester getPermissionHandler() {
        return permissionHandler;
    }

    /**
     * No-op defaults; subclasses override the results they handle.
     */
    @Override
    public void onSuccess(Context context, RequestType requestType, Bitmap image) {}
    @Override
    public void onTextRecognized(Context context, RequestType requestType, String text) {}
    @Override
    public void onError2(Context context, RequestType requestType, Throwable t) {}

    @Override
    public void onTextFailed(Context context, RequestType requestType, Throwable t) {
        // No toast once the host is unusable. The toast uses the callback's context, and any
        // failure showing it is ignored.
        BaseActivity activity = this.getHostActivity();
        if (activity == null) {
            return;
        }
        try {
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
        } catch ( Throwable bah) {
        }
    }
    public boolean isLoginIntent(Intent intent) {
        return LoginActivity.isMigrateToNewUser(intent);
    }

}
