/*
 * Wraps the view tree of the activity_document_stats layout in an object whose final fields give
 * typed access to 21 of its child views, so callers reach them without repeated lookups. Either
 * inflate builds the tree from the layout resource and hands it to bind, or the caller passes an
 * existing tree straight to bind. bind looks up each child by resource ID in a fixed order. It
 * builds the holder only if every child is present, and otherwise throws naming the first ID it
 * could not find. After construction the holder and all its references stay unchanged.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.views.capsule.ViewImageTextCapsule;
import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class DocumentStatsBinding {
	private final ConstraintLayout rootView;

	public final AssetFontTextView analytics;

	public final AssetFontTextView bookTitle;

	public final ConstraintLayout capsule;

	public final ConstraintLayout content;

	public final LinearLayout emptyState;

	public final ImageView emptyStateImage;

	public final AssetFontButton emptyStateShare;

	public final AssetFontTextView emptyStateText;

	public final ConstraintLayout header;

	public final View horLine;

	public final ImageView leftArrow;

	public final FrameLayout pages;

	public final AssetFontTextView saversHeader;

	/**
	 * bind only stores this list. It sets no adapter or layout manager, so both must be supplied
	 * before the list can show anything; the same holds for watchersList.
	 */
	public final RecyclerView saversList;

	public final ConstraintLayout saversPage;

	public final ViewImageTextCapsule saversStats;

	public final LinearLayout titleFrame;

	public final AssetFontTextView watchersHeader;

	public final RecyclerView watchersList;

	public final ConstraintLayout watchersPage;

	public final ViewImageTextCapsule watchersStats;

	/**
	 * Private, so instances come only from bind, which passes a non-null view for every argument
	 * once all lookups have succeeded.
	 */
	private DocumentStatsBinding(@NonNull ConstraintLayout rootView, @NonNull AssetFontTextView analytics,
			@NonNull AssetFontTextView bookTitle, @NonNull ConstraintLayout capsule,
			@NonNull ConstraintLayout content, @NonNull LinearLayout emptyState,
			@NonNull ImageView emptyStateImage, @NonNull AssetFontButton emptyStateShare,
			@NonNull AssetFontTextView emptyStateText, @NonNull ConstraintLayout header,
			@NonNull View horLine, @NonNull ImageView leftArrow, @NonNull FrameLayout pages,
			@NonNull AssetFontTextView saversHeader, @NonNull RecyclerView saversList,
			@NonNull ConstraintLayout saversPage, @NonNull ViewImageTextCapsule saversStats,
			@NonNull LinearLayout titleFrame, @NonNull AssetFontTextView watchersHeader,
			@NonNull RecyclerView watchersList, @NonNull ConstraintLayout watchersPage,
			@NonNull ViewImageTextCapsule watchersStats) {
		this.rootView = rootView;
		this.analytics = analytics;
		this.bookTitle = bookTitle;
		this.capsule = capsule;
		this.content = content;
		this.emptyState = emptyState;
		this.emptyStateImage = emptyStateImage;
		this.emptyStateShare = emptyStateShare;
		this.emptyStateText = emptyStateText;
		this.header = header;
		this.horLine = horLine;
		this.leftArrow = leftArrow;
		this.pages = pages;
		this.saversHeader = saversHeader;
		this.saversList = saversList;
		this.saversPage = saversPage;
		this.saversStats = saversStats;
		this.titleFrame = titleFrame;
		this.watchersHeader = watchersHeader;
		this.watchersList = watchersList;
		this.watchersPage = watchersPage;
		this.watchersStats = watchersStats;
	}

	/**
	 * Returns the same root that bind received. The bound children all hang under it, so this is
	 * the view to place on screen.
	 */
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflates with no parent, so the root gets no layout params from a container until someone
	 * adds it to one.
	 */
	@NonNull
	public static DocumentStatsBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DocumentStatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing parent lets the inflater build layout params for the root, but attaching is
		// always false here. The next lines do the adding, so that bind receives the layout's own
		// root and not the parent the inflater would otherwise return.
		View root = inflater.inflate(R.layout.activity_document_stats, parent, false);
		// With attachToParent true, parent must be non-null, since addView is called on it.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	/**
	 * Fills every field or throws; there is no partial result. The labeled block lets any failed
	 * lookup jump past the constructor to the error path, with id still set to the ID that failed.
	 */
	@NonNull
	public static DocumentStatsBinding bind(@NonNull View rootView) {
		// Declared outside the block so it survives the break. Each step overwrites it just before
		// its lookup, so it always holds the last ID tried.
		int id;
		missingId: {
			id = R.id.analytics;
			// Searches the descendants of rootView for this ID. The cast throws ClassCastException
			// if the view found there is not of the expected class.
			AssetFontTextView analytics = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (analytics == null) {
				break missingId;
			}

			id = R.id.book_title;
			AssetFontTextView bookTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (bookTitle == null) {
				break missingId;
			}

			id = R.id.capsule;
			ConstraintLayout capsule = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (capsule == null) {
				break missingId;
			}

			id = R.id.content;
			ConstraintLayout content = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (content == null) {
				break missingId;
			}

			id = R.id.empty_state;
			LinearLayout emptyState = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (emptyState == null) {
				break missingId;
			}

			id = R.id.empty_state_image;
			ImageView emptyStateImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (emptyStateImage == null) {
				break missingId;
			}

			id = R.id.empty_state_share;
			AssetFontButton emptyStateShare = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
			if (emptyStateShare == null) {
				break missingId;
			}

			id = R.id.empty_state_text;
			AssetFontTextView emptyStateText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (emptyStateText == null) {
				break missingId;
			}

			id = R.id.header;
			ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = R.id.hor_line;
			// No cast here, because the field is typed as plain View and accepts whatever view
			// carries this ID.
			View horLine = ViewBindings.findChildViewById(rootView, id);
			if (horLine == null) {
				break missingId;
			}

			id = R.id.left_arrow;
			ImageView leftArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (leftArrow == null) {
				break missingId;
			}

			id = R.id.pages;
			FrameLayout pages = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
			if (pages == null) {
				break missingId;
			}

			id = R.id.savers_header;
			AssetFontTextView saversHeader = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (saversHeader == null) {
				break missingId;
			}

			id = R.id.savers_list;
			RecyclerView saversList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
			if (saversList == null) {
				break missingId;
			}

			id = R.id.savers_page;
			ConstraintLayout saversPage = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (saversPage == null) {
				break missingId;
			}

			id = R.id.savers_stats;
			ViewImageTextCapsule saversStats = (ViewImageTextCapsule) ViewBindings.findChildViewById(rootView, id);
			if (saversStats == null) {
				break missingId;
			}

			id = R.id.title_frame;
			LinearLayout titleFrame = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (titleFrame == null) {
				break missingId;
			}

			id = R.id.watchers_header;
			AssetFontTextView watchersHeader = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (watchersHeader == null) {
				break missingId;
			}

			id = R.id.watchers_list;
			RecyclerView watchersList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
			if (watchersList == null) {
				break missingId;
			}

			id = R.id.watchers_page;
			ConstraintLayout watchersPage = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (watchersPage == null) {
				break missingId;
			}

			id = R.id.watchers_stats;
			ViewImageTextCapsule watchersStats = (ViewImageTextCapsule) ViewBindings.findChildViewById(rootView, id);
			if (watchersStats == null) {
				break missingId;
			}

			// Reached only when all 21 lookups found a view. The cast of the root to
			// ConstraintLayout fails with ClassCastException if the layout's top view is another
			// class.
			return new DocumentStatsBinding((ConstraintLayout) rootView, analytics, bookTitle, capsule, content,
					emptyState, emptyStateImage, emptyStateShare, emptyStateText, header, horLine, leftArrow, pages,
					saversHeader, saversList, saversPage, saversStats, titleFrame, watchersHeader, watchersList,
					watchersPage, watchersStats);
		}
		// Turns the failed ID into its full resource name in package:id/entry form. For example, a
		// missing left arrow is reported as left_arrow, the layout ID, not as the field name
		// leftArrow.
		String missingId = rootView.getResources().getResourceName(id);
		// Because the lookups stop at the first null, only that one ID is named, even if later
		// views are also absent.
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
