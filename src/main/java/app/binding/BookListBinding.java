/*
 * Holds typed references to ten required child views of a book-list layout, found by ID beneath a
 * root that must be a ConstraintLayout. The static bind method is the only entry point: it looks
 * the children up one at a time in alphabetical ID order and builds an instance only when every
 * lookup succeeds. Otherwise it throws a NullPointerException naming the first ID it could not
 * find. All fields are final and set once, so a binding never changes after bind returns it.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.views.ViewBooksSearchBar;
import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private and is called only from bind. This class has no inflate method and no
 * root accessor, so callers must inflate the layout themselves and pass its root view in.
 */
public final class BookListBinding {
    @NonNull
    public final AssetFontTextView addBook;

    /**
     * Bound to R.id.add_book_2, not to an ID matching the field's own name.
     */
    @NonNull
    public final AssetFontButton addBookButton;

    @NonNull
    public final ConstraintLayout books;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView dismiss;

    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final LinearLayout noBooks;

    @NonNull
    public final AssetFontTextView save;

    @NonNull
    public final ViewBooksSearchBar search;

    @NonNull
    public final AssetFontTextView title;

    @NonNull
    public final RecyclerView vitalsView;

    /**
     * Takes the root first and then the children in the same alphabetical ID order that bind uses.
     * Three parameters share the AssetFontTextView type, so swapping two of them would compile and
     * silently bind the wrong view.
     */
    private BookListBinding(@NonNull ConstraintLayout rootView,
            @NonNull AssetFontTextView addBook, @NonNull AssetFontButton addBookButton,
            @NonNull ConstraintLayout books, @NonNull ImageView dismiss,
            @NonNull ConstraintLayout header, @NonNull LinearLayout noBooks,
            @NonNull AssetFontTextView save, @NonNull ViewBooksSearchBar search,
            @NonNull AssetFontTextView title, @NonNull RecyclerView vitalsView) {
        this.rootView = rootView;
        this.addBook = addBook;
        this.addBookButton = addBookButton;
        this.books = books;
        this.dismiss = dismiss;
        this.header = header;
        this.noBooks = noBooks;
        this.save = save;
        this.search = search;
        this.title = title;
        this.vitalsView = vitalsView;
    }

    @NonNull
    public static BookListBinding bind(@NonNull View rootView) {
        // The ID is recorded before each lookup so a missing view can be reported by name.
        int id = R.id.add_book;
        // Each lookup searches below rootView, and the result is cast to the declared type on
        // assignment. A view with this ID but another class therefore throws ClassCastException
        // instead of reaching the null check.
        AssetFontTextView addBook = ViewBindings.findChildViewById(rootView, R.id.add_book);
        if (addBook != null) {
            id = R.id.add_book_2;
            AssetFontButton addBookButton = ViewBindings.findChildViewById(rootView, R.id.add_book_2);
            if (addBookButton != null) {
                id = R.id.books;
                ConstraintLayout books = ViewBindings.findChildViewById(rootView, R.id.books);
                if (books != null) {
                    id = R.id.dismiss;
                    ImageView dismiss = ViewBindings.findChildViewById(rootView, R.id.dismiss);
                    if (dismiss != null) {
                        id = R.id.header;
                        ConstraintLayout header = ViewBindings.findChildViewById(rootView, R.id.header);
                        if (header != null) {
                            id = R.id.no_books;
                            LinearLayout noBooks = ViewBindings.findChildViewById(rootView, R.id.no_books);
                            if (noBooks != null) {
                                id = R.id.save;
                                AssetFontTextView save = ViewBindings.findChildViewById(rootView, R.id.save);
                                if (save != null) {
                                    id = R.id.search;
                                    ViewBooksSearchBar search = ViewBindings.findChildViewById(rootView, R.id.search);
                                    if (search != null) {
                                        id = R.id.title;
                                        AssetFontTextView title = ViewBindings.findChildViewById(rootView, R.id.title);
                                        if (title != null) {
                                            id = R.id.vitals_view;
                                            RecyclerView vitalsView = ViewBindings.findChildViewById(rootView, R.id.vitals_view);
                                            if (vitalsView != null) {
                                                // The root cast runs only after all ten children are
                                                // found. A root that is not a ConstraintLayout then
                                                // fails with ClassCastException rather than the
                                                // missing-view error.
                                                return new BookListBinding((ConstraintLayout) rootView, addBook, addBookButton, books, dismiss, header, noBooks, save, search, title, vitalsView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null, and id still holds the ID of that lookup. For
        // example, if save is absent, the message ends with the resource name of R.id.save in the
        // package:id/save form that getResourceName returns, and search, title and vitals_view are
        // never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
