/*
 * Handles the storage permission answer for sharing a quote as a picture. When access is granted
 * and the activity is alive, it gets a .jpg file for the quote's id from the repository and
 * schedules that file's deletion. It then submits a request that fetches the quote image and
 * shares it.
 */
package app.util;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.Quote;
import data.request.RequestManager;

import android.util.Log;
import android.widget.Toast;

import com.underline.booktracker.R;

import java.io.File;

class PictureShareCallback implements PermissionRequester.PermissionCallback {
	final QuoteShareListener listener;
	final Quote quote;

	PictureShareCallback(QuoteShareListener listener, Quote quote) {
		this.listener = listener;
		this.quote = quote;
	}

	@Override
	public void onAccepted() {
		if (!listener.activity.isAlive()) {
			return;
		}

		try {
			ExternalFileManager fileManager = listener.activity.getMainApplication().getRepository();
			File file = fileManager.createFile(listener.activity, quote.getDocumentDbId(), ".jpg");

			fileManager.scheduleDelete(listener.activity, file);

			RequestManager.getInstance().submit(ShareUtils.prepareImageShare(listener.analyticsContext.getName(), Analytics.ShareType.quote, listener.analyticsContext, listener.activity, quote.getImageUrl(), file, true));
		} catch (Throwable e) {
			Log.e("PictureShareCallback", "Could not prepare picture share", e);
			Toast.makeText(listener.activity, R.string.server_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDenied() {

	}
}
