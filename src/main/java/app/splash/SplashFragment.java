/*
 * Shows the splash screen and, after a delay, moves to a next screen chosen from the login and
 * session state. If the application has no current user, the login state is checked and the result
 * leads to the intro or the welcome screen. Otherwise the code waits for the session manager, and
 * the stored user's goals and vitals decide between the intro and the main screen. runAfterDelay
 * and onResume share pendingAction, so a navigation step that falls due while the fragment is not
 * resumed is retried after the next resume.
 */
package app.splash;

import android.os.Bundle;
import android.os.Handler;

import com.veldenex.MainApplication;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.User;
import com.google.firebase.auth.FirebaseAuth;
import com.revenuecat.purchases.Purchases;
import com.underline.booktracker.R;

import onboarding.IntroFragment;
import app.session.SessionManager;
import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.welcome.WelcomeFragment;
import main.ui.MainFragment;

public class SplashFragment extends AnalyticsFragment {
    /**
     * At most one deferred action is kept; a second one that falls due before a resume replaces
     * the first.
     */
    Runnable pendingAction;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    // Runs the action after a delay, or keeps it for onResume if the fragment is not resumed by then
    private void runAfterDelay(Runnable action) {
        // The 1000 ms wait is counted from this call, and the resumed check is made only when the
        // wait ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wasResumed()) {
                    action.run();
                }
                else {
                    pendingAction = action;
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden splash schedules no navigation, either here or in onActivityCreated.
        if (wasHidden()) {
            return;
        }

        if (pendingAction != null) {
            // A stored action gets another full 1000 ms delay after resuming, and is kept again if
            // the fragment is not resumed by then.
            Runnable action = pendingAction;
            pendingAction = null;
            runAfterDelay(action);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (wasHidden()) {
            return;
        }

        final MainApplication mainApplication = getMainApplication();

        if (mainApplication.getCurrentUser() == null) {
            runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = getMainActivity();
                    // Navigation is dropped, and not retried, when the activity is gone or has
                    // already saved its state.
                    if (activity == null || activity.isStateSaved()) {
                        return;
                    }

                    BaseActivity.checkLoginState(getMainApplication(), new BaseActivity.ConnectionCallback() {
                        @Override
                        public void onConnectionChecked(boolean isLoggedIn) {
                            // The activity is fetched again because the login check may report
                            // later, after the outer check was made.
                            BaseActivity activity = getMainActivity();
                            if (activity == null || activity.isStateSaved()) {
                                return;
                            }

                            if (isLoggedIn) {
                                Analytics.getInstance().logLogin(getMainApplication(), true);

                                // The user has completed the login flow
                                String userId = FirebaseAuth.getInstance().getUid();
                                getMainApplication().handleLogin(FirebaseAuth.getInstance().getCurrentUser());
                                Purchases.getSharedInstance().logIn(userId);
                                Analytics.getInstance().setUserId(userId);

                                activity.showScreen(new IntroFragment(), true);
                            } else {
                                activity.showScreen(WelcomeFragment.newInstance(WelcomeFragment.WelcomeAction.None), true);
                            }
                        }
                    });
                }
            });
        }
        else {
            // Go to the main page if the user has accomplished their Onboarding
            Analytics.getInstance().logLogin(mainApplication, false);
            // Navigation waits for the session manager, and the delay starts only once the manager
            // reports ready.
            mainApplication.getSessionManager().runWhenReady(new SessionManager.PendingAction() {
                @Override
                public void run() {
                    runAfterDelay(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity activity = getMainActivity();
                            if (activity == null || activity.isStateSaved()) {
                                return;
                            }

                            User user = mainApplication.getSessionManager().getUser();
                            final Integer vitalCount = mainApplication.getSessionManager().getVitals().size();
                            Purchases.getSharedInstance().logIn(user.getDocumentDbId());
                            Analytics.getInstance().setUserId(user.getDocumentId());

                            // Any unset goal or an empty vitals list sends the user to the intro.
                            // For example, 12 books a year and 30 minutes a day with no vitals
                            // still shows the intro, while three non-zero values show the main
                            // screen.
                            if (user.getBooksPerYear() == 0
                                    || user.getMinutesPerDay() == 0
                                    || vitalCount == 0) {
                                activity.showScreen(new IntroFragment(), true);
                            }
                            else {
                                activity.showScreen(MainFragment.newInstance(null), true);
                            }
                        }
                    });
                }
            });
        }

        // Runs right away, before any delayed navigation fires.
        showViewOfClass();
    }

    @Override
    public String getScreenName() {
        return "splash";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_splash;
    }

    @Override
    public String getFragmentName() {
        return "ScreenSplash";
    }
}
