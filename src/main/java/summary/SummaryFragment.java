/*
 * Displays a vital's book title and content in a scrolling page and switches to an empty container
 * when the content is empty. Scroll events and layout changes feed updateScrollProgress. It keeps
 * the furthest read ratio reached and reports it to the host VitalActivity's view detail while the
 * page is visible to the user. View references are looked up in onViewCreated, configured and
 * bound in onActivityCreated, and dropped in onDestroyView. The page registers with the activity
 * on resume and unregisters on pause.
 */
package summary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.scrollers.ViewScrollView;
import com.underline.booktracker.R;

import app.util.ViewUtils;
import scrolling.ScrollListener;
import ui.vital.BaseDocumentsFragment;

public class SummaryFragment extends BaseDocumentsFragment {
	View contentContainer;
	View emptyContainer;
	TextView titleView;
	TextView contentView;
	ViewScrollView scrollView;
	View scrollChild;

	/**
	 * Furthest fraction of the content reached, kept between its start of 0 and 1; it only grows.
	 */
	float readRatio = 0.0f;

	private void updateEmptyState (boolean empty) {
		contentContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	private void bindVital () {
		final Vital vital = getVital();
		// With no vital, the views and the empty state are left unchanged.
		if (vital == null) return;
		
		titleView.setText(vital.getBookTitle());
		// Hides the title when the book title is null or empty.
		titleView.setVisibility(!TextUtils.isEmpty(vital.getBookTitle()) ? View.VISIBLE : View.GONE);
		titleView.setEnabled(true);
		
		contentView.setText(vital.getContent());
		contentView.setEnabled(true);

		updateEmptyState(TextUtils.isEmpty(vital.getContent()));
	}

	private void reportProgress () {
		// A page the user cannot see reports nothing, so it does not overwrite the activity's view
		// detail.
		if (isVisibleToUser()) {
			VitalActivity activity = (VitalActivity) getHostActivity();
			if (activity != null) {
				AnalyticsViewDetail detail = activity.getViewDetail();
				if (detail != null)
					detail.update(AnalyticsContext.getNONE(), readRatio);
			}
		}
	}

	private void updateScrollProgress (int scrollY) {
		// Uses the bottom edge of the viewport in content terms. For example, a scroll of 300 with
		// a 900-high viewport over a 2400-high child gives 1200/2400 = 0.5. The max keeps a larger
		// earlier value, and the min caps the ratio at 1 when the viewport reaches past the child.
		final int scrolled = scrollY + scrollView.getHeight();
		final int length = scrollChild.getHeight();

		readRatio = Math.min(1, Math.max(readRatio, (float) (scrolled) / length));
		reportProgress();
	}

	@Override
	public void onPageShown () {
		super.onPageShown();

		reportProgress();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (wasHidden())
			return;

		// Drops view references after onDestroyView so they are not held past the view's life.
		contentContainer = null;
		emptyContainer = null;
		titleView = null;
		contentView = null;
		scrollView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (wasHidden())
			return;

		VitalActivity activity = (VitalActivity) getHostActivity();
		if (activity != null)
			activity.unregisterFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (wasHidden())
			return;

		VitalActivity activity = (VitalActivity) getHostActivity();
		if (activity != null)
			activity.registerFragment(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (wasHidden())
			return;

		contentContainer = findView(R.id.content_container);
		emptyContainer = findView(R.id.empty_content_container);
		titleView = (TextView) findView(R.id.title);
		contentView = (TextView) findView(R.id.content);
		scrollView = (ViewScrollView) findView(R.id.content_scroll);
		scrollChild = findView(R.id.scroll_child);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (wasHidden())
			return;

		final boolean synchronizedFlag = getMainApplication().getCurrentUser() != null;
		// Bottom padding is 20dp only for read-only pages with a current user, and 105dp
		// otherwise. Turning clipToPadding off lets the content scroll through that padding.
		final int padding = (int) ViewUtils.dpToPx(getContext(), readOnly && synchronizedFlag ? 20 : 105);

		scrollView.setPadding(0, 0, 0, padding);
		scrollView.setClipToPadding(false);
		scrollView.setListener(new ScrollListener() {
			@Override
			public void onScrolled(int scrollX, int scrollY) {
				updateScrollProgress(scrollY);
			}
		});

		// Recomputes progress after each layout, so content shorter than the viewport can reach a
		// ratio of 1 without any scroll event.
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				updateScrollProgress(scrollView.getScrollOffsetY());
			}
		});

		bindVital();
	}

	@Override
	public String getScreenName() {
		return "summary";
	}

    @Override
    protected int getLayoutId() {
        return R.layout.page_sumary;
    }

    @Override
    public String getFragmentName() {
        return "PageSummary";
    }
}
