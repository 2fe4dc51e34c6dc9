/*
 * A UI unit that is not a fragment. init gives it a name, a login callback, a permission host and
 * an analytics context, and bind gives it a root view. Context and view lookups go through the
 * bound view, so getContext returns null until bind runs. The image and text capture callbacks are
 * empty hooks for subclasses.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import app.util.ImageUtils;
import app.util.LoginView;
import app.util.PermissionListener;
import app.util.RequestType;
import app.util.TextCapture;

import com.veldenex.core.analytics.AnalyticsContext;

public abstract class BaseView implements TextCapture.TextCallback, ImageUtils.ImageResultListener {

    public String name;
    protected View view;
    protected LoginView callback;
    protected PermissionListener host;
    protected AnalyticsContext navigationContext;

    public BaseView() {
    }

    /**
     * Only stores the references; nothing is checked, so any argument may be null.
     */
    public void init(String name, AnalyticsContext navigationContext, LoginView callback, PermissionListener host) {
        this.name = name;
        this.callback = callback;
        this.host = host;
        this.navigationContext = navigationContext;
    }

    public void bind(View view, Bundle savedInstance) {
        this.view = view;
    }
    public void onCreated(BaseActivity activity, Bundle savedInstanceState, Bundle intentBundle) {
    }

    //
    // Daily Operations
    //

    public Context getContext() {
        if (view != null) {
            return view.getContext();
        }
        return null;
    }

    /**
     * Throws NullPointerException before bind, because getView is then null. The cast is
     * unchecked, so a wrong T fails at the caller's assignment.
     */
    public <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    //
    // MAIN APPLICATION STUFF
    //

    public View getView() {
        return view;
    }
    public AnalyticsContext getAnalyticsContext() { return navigationContext; }

    @Override
    public void onSuccess(Context context, RequestType requestType, Bitmap image) {}
    @Override
    public void onTextRecognized(Context context, RequestType requestType, String text) {}
    @Override
    public void onError2(Context context, RequestType requestType, Throwable t) {}
    @Override
    public void onTextFailed(Context context, RequestType requestType, Throwable t) {}

}
