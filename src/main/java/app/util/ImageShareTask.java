/*
 * Task that, when started, posts an image share to the main thread; the posted ShareImageRunnable
 * reads this task's file, activity and analytics fields and reports success or failure back to it.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import app.tasks.Task;
import app.ui2.BaseActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.BVDocument;

import java.io.File;

class ImageShareTask extends Task<BVDocument> {
	final File file;
	final BaseActivity activity;
	final boolean showToast;
	final Analytics.ShareType shareType;
	final AnalyticsContext analyticsContext;

	ImageShareTask(File file, BaseActivity activity, boolean showToast, Analytics.ShareType shareType, AnalyticsContext analyticsContext) {
		super();
		this.file = file;
		this.activity = activity;
		this.showToast = showToast;
		this.shareType = shareType;
		this.analyticsContext = analyticsContext;
	}

	@Override
	public Task<BVDocument> start2(BVDocument input) {
		super.start2(input);
		// Posting to the main looper lets the chooser and toast run on the UI thread, whichever
		// thread starts the task.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ShareImageRunnable(this));
		return this;
	}
}
