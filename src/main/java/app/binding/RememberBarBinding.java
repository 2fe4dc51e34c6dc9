/*
 * Binds the R.layout.view_remeber_bar tree, a ConstraintLayout root with a ViewRemember, two
 * AssetFontTextView children and a plain View, into final fields. The inflate overloads build that
 * tree and pass its root to bind, which checks the four children in order before the private
 * constructor stores them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.remember.ViewRemember;
import com.underline.booktracker.R;

public final class RememberBarBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ViewRemember rememberBarItems;

	@NonNull
	public final AssetFontTextView rememberBarStatus;

	@NonNull
	public final View rememberBarTop;

	@NonNull
	public final AssetFontTextView rememberBarYourProgress;

	private RememberBarBinding(@NonNull ConstraintLayout rootView,
			@NonNull ViewRemember rememberBarItems,
			@NonNull AssetFontTextView rememberBarStatus, @NonNull View rememberBarTop,
			@NonNull AssetFontTextView rememberBarYourProgress) {
		this.rootView = rootView;
		this.rememberBarItems = rememberBarItems;
		this.rememberBarStatus = rememberBarStatus;
		this.rememberBarTop = rememberBarTop;
		this.rememberBarYourProgress = rememberBarYourProgress;
	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static RememberBarBinding inflate(@NonNull LayoutInflater inflater) {
		// Inflates with no parent, so the root is detached and gets no container layout params.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static RememberBarBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToRoot is false so the inflater returns the layout's root for bind to cast; the
		// parent, when given, only supplies layout params here.
		View root = inflater.inflate(R.layout.view_remeber_bar, parent, false);
		// attachToParent true needs a non-null parent, since addView is called on it directly.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static RememberBarBinding bind(@NonNull View rootView) {
		// Looks up each required child in order; the id of the first missing one is reported.
		int id;
		// A failed lookup leaves this block with id on the missing view; finding all four reaches
		// the return.
		missingId: {
			id = R.id.remember_bar_items;
			ViewRemember rememberBarItems = ViewBindings.findChildViewById(rootView, id);
			if (rememberBarItems == null) {
				break missingId;
			}

			id = R.id.remember_bar_status;
			AssetFontTextView rememberBarStatus = ViewBindings.findChildViewById(rootView, id);
			if (rememberBarStatus == null) {
				break missingId;
			}

			id = R.id.remember_bar_top;
			View rememberBarTop = ViewBindings.findChildViewById(rootView, id);
			if (rememberBarTop == null) {
				break missingId;
			}

			id = R.id.remember_bar_your_progress;
			AssetFontTextView rememberBarYourProgress = ViewBindings.findChildViewById(rootView, id);
			if (rememberBarYourProgress == null) {
				break missingId;
			}

			// The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
			return new RememberBarBinding((ConstraintLayout) rootView, rememberBarItems,
					rememberBarStatus, rememberBarTop, rememberBarYourProgress);
		}
		// Example: if remember_bar_items is found but remember_bar_status is not, id still holds
		// R.id.remember_bar_status and only that name, of the form package:id/remember_bar_status,
		// appears in the message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
