/*
 * Binds the activity_story layout, a ConstraintLayout root holding a ViewPager2 of pages, an
 * autoplay progress bar, comment and save controls with their counts, an options area and a close
 * icon. inflate builds the tree from the layout resource and hands it to bind. bind looks up the
 * nine children in a fixed order. It builds the holder only when all of them are present, and
 * otherwise throws with the first missing ID's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.veldenex.views.CheckableImageView;
import com.veldenex.views.ViewAutoPlayProgressBar;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class StoryBinding {
	private final ConstraintLayout rootView;

	public final LinearLayout commentContainer;

	public final AssetFontTextView commentsCount;

	public final ConstraintLayout options;

	/**
	 * A ViewPager2 here, while the pages ID is cast to FrameLayout in the document stats binding.
	 * Each binding's cast matches only its own layout.
	 */
	public final ViewPager2 pages;

	public final ViewAutoPlayProgressBar progressBar;

	public final LinearLayout saveContainer;

	/**
	 * Stored as a CheckableImageView, so the saved state can be read and set on this view
	 * directly.
	 */
	public final CheckableImageView saved;

	public final AssetFontTextView savedCount;

	/**
	 * Named close but found under R.id.x, and x is the name any lookup error for it shows.
	 */
	public final ImageView close;

	private StoryBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout commentContainer,
			@NonNull AssetFontTextView commentsCount, @NonNull ConstraintLayout options,
			@NonNull ViewPager2 pages, @NonNull ViewAutoPlayProgressBar progressBar,
			@NonNull LinearLayout saveContainer, @NonNull CheckableImageView saved,
			@NonNull AssetFontTextView savedCount, @NonNull ImageView close) {
		this.rootView = rootView;
		this.commentContainer = commentContainer;
		this.commentsCount = commentsCount;
		this.options = options;
		this.pages = pages;
		this.progressBar = progressBar;
		this.saveContainer = saveContainer;
		this.saved = saved;
		this.savedCount = savedCount;
		this.close = close;
	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static StoryBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static StoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Attaching is always false here so that the returned view is the layout root bind
		// expects; any adding to parent happens just below.
		View root = inflater.inflate(R.layout.activity_story, parent, false);
		// This path calls addView on parent, so parent must be non-null whenever attachToParent is
		// true.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static StoryBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.comment_container;
			LinearLayout commentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (commentContainer == null) {
				break missingId;
			}

			id = R.id.comments_count;
			AssetFontTextView commentsCount = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (commentsCount == null) {
				break missingId;
			}

			id = R.id.options;
			ConstraintLayout options = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (options == null) {
				break missingId;
			}

			id = R.id.pages;
			ViewPager2 pages = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
			if (pages == null) {
				break missingId;
			}

			id = R.id.progress_bar;
			ViewAutoPlayProgressBar progressBar = (ViewAutoPlayProgressBar) ViewBindings.findChildViewById(rootView, id);
			if (progressBar == null) {
				break missingId;
			}

			id = R.id.save_container;
			LinearLayout saveContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (saveContainer == null) {
				break missingId;
			}

			id = R.id.saved;
			CheckableImageView saved = (CheckableImageView) ViewBindings.findChildViewById(rootView, id);
			if (saved == null) {
				break missingId;
			}

			id = R.id.saved_count;
			AssetFontTextView savedCount = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (savedCount == null) {
				break missingId;
			}

			// Example: with no view under x, the loop exits here and the thrown message ends with
			// the resource name of x, not close.
			id = R.id.x;
			ImageView close = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (close == null) {
				break missingId;
			}

			// Only reached with all nine views found. The root cast throws ClassCastException if
			// the tree's top view is not a ConstraintLayout.
			return new StoryBinding((ConstraintLayout) rootView, commentContainer, commentsCount, options, pages,
					progressBar, saveContainer, saved, savedCount, close);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
