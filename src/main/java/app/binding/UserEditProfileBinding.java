/*
 * Wraps the activity_user_edit_profile layout and exposes its header controls, the editable name,
 * email and biography fields with their titles, and a spinner. inflate builds the tree from the
 * layout resource and passes it to bind. bind looks up all 13 children in a fixed order and
 * throws, naming the first missing ID, if any is absent. The resulting holder's references never
 * change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontEditText;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class UserEditProfileBinding {
	private final ConstraintLayout rootView;

	public final AssetFontTextView biographyTitle;

	/**
	 * Found under R.id.dismiss, the same ID name the edit session binding uses for its dismiss
	 * view.
	 */
	public final ImageView dismissButton;

	public final AssetFontTextView genderTitle;

	public final ConstraintLayout header;

	public final View horLine;

	/**
	 * Found under R.id.save, whereas the edit session layout uses save_button. An ID mix-up shows
	 * up as a missing-view error naming save.
	 */
	public final AssetFontTextView saveButton;

	/**
	 * Stored as a plain Spinner; bind attaches no adapter, so its choices must be supplied
	 * separately.
	 */
	public final Spinner spinner;

	public final AssetFontTextView titleText;

	/**
	 * An editable field, unlike the title views; its contents change with user input after
	 * binding.
	 */
	public final AssetFontEditText userBiography;

	public final AssetFontEditText userEmail;

	public final AssetFontTextView userEmailTitle;

	public final AssetFontEditText userName;

	public final AssetFontTextView userNameTitle;

	/**
	 * Private; bind supplies every argument after all of its lookups succeed.
	 */
	private UserEditProfileBinding(@NonNull ConstraintLayout rootView,
			@NonNull AssetFontTextView biographyTitle, @NonNull ImageView dismissButton,
			@NonNull AssetFontTextView genderTitle, @NonNull ConstraintLayout header,
			@NonNull View horLine, @NonNull AssetFontTextView saveButton, @NonNull Spinner spinner,
			@NonNull AssetFontTextView titleText, @NonNull AssetFontEditText userBiography,
			@NonNull AssetFontEditText userEmail, @NonNull AssetFontTextView userEmailTitle,
			@NonNull AssetFontEditText userName, @NonNull AssetFontTextView userNameTitle) {
		this.rootView = rootView;
		this.biographyTitle = biographyTitle;
		this.dismissButton = dismissButton;
		this.genderTitle = genderTitle;
		this.header = header;
		this.horLine = horLine;
		this.saveButton = saveButton;
		this.spinner = spinner;
		this.titleText = titleText;
		this.userBiography = userBiography;
		this.userEmail = userEmail;
		this.userEmailTitle = userEmailTitle;
		this.userName = userName;
		this.userNameTitle = userNameTitle;
	}

	/**
	 * Returns the root that bind received, which contains every bound child.
	 */
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static UserEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	/**
	 * attachToParent true requires a non-null parent, because addView is then called on it.
	 */
	@NonNull
	public static UserEditProfileBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Attaching stays false so that inflate returns the layout root instead of parent, which
		// keeps bind searching the right tree.
		View root = inflater.inflate(R.layout.activity_user_edit_profile, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static UserEditProfileBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.biography_title;
			// The cast throws ClassCastException if this ID names a view of another class in the
			// layout.
			AssetFontTextView biographyTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (biographyTitle == null) {
				break missingId;
			}

			id = R.id.dismiss;
			ImageView dismissButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (dismissButton == null) {
				break missingId;
			}

			id = R.id.gender_title;
			AssetFontTextView genderTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (genderTitle == null) {
				break missingId;
			}

			id = R.id.header;
			ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (header == null) {
				break missingId;
			}

			id = R.id.hor_line;
			// Kept as plain View with no cast, so any view class under this ID is accepted.
			View horLine = ViewBindings.findChildViewById(rootView, id);
			if (horLine == null) {
				break missingId;
			}

			id = R.id.save;
			AssetFontTextView saveButton = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (saveButton == null) {
				break missingId;
			}

			id = R.id.spinner;
			Spinner spinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
			if (spinner == null) {
				break missingId;
			}

			id = R.id.title_text;
			AssetFontTextView titleText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (titleText == null) {
				break missingId;
			}

			id = R.id.user_biography;
			AssetFontEditText userBiography = (AssetFontEditText) ViewBindings.findChildViewById(rootView, id);
			if (userBiography == null) {
				break missingId;
			}

			id = R.id.user_email;
			AssetFontEditText userEmail = (AssetFontEditText) ViewBindings.findChildViewById(rootView, id);
			if (userEmail == null) {
				break missingId;
			}

			id = R.id.user_email_title;
			AssetFontTextView userEmailTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (userEmailTitle == null) {
				break missingId;
			}

			id = R.id.user_name;
			AssetFontEditText userName = (AssetFontEditText) ViewBindings.findChildViewById(rootView, id);
			if (userName == null) {
				break missingId;
			}

			id = R.id.user_name_title;
			AssetFontTextView userNameTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (userNameTitle == null) {
				break missingId;
			}

			// Reached only when all 13 lookups succeed. The root must be a ConstraintLayout, or
			// this cast throws.
			return new UserEditProfileBinding((ConstraintLayout) rootView, biographyTitle, dismissButton,
					genderTitle, header, horLine, saveButton, spinner, titleText, userBiography, userEmail,
					userEmailTitle, userName, userNameTitle);
		}
		// Example: if user_email is absent, id still equals R.id.user_email here, and the message
		// ends with its resource name, such as package:id/user_email.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
