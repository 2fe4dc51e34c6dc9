/*
 * Static sharing helpers: documents become deep links shared as plain text, images are shared as
 * files through request tasks, and small checks cover email addresses and text. shareDocument
 * picks a link type, user id and slug per document type and hands them to shareDeepLink, except
 * for quotes, which open a bottom sheet handled by QuoteShareListener. prepareImageShare copies,
 * reuses or downloads an image before chaining ImageShareTask. notifyPrivacyChanged calls a
 * Firebase callable function and only logs the outcome.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import app.dialogs.BottomDialog;
import app.tasks.Task;
import app.tasks.TaskListener;
import app.ui2.BaseActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.veldenex.activities.main.DeepLinkActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.Book;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Story;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.underline.booktracker.R;
import data.request.Request;
import okhttp3.OkHttpClient;
import mail.EmailBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({ "WeakerAccess", "unused" })
public class ShareUtils {

	// Sends the vital's id when it has no book, otherwise the id DB.getDbIdFromId derives from its
	// book reference; a null vital sends an empty map. Completion logs success and the
	// milliseconds elapsed since startTime, plus the data on success.
	public static void notifyPrivacyChanged(Vital vital) {
		final long startTime = System.currentTimeMillis();
		HashMap<String, Object> params = new HashMap<>();
		if (vital != null) {
			if (TextUtils.isEmpty(vital.getBook())) {
				params.put("vitalId", vital.getDocumentDbId());
			} else {
				params.put("bookId", DB.getDbIdFromId(vital.getBook()));
			}
		}
		Log.v("ShareUtils", "call privacyChangedForBook " + params);
		FirebaseFunctions.getInstance()
			.getHttpsCallable("privacyChangedForBook")
			.call(params)
			.addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
				@Override
				public void onComplete(com.google.android.gms.tasks.Task<HttpsCallableResult> result) {
					final long totalTime = System.currentTimeMillis() - startTime;
					Log.v("ShareUtils", String.format("privacyChangedForBook successful %s in %d", Boolean.toString(result.isSuccessful()), totalTime));
					// getResult is read only when the result is ok.
					if (result.isSuccessful()) {
						Log.v("ShareUtils", "privacyChangedForBook result "+result.getResult().getData());
					}
				}
			});
	}

	// Used by link shares: onStarted fires before the link request is queued, and onFinished fires
	// later on the main thread, true for any HTTP response and false on request failure.
	public interface ShareResultListener {
		void onFinished(boolean success);
		void onStarted();
	}

	public static String emailError(Context context, String email) {
		email = email == null ? "" : email;
		if (hasSurrogatePair(email)) {
			return context.getString(R.string.email_error);
		}
		String[] parts = email.split("@");
		int nonEmptyCount = 0;
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				nonEmptyCount += 1;
			}
		}
		if (nonEmptyCount != 2) {
			return context.getString(R.string.email_error);
		}
		// parts[1] is whatever follows the first '@' and is empty when '@' repeats: "a@@b.c" gives
		// "a", "" and "b.c", so it passes the count above and fails here.
		String[] secondParts = parts[1].split("\\.");
		nonEmptyCount = 0;
		for (String secondPart : secondParts) {
			if (!TextUtils.isEmpty(secondPart)) {
				nonEmptyCount += 1;
			}
		}
		if (nonEmptyCount < 2) {
			return context.getString(R.string.email_error);
		}
		return null;
	}

	// Keeps the first words space-separated pieces, rejoined by single spaces with the trailing
	// one trimmed, so "one two three" with 2 gives "one two". Runs of spaces yield empty pieces
	// that count as words, and a words value of zero or less gives an empty string.
	public static String truncateWords(String input, int words) {

		if (TextUtils.isEmpty(input)) {
			return "";
		}

		StringBuilder output = new StringBuilder();
		String split[] = input.split(" ");
		int len = Math.min(words, split.length);

		for (int i = 0; i < len; i++) {
			output.append(split[i]).append(" ");
		}

		return output.toString().trim();
	}

	public static boolean hasSurrogatePair(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		// The i++ in the first argument advances the index so that charAt(i) reads the next char.
		// Stopping at length minus one keeps that read in range, and a one-char string skips the
		// loop.
		for (int i = 0, len = value.length() - 1; i < len; ) {
			if (Character.isSurrogatePair(value.charAt(i++), value.charAt(i)))
				return true;
		}
		return false;
	}

	// The send is logged to analytics before the email is built. Any exception from the builder is
	// caught and dropped, so callers get no outcome.
	public static void sendEmail(Context context, String email, String subject, String content, String pdfFile, AnalyticsContext analyticsContext) {
		Analytics.getInstance().logSendEmail(subject, analyticsContext);
		try {
			EmailBuilder.create(context)
				.subject(subject)
				.to(email)
				.body(content)
				.send();
		} catch (Throwable e) {
		}
	}

	// The share happens when the Request runs the wrapped task, which posts the chooser to the
	// main thread.
	public static Request<BVDocument> createImageShareTask(String sessionId, Analytics.ShareType shareType, AnalyticsContext analyticsContext, BaseActivity activity, File file, boolean showMessage) {
		return new Request<>(sessionId, new ImageShareTask(file, activity, showMessage, shareType, analyticsContext));
	}

	public static Request<BVDocument> prepareImageShare(String sessionId, Analytics.ShareType shareType, AnalyticsContext analyticsContext, BaseActivity activity, String url, File file, boolean showMessage) {
		if (url.startsWith("file://")) {
			File picDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (!url.toLowerCase().contains(picDir.getPath().toLowerCase())) {
				// A failed copy is ignored, and the share of file still goes ahead.
				try {
					try (InputStream inputStream = new FileInputStream(new File(url.replace("file://", "")));
						FileOutputStream outputStream = new FileOutputStream(file)) {
						FileDownloader.copyStream(inputStream, outputStream);
					}
				} catch (Throwable e){
				}
				return ShareUtils.createImageShareTask(sessionId, shareType, analyticsContext, activity, file, showMessage);
			}
			return ShareUtils.createImageShareTask(sessionId, shareType, analyticsContext, activity, new File(url.replace("file://", "")), showMessage);
		} else {
			// The download task roots the chain, and its start listener shows the top toast
			// whatever showMessage says. then() appends the share task's executor with its toast
			// turned off, so the toast shows once.
			return new Request<>(sessionId, FileDownloader.createDownloadTask(sessionId, activity, url, file).getRoot()
				.addListener(new TaskListener<BVDocument>() {
					@Override
					public void onStarted(BVDocument input, Task<BVDocument> task) {
						Toast toast = Toast.makeText(activity, R.string.share_info, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, (int)ViewUtils.dpToPx(activity, 10));
						toast.show();
					}
				})
				.then(ShareUtils.createImageShareTask(sessionId, shareType, analyticsContext, activity, file, false).getExecutor())
				.getRoot());
		}
	}

	// Each type picks an analytics share type, a chooser title and a path appended to the discover
	// prefix. For example, quote with user u1, slug my-quote and id q9 gives u1/quote/my-quote/q9.
	// The book type uses a fixed book segment after the user, volume has no user, and user is
	// userId alone.
	@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
	private static void shareDeepLink(LoginView view, Context context, AnalyticsContext analyticsContext, DeepLinkActivity.DeepLinkDocumentType type, String sharedDocumentId, String userId, String slug, int requestCode, ShareResultListener listener) {
		String contentUrl = "";
		Analytics.ShareType analyticsType = Analytics.ShareType.vital_url;
		int titleRes = R.string.share_vital;

		switch (type) {
			case book:
				analyticsType = Analytics.ShareType.vital_url;
				contentUrl = String.format("%s/%s/%s/%s", userId, "book", slug, sharedDocumentId);
				titleRes = R.string.share_vital;
				break;
			case volume:
				analyticsType = Analytics.ShareType.book_url;
				contentUrl = String.format("%s/%s/%s", "book", slug, sharedDocumentId);
				titleRes = R.string.share_book;
				break;
			case user:
				analyticsType = Analytics.ShareType.user_url;
				contentUrl = userId;
				titleRes = R.string.share_user;
				break;
			case highlights:
				analyticsType = Analytics.ShareType.highlight_url;
				contentUrl = String.format("%s/%s/%s/%s", userId, type.name(), slug, sharedDocumentId);
				titleRes = R.string.share_highlight;
				break;
			case idea:
				analyticsType = Analytics.ShareType.idea_url;
				contentUrl = String.format("%s/%s/%s/%s", userId, type.name(), slug, sharedDocumentId);
				titleRes = R.string.share_idea;
				break;
			case quote:
				analyticsType = Analytics.ShareType.quote_url;
				contentUrl = String.format("%s/%s/%s/%s", userId, type.name(), slug, sharedDocumentId);
				titleRes = R.string.share_quote;
				break;
			case action:
				analyticsType = Analytics.ShareType.action_url;
				contentUrl = String.format("%s/%s/%s/%s", userId, type.name(), slug, sharedDocumentId);
				titleRes = R.string.share_action;
				break;
			case story:
				analyticsType = Analytics.ShareType.story_url;
				contentUrl = String.format("%s/%s/%s/%s", userId, type.name(), slug, sharedDocumentId);
				titleRes = R.string.share_story;
				break;
			// Other types keep the vital defaults with an empty path, so only the prefix and a
			// slash are shared.
			default:
				contentUrl = "";
				break;
		}

		String prefix = "https://app.example/discover";
		String link = String.format("%s/%s", prefix, contentUrl);

		// A non-zero request code makes the link request first and calls onStarted before queuing
		// it; zero shares at once and never calls the listener.
		if (requestCode != 0) {
			final ShareUtils.ShareResultListener finalListener = listener;
			final Analytics.ShareType finalAnalyticsType = analyticsType;
			final AnalyticsContext finalAnalyticsContext = analyticsContext;
			final Context finalContext = context;
			final int finalTitleRes = titleRes;
			final String finalLink = link;
			final LoginView finalView = view;

			// Request the link first; the text is shared whether the request succeeds or fails
			OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(3L, TimeUnit.SECONDS)
				.writeTimeout(3L, TimeUnit.SECONDS)
				.readTimeout(3L, TimeUnit.SECONDS)
				.build();
			// The GET targets the shared link itself, and the three-second client timeouts bound
			// the wait before the failure path shares anyway.
			okhttp3.Request request = new okhttp3.Request.Builder()
				.url(link)
				.build();
			if (finalListener != null) {
				finalListener.onStarted();
			}
			// enqueue runs off the main thread; LinkShareCallback posts the result back to the
			// main looper.
			client
				.newCall(request)
				.enqueue(new LinkShareCallback(finalListener, finalView, finalAnalyticsType, finalAnalyticsContext, finalContext, finalTitleRes, finalLink));
		} else {
			shareLinkText(view, analyticsType, analyticsContext, context.getString(titleRes), link);
		}
	}

	// Quotes open a picture-or-link bottom sheet and return. Other types set the deep-link type,
	// the user id and a title that only feeds the slug when the document has none. Unmatched types
	// leave type null and return without sharing.
	public static void shareDocument(LoginView view, BaseActivity activity, AnalyticsContext analyticsContext, BVDocument document, int requestCode, ShareResultListener listener) {
		if (document instanceof Quote) {
			ArrayList<BottomDialog.BottomOption> options = new ArrayList<>();
			options.add(new BottomDialog.BottomOption(Analytics.ClickId.share_picture, R.drawable.bottom_view_source, R.string.share_as_picture));
			options.add(new BottomDialog.BottomOption(Analytics.ClickId.share_link, R.drawable.bottom_link, R.string.send_as_link));
			new BottomDialog(
					Analytics.Name.hgh_options.name(),
					analyticsContext,
					activity,
					options,
				new QuoteShareListener(activity, document, view, analyticsContext, requestCode, listener))
				.show();
			return;
		}

		String sharedDocumentId = document.getDocumentDbId();
		String slug = document.getSlug();
		String userId = null;
		String title = "";
		DeepLinkActivity.DeepLinkDocumentType type = null;

		if (document instanceof Book) {
			type = DeepLinkActivity.DeepLinkDocumentType.volume;
			Book book = (Book)document;
			title = "";
			// Each author is followed by a space, then a space and the title are added, so authors
			// A and B with title T give "A B  T" before slugifying.
			for (String author : book.getAuthors()) {
				title += author + " ";
			}
			title += " " + book.getTitle();
		} else if (document instanceof Vital) {
			type = DeepLinkActivity.DeepLinkDocumentType.book;
			Vital vital = (Vital)document;
			title = "";
			userId = vital.getUser();
			for (String author : vital.getBookAuthors()) {
				title += author + " ";
			}
			title += " " + vital.getBookTitle();
		} else if (document instanceof Highlight) {
			type = DeepLinkActivity.DeepLinkDocumentType.highlights;
			Highlight highlight = (Highlight)document;
			userId = highlight.getUser();
			title = highlight.getContent();
		} else if (document instanceof Idea) {
			type = DeepLinkActivity.DeepLinkDocumentType.idea;
			Idea idea = (Idea)document;
			userId = idea.getUser();
			title = (idea.getTitle() == null ? "" : idea.getTitle() + " ");
			title += idea.getContent();
		} else if (document instanceof Action) {
			type = DeepLinkActivity.DeepLinkDocumentType.action;
			Action action = (Action)document;
			userId = action.getUser();
			title = (action.getTitle() == null ? "" : action.getTitle());
			title += " ";
			if (action.getContent().size() > 0) {
				title += action.getContent().get(0).getName();
			}
		} else if (document instanceof User) {
			type = DeepLinkActivity.DeepLinkDocumentType.user;
			// User links use userId alone as the path, so the user segment is built in here and no
			// slug or id is added.
			userId = "user/" + ((User)document).getDocumentId();
		} else if (document instanceof Story) {
			type = DeepLinkActivity.DeepLinkDocumentType.story;
			Story story = (Story)document;
			// Stories are linked by getId() rather than the document db id.
			sharedDocumentId = story.getId();
			userId = story.getUser();
			title = story.getBookTitle();
		}

		// For example, a 95-character slugified title keeps its first 80 characters.
		if (slug == null || slug.length() == 0) {
			slug = new Slugifier().slugify(title, "-");
			if (slug.length() > 80) {
				slug = slug.substring(0, 80);
			}
		}

		if (type == null) {
			return;
		}

		ShareUtils.shareDeepLink(view, activity, analyticsContext, type, sharedDocumentId, userId, slug, requestCode, listener);
	}

	// Opens a plain-text chooser from the activity; a failure to start it is ignored, and the
	// share type is logged either way.
	public static void shareText(BaseActivity activity, Analytics.ShareType shareType, AnalyticsContext analyticsContext, String text, String title) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(Intent.createChooser(shareIntent, title));
		} catch (Throwable e) {
		}
		Analytics.getInstance().log(shareType, analyticsContext);
	}

	// Like shareText, but it starts the chooser through the LoginView with the link as text; both
	// link callbacks and direct deep-link shares end here.
	public static void shareLinkText(LoginView view, Analytics.ShareType shareType, AnalyticsContext analyticsContext, String title, String value) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, value);
		try {
			view.startActivity(Intent.createChooser(shareIntent, title));
		} catch (Throwable e) {
		}
		Analytics.getInstance().log(shareType, analyticsContext);
	}

	// Package-level access to shareDeepLink
	static void shareDeepLinkCompat(LoginView view, Context context, AnalyticsContext analyticsContext, DeepLinkActivity.DeepLinkDocumentType type, String sharedDocumentId, String userId, String slug, int requestCode, ShareUtils.ShareResultListener listener) {
		// QuoteShareListener reaches the private shareDeepLink through this, passing the slug it
		// built.
		shareDeepLink(view, context, analyticsContext, type, sharedDocumentId, userId, slug, requestCode, listener);
	}
}
