/*
 * Main-thread body of ImageShareTask: it sends the task's file to a chooser as an image,
 * optionally shows a top toast, logs the share type, then marks the task succeeded. Any exception
 * marks it failed instead and skips success.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.veldenex.core.analytics.Analytics;
import com.underline.booktracker.R;

class ShareImageRunnable implements Runnable {
	final ImageShareTask task;

	ShareImageRunnable(ImageShareTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri bmpUri = Uri.fromFile(task.file);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			task.activity.startActivity(Intent.createChooser(intent, "Share image using"));
			if (task.showToast) {
				Toast toast = Toast.makeText(task.activity, R.string.share_info, Toast.LENGTH_LONG);
				// The toast sits at the top, offset by 10 dp converted to pixels for the screen
				// density.
				toast.setGravity(Gravity.TOP, 0, (int) ViewUtils.dpToPx(task.activity, 10));
				toast.show();
			}

			Analytics analytics = Analytics.getInstance();
			analytics.log(task.shareType, task.analyticsContext);
		} catch (Throwable e) {
			task.fail(null, e);
			return;
		}
		task.succeed(null);
	}
}
