/*
 * Asks the user to log in or keep exploring and reports one boolean through the callback. The
 * login button reports true; explore and any other dismissal report false. The button handlers
 * detach the listener around dismiss, so the report from the dismiss override is skipped and each
 * button produces exactly one callback.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

public class RequestLoginDialog extends BaseDialog {
    LoginCallback listener;
    View loginButton, exploreButton;

    public RequestLoginDialog(AnalyticsContext analyticsProperties, BaseActivity activity, View keyboardSource, LoginCallback listener) {
        super(activity, analyticsProperties, R.style.full_screen_dialog);

        this.listener = listener;
        resizeToScreen();

        if (keyboardSource != null)
            KeyboardUtils.hideKeyboard(keyboardSource);
    }

    @Override
    public String getAnalyticsName() {
        return "request_login";
    }

    @Override
    public String getDialogId() {
        return "DialogRequestLogin";
    }

    /**
     * Every dismissal reports false, including back; the dismiss calls inside both button handlers
     * report nothing here, as those handlers report their own result. The null check covers a
     * dialog created without a listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Any dismissal reports that no login was requested
        if (listener != null)
            listener.onLoginResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_request_login,
                null);
        setContentView(view);
        loginButton = findViewById(R.id.login);
        exploreButton = findViewById(R.id.explore);

        loginButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.yes, getAnalytics());
                // Without clearing the listener, dismiss would first report false and this handler
                // would then report true. Restoring it afterwards keeps the field set for any
                // later dismissal.
                LoginCallback callback = listener;
                listener = null;
                dismiss();
                listener = callback;
                callback.onLoginResult(true);
            }
        });

        exploreButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.no, getAnalytics());
                // The same swap as login, so explore reports false once instead of twice.
                LoginCallback callback = listener;
                listener = null;
                dismiss();
                listener = callback;
                callback.onLoginResult(false);
            }
        });
    }

    public interface LoginCallback {
        public void onLoginResult(boolean loginRequested);
    }
}
