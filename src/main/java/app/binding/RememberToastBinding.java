/*
 * Gives typed access to the action and message text views of the view_remember_toast layout, whose
 * root is a CardView. inflate creates the tree and passes it to bind. bind looks up both children
 * and throws, naming the first missing ID, if either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class RememberToastBinding {
	private final CardView rootView;

	public final AssetFontTextView toastAction;

	public final AssetFontTextView toastText;

	private RememberToastBinding(@NonNull CardView rootView, @NonNull AssetFontTextView toastAction,
			@NonNull AssetFontTextView toastText) {
		this.rootView = rootView;
		this.toastAction = toastAction;
		this.toastText = toastText;
	}

	@NonNull
	public CardView getRoot() {
		return rootView;
	}

	@NonNull
	public static RememberToastBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static RememberToastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		View root = inflater.inflate(R.layout.view_remember_toast, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static RememberToastBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			// The IDs carry a remember_toast prefix that the field names drop, so a failure names
			// remember_toast_action or remember_toast_text.
			id = R.id.remember_toast_action;
			AssetFontTextView toastAction = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (toastAction == null) {
				break missingId;
			}

			id = R.id.remember_toast_text;
			AssetFontTextView toastText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
			if (toastText == null) {
				break missingId;
			}

			// Unlike the other layouts here, this root is cast to CardView; a tree with any other
			// root type fails at this cast.
			return new RememberToastBinding((CardView) rootView, toastAction, toastText);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
