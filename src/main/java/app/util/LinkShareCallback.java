/*
 * Receives the outcome of the link request on OkHttp's thread and posts the matching runnable to
 * the main looper. There the listener hears the result, and the link is shared as text either way.
 * It holds every value those runnables read.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class LinkShareCallback implements Callback {
	final ShareUtils.ShareResultListener listener;
	final LoginView view;
	final Analytics.ShareType shareType;
	final AnalyticsContext analyticsContext;
	final Context context;
	final int titleRes;
	final String url;

	LinkShareCallback(ShareUtils.ShareResultListener listener, LoginView view, Analytics.ShareType shareType, AnalyticsContext analyticsContext, Context context, int titleRes, String url) {
		this.listener = listener;
		this.view = view;
		this.shareType = shareType;
		this.analyticsContext = analyticsContext;
		this.context = context;
		this.titleRes = titleRes;
		this.url = url;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new LinkFailedRunnable(this));
	}

	@Override
	public void onResponse(Call call, Response response) {
		// The body is never read, so the response is closed at once to free the connection.
		response.close();
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new LinkSucceededRunnable(this));
	}
}
