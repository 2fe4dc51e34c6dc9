/*
 * Logs a screen view each time this fragment resumes while not hidden, unless a subclass overrides
 * shouldLogScreen to return false.
 */
package app.ui2;

import com.veldenex.core.analytics.Analytics;

public abstract class AnalyticsFragment extends BaseFragment {

    protected boolean shouldLogScreen() { return true; }
    @Override
    public void onResume() {
        super.onResume();
        if ( this.wasHidden()) {
            return;
        }
        if ( shouldLogScreen() ) {
            Analytics.getInstance().logScreen(this.getAnalyticsContext());
        }
    }
}
