/*
 * Holds typed references to 16 child views of the activity_edit_session layout under its
 * ConstraintLayout root. inflate builds the tree from the layout resource and passes it to bind.
 * bind alone fills the fields, looking each ID up in turn and throwing with the name of the first
 * one missing. The holder does not change after construction.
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

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class EditSessionBinding {
	private final ConstraintLayout rootView;

	public final AssetFontTextView bookTitle;

	/**
	 * Found under R.id.dismiss, so a lookup failure for it reports dismiss, not dismissButton.
	 */
	public final ImageView dismissButton;

	public final LinearLayout endPage;

	public final AssetFontTextView endPageText;

	public final ConstraintLayout feeling;

	public final ImageView feelingImage;

	public final LinearLayout header;

	public final LinearLayout readingTime;

	public final AssetFontTextView readingTimeText;

	/**
	 * Typed as a text view rather than a button, and found under R.id.save_button. Click handling
	 * must therefore be attached to this text view.
	 */
	public final AssetFontTextView saveButton;

	public final LinearLayout startDate;

	public final LinearLayout startPage;

	public final AssetFontTextView startPageText;

	public final LinearLayout startTime;

	public final AssetFontTextView startedText;

	public final AssetFontTextView startedTime;

	/**
	 * Private; bind is the only caller, and it calls this only after every lookup returned
	 * non-null.
	 */
	private EditSessionBinding(@NonNull ConstraintLayout rootView, @NonNull AssetFontTextView bookTitle,
			@NonNull ImageView dismissButton, @NonNull LinearLayout endPage,
			@NonNull AssetFontTextView endPageText, @NonNull ConstraintLayout feeling,
			@NonNull ImageView feelingImage, @NonNull LinearLayout header,
			@NonNull LinearLayout readingTime, @NonNull AssetFontTextView readingTimeText,
			@NonNull AssetFontTextView saveButton, @NonNull LinearLayout startDate,
			@NonNull LinearLayout startPage, @NonNull AssetFontTextView startPageText,
			@NonNull LinearLayout startTime, @NonNull AssetFontTextView startedText,
			@NonNull AssetFontTextView startedTime) {
		this.rootView = rootView;
		this.bookTitle = bookTitle;
		this.dismissButton = dismissButton;
		this.endPage = endPage;
		this.endPageText = endPageText;
		this.feeling = feeling;
		this.feelingImage = feelingImage;
		this.header = header;
		this.readingTime = readingTime;
		this.readingTimeText = readingTimeText;
		this.saveButton = saveButton;
		this.startDate = startDate;
		this.startPage = startPage;
		this.startPageText = startPageText;
		this.startTime = startTime;
		this.startedText = startedText;
		this.startedTime = startedTime;
	}

	/**
	 * Returns the root passed to bind, the container of all the bound children.
	 */
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static EditSessionBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * Passing parent gives the root layout params from it, while attaching stays a separate step
	 * done below.
	 */
	@NonNull
	public static EditSessionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Attaching is always false so that inflate returns the layout's root; with true it would
		// return parent, and bind would search the wrong tree.
		View root = inflater.inflate(R.layout.activity_edit_session, parent, false);
		// A true attachToParent needs a non-null parent, since addView is called on it.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static EditSessionBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.book_title;
			// The cast throws ClassCastException if the view under this ID in the layout is not
			// this class, before any null check applies.
			AssetFontTextView bookTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (bookTitle == null) {
				break missingId;
			}

			id = R.id.dismiss;
			ImageView dismissButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (dismissButton == null) {
				break missingId;
			}

			id = R.id.endPage;
			LinearLayout endPage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (endPage == null) {
				break missingId;
			}

			id = R.id.endPageText;
			AssetFontTextView endPageText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (endPageText == null) {
				break missingId;
			}

			id = R.id.feeling;
			ConstraintLayout feeling = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (feeling == null) {
				break missingId;
			}

			id = R.id.feelingImage;
			ImageView feelingImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (feelingImage == null) {
				break missingId;
			}

			// Here header is a LinearLayout, while the document stats binding casts its header to
			// ConstraintLayout. Each cast follows only its own layout.
			id = R.id.header;
			LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = R.id.readingTime;
			LinearLayout readingTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (readingTime == null) {
				break missingId;
			}

			id = R.id.readingTimeText;
			AssetFontTextView readingTimeText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (readingTimeText == null) {
				break missingId;
			}

			id = R.id.save_button;
			AssetFontTextView saveButton = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (saveButton == null) {
				break missingId;
			}

			id = R.id.startDate;
			LinearLayout startDate = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (startDate == null) {
				break missingId;
			}

			id = R.id.startPage;
			LinearLayout startPage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (startPage == null) {
				break missingId;
			}

			id = R.id.startPageText;
			AssetFontTextView startPageText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (startPageText == null) {
				break missingId;
			}

			id = R.id.startTime;
			LinearLayout startTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (startTime == null) {
				break missingId;
			}

			id = R.id.startedText;
			AssetFontTextView startedText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (startedText == null) {
				break missingId;
			}

			id = R.id.startedTime;
			AssetFontTextView startedTime = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (startedTime == null) {
				break missingId;
			}

			// Runs only once all 16 views are found. The root must be a ConstraintLayout, or this
			// cast throws.
			return new EditSessionBinding((ConstraintLayout) rootView, bookTitle, dismissButton, endPage,
					endPageText, feeling, feelingImage, header, readingTime, readingTimeText, saveButton, startDate,
					startPage, startPageText, startTime, startedText, startedTime);
		}
		// Example: if startedTime is absent, id still holds R.id.startedTime when the block exits,
		// so the message ends with its resource name, such as package:id/startedTime.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
