/*
 * Base for the app's dialogs. It gives each instance a sequential id, its own AnalyticsContext
 * (which onCreate names with the subclass's getAnalyticsName) and a record of the content view. On
 * create it logs a screen unless shouldLogScreen is overridden to return false. On dismiss it
 * invalidates the analytics screens and then calls the optional OnDismissListener. Subclasses
 * supply getAnalyticsName and getDialogId and call super.onCreate before building their views.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.veldenex.MainApplication;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;

import app.ui2.BaseActivity;

public abstract class BaseDialog extends Dialog {

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Shared by every subclass and incremented on each construction, so ids run 0, 1, 2 across all
     * dialog types together.
     */
    protected static int instanceCounter = 0;

    protected int id;
    protected AnalyticsContext analytics;
    protected BaseActivity activity;
    protected OnDismissListener dismissListener;
    protected View contentView;

    public BaseDialog(BaseActivity activity, AnalyticsContext analyticsContext, int style) {
        super(activity, style);

        this.activity = activity;
        this.id = BaseDialog.instanceCounter++;
        this.analytics = new AnalyticsContext(analyticsContext);
    }

    protected static String toSlug(String string) {
        // Keeps only ASCII letters and digits, then lowercases, so "Rate it!" becomes "rateit".
        return string.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    public AnalyticsContext getAnalytics() {
        return analytics;
    }

    public abstract String getAnalyticsName();

    @Override
    public void dismiss() {
            super.dismiss();

        // Runs after the window is dismissed and before the listener, so the listener is called
        // only once the analytics call has been made.
        Analytics.getInstance().invalidateScreens();

        if(dismissListener != null)
            dismissListener.onDismiss();
    }

    public abstract String getDialogId();

    /**
     * Combines the type id with the instance id, so "DialogBottom" and 3 give "DialogBottom3".
     */
    public String getUniqueName() {
        return getDialogId() + id;
    }

    protected MainApplication getApp() {
        return (MainApplication) getContext().getApplicationContext();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The display size already follows the current orientation and is used as is. For example,
     * 2340x1080 in landscape gives a window 2340 wide and 1080 high.
     */
    public void resizeToScreen() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting; only width and
        // height are replaced.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name must be set before logScreen so that the logged context carries this dialog's
        // name.
        analytics.setName(getAnalyticsName());

        if(shouldLogScreen())
            Analytics.getInstance().logScreen(getAnalytics());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        contentView = view;
    }

    @Override
    public String toString() {
        return getUniqueName();
    }

    public boolean shouldLogScreen() {
        return true;
    }
}
