/*
 * A fragment used as a pager page. Once the activity is created it reads its index from the
 * "page_index" argument, or uses 0 if there are no arguments. It tracks visibility through
 * onPageShown and onPageHidden, and showing a page logs a screen view unless shouldLogScreen is
 * overridden to return false.
 */
package app.ui2;

import android.os.Bundle;

import com.veldenex.core.analytics.Analytics;

/**
 * Implemented for viewPagers
 */


public abstract class PageFragment extends BaseFragment {

    protected int pageIndex;
    protected boolean visible;

    public PageFragment() {}

    public int getPageIndex(){
        return pageIndex;
    }

    public boolean isVisibleToUser() { return visible; }

    public void onPageHidden() {
        visible = false;
    }

    public void onPageShown() {
        visible = true;
        if ( shouldLogScreen() ) {
            Analytics.getInstance().logScreen(getAnalyticsContext());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageIndex = 0;
        if (this.getArguments() != null) {
            pageIndex = this.getArguments().getInt("page_index", 0);
        }
    }

    protected boolean shouldLogScreen() {
        return true;
    }
}
