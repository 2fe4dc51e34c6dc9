/*
 * Binds the R.layout.activity_select_vital tree, whose ConstraintLayout root holds a
 * ViewBooksSearchBar, a books RecyclerView and the two ConstraintLayout groups no_input and
 * books_not_found, to eleven final fields. The inflate overloads build the tree and pass its root
 * to bind, which checks each child in a fixed order; the private constructor runs only when all
 * eleven were found, otherwise bind throws a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.ViewBooksSearchBar;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class SelectVitalActivityBinding {
	/**
	 * Top of the tree, returned by getRoot; bind's cast requires it to be a ConstraintLayout.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageView bookNotFoundImage;

	@NonNull
	public final RecyclerView books;

	@NonNull
	public final ConstraintLayout booksNotFound;

	@NonNull
	public final View horLine;

	@NonNull
	public final ImageView leftArrow;

	@NonNull
	public final ConstraintLayout noInput;

	@NonNull
	public final ImageView noInputImage;

	@NonNull
	public final AssetFontTextView noInputText;

	@NonNull
	public final ViewBooksSearchBar search;

	@NonNull
	public final AssetFontTextView searchTitle;

	@NonNull
	public final AssetFontTextView weCantFindYourBook;

	/**
	 * Reached only from bind once every argument has passed its null check.
	 */
	private SelectVitalActivityBinding(@NonNull ConstraintLayout rootView,
			@NonNull ImageView bookNotFoundImage, @NonNull RecyclerView books,
			@NonNull ConstraintLayout booksNotFound, @NonNull View horLine,
			@NonNull ImageView leftArrow, @NonNull ConstraintLayout noInput,
			@NonNull ImageView noInputImage, @NonNull AssetFontTextView noInputText,
			@NonNull ViewBooksSearchBar search, @NonNull AssetFontTextView searchTitle,
			@NonNull AssetFontTextView weCantFindYourBook) {
		this.rootView = rootView;
		this.bookNotFoundImage = bookNotFoundImage;
		this.books = books;
		this.booksNotFound = booksNotFound;
		this.horLine = horLine;
		this.leftArrow = leftArrow;
		this.noInput = noInput;
		this.noInputImage = noInputImage;
		this.noInputText = noInputText;
		this.search = search;
		this.searchTitle = searchTitle;
		this.weCantFindYourBook = weCantFindYourBook;
	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static SelectVitalActivityBinding inflate(@NonNull LayoutInflater inflater) {
		// Inflates detached: no parent, so the root gets no container layout params.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static SelectVitalActivityBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// attachToRoot stays false so the returned view is the layout's root, which bind casts,
		// instead of the parent.
		View root = inflater.inflate(R.layout.activity_select_vital, parent, false);
		// The parent must be non-null when attachToParent is true, as addView is called on it
		// directly.
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static SelectVitalActivityBinding bind(@NonNull View rootView) {
		// Looks up each required child in order; the id of the first missing one is reported.
		int id;
		// A failed lookup breaks out of this block with id on the view just missed; finding all
		// eleven reaches the return.
		missingId: {
			id = R.id.book_not_found_image;
			ImageView bookNotFoundImage = ViewBindings.findChildViewById(rootView, id);
			if (bookNotFoundImage == null) {
				break missingId;
			}

			id = R.id.books;
			RecyclerView books = ViewBindings.findChildViewById(rootView, id);
			if (books == null) {
				break missingId;
			}

			id = R.id.books_not_found;
			ConstraintLayout booksNotFound = ViewBindings.findChildViewById(rootView, id);
			if (booksNotFound == null) {
				break missingId;
			}

			id = R.id.hor_line;
			View horLine = ViewBindings.findChildViewById(rootView, id);
			if (horLine == null) {
				break missingId;
			}

			id = R.id.left_arrow;
			ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
			if (leftArrow == null) {
				break missingId;
			}

			id = R.id.no_input;
			ConstraintLayout noInput = ViewBindings.findChildViewById(rootView, id);
			if (noInput == null) {
				break missingId;
			}

			id = R.id.no_input_image;
			ImageView noInputImage = ViewBindings.findChildViewById(rootView, id);
			if (noInputImage == null) {
				break missingId;
			}

			id = R.id.no_input_text;
			AssetFontTextView noInputText = ViewBindings.findChildViewById(rootView, id);
			if (noInputText == null) {
				break missingId;
			}

			id = R.id.search;
			// The generic lookup casts to ViewBooksSearchBar at this assignment, so this id on
			// another view type throws ClassCastException rather than reaching the null check.
			ViewBooksSearchBar search = ViewBindings.findChildViewById(rootView, id);
			if (search == null) {
				break missingId;
			}

			id = R.id.search_title;
			AssetFontTextView searchTitle = ViewBindings.findChildViewById(rootView, id);
			if (searchTitle == null) {
				break missingId;
			}

			// The layout id is we_can_t_find_your_book while the field is weCantFindYourBook;
			// renaming the id in the layout changes this constant and this line stops compiling.
			id = R.id.we_can_t_find_your_book;
			AssetFontTextView weCantFindYourBook = ViewBindings.findChildViewById(rootView, id);
			if (weCantFindYourBook == null) {
				break missingId;
			}

			return new SelectVitalActivityBinding((ConstraintLayout) rootView, bookNotFoundImage,
					books, booksNotFound, horLine, leftArrow, noInput, noInputImage, noInputText,
					search, searchTitle, weCantFindYourBook);
		}
		// Example: with book_not_found_image and books found but books_not_found missing, id is
		// R.id.books_not_found and the message names it in the form package:id/books_not_found.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
