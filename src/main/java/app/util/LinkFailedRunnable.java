/*
 * Main-thread step after the link request fails: it reports failure to the listener if one is set,
 * then shares the link text anyway from the callback's stored values.
 */
package app.util;

class LinkFailedRunnable implements Runnable {
	final LinkShareCallback callback;

	LinkFailedRunnable(LinkShareCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		ShareUtils.ShareResultListener listener = callback.listener;

		if (listener != null) {
			listener.onFinished(false);
		}

		ShareUtils.shareLinkText(callback.view, callback.shareType, callback.analyticsContext, callback.context.getString(callback.titleRes), callback.url);
	}
}
