/*
 * Handles the option picked in a quote's share sheet. A link share builds a slug and goes to the
 * deep-link sharer. A picture share first asks for storage permission and continues in
 * PictureShareCallback, which reads this object's activity and analytics context.
 */
package app.util;

import android.Manifest;

import app.dialogs.BottomDialog;
import app.ui2.BaseActivity;
import com.veldenex.activities.main.DeepLinkActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.Quote;
import com.underline.booktracker.R;

class QuoteShareListener implements BottomDialog.OnOptionSelectedListener {
	final BaseActivity activity;
	final BVDocument document;
	final LoginView view;
	final AnalyticsContext analyticsContext;
	final int requestCode;
	final ShareUtils.ShareResultListener listener;

	QuoteShareListener(BaseActivity activity, BVDocument document, LoginView view, AnalyticsContext analyticsContext, int requestCode, ShareUtils.ShareResultListener listener) {
		this.activity = activity;
		this.document = document;
		this.view = view;
		this.analyticsContext = analyticsContext;
		this.requestCode = requestCode;
		this.listener = listener;
	}

	private void requestStoragePermission(final Quote quote) {
		final PermissionRequester permReq = activity.getPermissionHelper();

		permReq.requestWithRationale(
			Analytics.Name.perm_share,
			analyticsContext,
			activity,
			activity,
			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			null,
			null,
			R.string.share,
			Analytics.Name.perm_share_explain,
			R.string.permission_share,
			new PictureShareCallback(this, quote));
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onOptionSelected(BottomDialog.BottomOption option) {
		// An activity that reports not alive, or a null option, ends the call before any cast or
		// dialog.
		if (!activity.isAlive() || option == null) {
			return;
		}

		// shareDocument builds this listener for Quote documents, which is what makes the cast
		// hold.
		Quote quote = (Quote)document;

		// Options with any other label do nothing.
		switch (option.getLabelRes()) {
			case R.string.send_as_link:
				String slug = quote.getSlug();

				// With no stored slug, one is made from the quote text and cut to 80 characters,
				// the same rule shareDocument uses for other types.
				if (slug == null || slug.length() == 0) {
					slug = new Slugifier().slugify(quote.getContent(), "-");
					if (slug.length() > 80) {
						slug = slug.substring(0, 80);
					}
				}

				ShareUtils.shareDeepLinkCompat(
					view,
					activity,
					analyticsContext,
					DeepLinkActivity.DeepLinkDocumentType.quote,
					document.getDocumentDbId(),
					quote.getUser(),
					slug,
					requestCode,
					listener
				);
				break;
			case R.string.share_as_picture:
				requestStoragePermission(quote);
				break;
		}
	}
}
