/*
 * Gives typed access to the thirteen required children of the R.layout.activity_comments tree, so
 * callers reach the header, comment list, empty state and comment input footer without repeated
 * lookups. Either inflate overload builds that tree and passes its root to bind, which finds each
 * child in a fixed order and hands them to the private constructor. A binding therefore exists
 * only when all thirteen children were found; a missing one ends bind with a NullPointerException
 * naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class CommentsActivityBinding {
	/**
	 * Top of the bound tree, returned by getRoot; bind casts it to ConstraintLayout, so the
	 * layout's outermost element has to be one.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final TextView commentButton;

	@NonNull
	public final ConstraintLayout commentContainer;

	@NonNull
	public final EditText commentInput;

	@NonNull
	public final RecyclerView commentsList;

	@NonNull
	public final ImageView dismiss;

	@NonNull
	public final ImageView emptyImage;

	@NonNull
	public final LinearLayout emptyState;

	@NonNull
	public final AssetFontTextView emptyText;

	@NonNull
	public final ConstraintLayout footer;

	@NonNull
	public final ConstraintLayout header;

	@NonNull
	public final AssetFontTextView screenTitle;

	@NonNull
	public final ImageView userThumbnail;

	@NonNull
	public final CardView userThumbnailContainer;

	private CommentsActivityBinding(@NonNull ConstraintLayout rootView,
			@NonNull TextView commentButton, @NonNull ConstraintLayout commentContainer,
			@NonNull EditText commentInput, @NonNull RecyclerView commentsList,
			@NonNull ImageView dismiss, @NonNull ImageView emptyImage,
			@NonNull LinearLayout emptyState, @NonNull AssetFontTextView emptyText,
			@NonNull ConstraintLayout footer, @NonNull ConstraintLayout header,
			@NonNull AssetFontTextView screenTitle, @NonNull ImageView userThumbnail,
			@NonNull CardView userThumbnailContainer) {
		this.rootView = rootView;
		this.commentButton = commentButton;
		this.commentContainer = commentContainer;
		this.commentInput = commentInput;
		this.commentsList = commentsList;
		this.dismiss = dismiss;
		this.emptyImage = emptyImage;
		this.emptyState = emptyState;
		this.emptyText = emptyText;
		this.footer = footer;
		this.header = header;
		this.screenTitle = screenTitle;
		this.userThumbnail = userThumbnail;
		this.userThumbnailContainer = userThumbnailContainer;
	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	/**
	 * Inflates with no parent, so the root gets no layout params from a container and is left
	 * detached.
	 */
	@NonNull
	public static CommentsActivityBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static CommentsActivityBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToRoot is always false so the inflater returns the layout's own root rather than
		// the parent; the parent still lets it build layout params for that root.
		View root = inflater.inflate(R.layout.activity_comments, parent, false);
		// When attachToParent is true the parent must be non-null, because addView is called on it
		// directly.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static CommentsActivityBinding bind(@NonNull View rootView) {
		// Looks up each required child in order; the id of the first missing one is reported.
		int id;
		// Every failed lookup breaks out of this labeled block with id still holding the id just
		// searched for; only a run that finds all children reaches the return inside it.
		missingId: {
			id = R.id.comment_button;
			// findChildViewById searches the views under rootView and yields null when none has
			// the id; its generic result is cast to the declared type at this assignment.
			TextView commentButton = ViewBindings.findChildViewById(rootView, id);
			if (commentButton == null) {
				break missingId;
			}

			id = R.id.comment_container;
			ConstraintLayout commentContainer = ViewBindings.findChildViewById(rootView, id);
			if (commentContainer == null) {
				break missingId;
			}

			id = R.id.comment_input;
			EditText commentInput = ViewBindings.findChildViewById(rootView, id);
			if (commentInput == null) {
				break missingId;
			}

			id = R.id.comments_list;
			RecyclerView commentsList = ViewBindings.findChildViewById(rootView, id);
			if (commentsList == null) {
				break missingId;
			}

			id = R.id.dismiss;
			ImageView dismiss = ViewBindings.findChildViewById(rootView, id);
			if (dismiss == null) {
				break missingId;
			}

			id = R.id.empty_image;
			ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
			if (emptyImage == null) {
				break missingId;
			}

			id = R.id.empty_state;
			LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
			if (emptyState == null) {
				break missingId;
			}

			id = R.id.empty_text;
			AssetFontTextView emptyText = ViewBindings.findChildViewById(rootView, id);
			if (emptyText == null) {
				break missingId;
			}

			id = R.id.footer;
			ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
			if (footer == null) {
				break missingId;
			}

			id = R.id.header;
			ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = R.id.screen_title;
			AssetFontTextView screenTitle = ViewBindings.findChildViewById(rootView, id);
			if (screenTitle == null) {
				break missingId;
			}

			id = R.id.user_thumbnail;
			ImageView userThumbnail = ViewBindings.findChildViewById(rootView, id);
			if (userThumbnail == null) {
				break missingId;
			}

			id = R.id.user_thumbnail_container;
			CardView userThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
			if (userThumbnailContainer == null) {
				break missingId;
			}

			// A root that is not a ConstraintLayout fails here with ClassCastException, not with
			// the missing-view error.
			return new CommentsActivityBinding((ConstraintLayout) rootView, commentButton,
					commentContainer, commentInput, commentsList, dismiss, emptyImage, emptyState,
					emptyText, footer, header, screenTitle, userThumbnail, userThumbnailContainer);
		}
		// Example: if comment_button is found but comment_container is not, id still equals
		// R.id.comment_container and getResourceName gives a name of the form
		// package:id/comment_container; later ids are never checked, so only that one is named.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
