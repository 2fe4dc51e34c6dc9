/*
 * Interface for a login screen, so login logic can show progress, and start the login flow with
 * photo listing sizes, a camera request code, mode, params and analytics data. It can also launch
 * other activities and parse login parameters from an incoming intent.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;

import com.veldenex.activities.login.LoginActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;

public interface LoginView {

    public void showProgress();
    public void startLogin(int photoListingWidth,
                           int photoListingHeight,
                           int cameraRequestCode,
                           LoginActivity.LoginMode mode,
                           LoginActivity.LoginParams params,
                           AnalyticsContext analyticsContext,
                           Analytics.RequestLoginType requestLoginType);
    public void startActivity(Intent i);
    public void startActivity(Intent i, Bundle options);
    public void startActivityForResult(Intent i, int requestCode);
    public LoginActivity.LoginParams parseLoginRequest(Intent intent);

}
