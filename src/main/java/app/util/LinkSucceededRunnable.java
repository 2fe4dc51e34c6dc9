/*
 * Main-thread step after the link request gets any HTTP response, whatever its status: it reports
 * success to the listener if one is set, then shares the link text.
 */
package app.util;

class LinkSucceededRunnable implements Runnable {
	final LinkShareCallback callback;

	LinkSucceededRunnable(LinkShareCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		ShareUtils.ShareResultListener listener = callback.listener;

		if (listener != null) {
			listener.onFinished(true);
		}

		ShareUtils.shareLinkText(callback.view, callback.shareType, callback.analyticsContext, callback.context.getString(callback.titleRes), callback.url);
	}
}
