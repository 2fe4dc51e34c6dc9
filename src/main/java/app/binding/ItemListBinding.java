/*
 * Wraps an already inflated tree with a ConstraintLayout root and exposes its items list. It
 * offers no inflate, so the caller must inflate the layout and pass the root to bind. If bind
 * finds no items child, it throws a NullPointerException naming that ID.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class ItemListBinding {
	private final ConstraintLayout rootView;

	public final RecyclerView items;

	private ItemListBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView items) {
		this.rootView = rootView;
		this.items = items;
	}

	@NonNull
	public static ItemListBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.items;
			RecyclerView items = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
			if (items == null) {
				break missingId;
			}

			// The root cast throws ClassCastException if the view passed in is not a
			// ConstraintLayout.
			return new ItemListBinding((ConstraintLayout) rootView, items);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
