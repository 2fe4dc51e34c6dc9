/*
 * Binds the book-picking onboarding screen inflated from activity_onboarding_tracker_books: a
 * search bar, a books RecyclerView, a not-found group and a no-input placeholder group, each with
 * its image and text. inflate creates the layout and passes its root to bind, while bind alone can
 * wrap a root inflated elsewhere. Either way, all nine children are resolved by id in order, and
 * the first missing one aborts with an exception. getRoot returns the root the children were found
 * under.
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

public final class OnboardingBooksBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bookNotFoundImage;

  @NonNull
  public final RecyclerView books;

  /**
   * Container for the not-found state. bookNotFoundImage and weCantFindYourBook are fetched from
   * the root directly rather than through it.
   */
  @NonNull
  public final ConstraintLayout booksNotFound;

  /**
   * Looked up with the goals_title id, the same id name the goal-choice screen uses for its title.
   */
  @NonNull
  public final AssetFontTextView goalsTitle;

  @NonNull
  public final ConstraintLayout noInput;

  @NonNull
  public final ImageView noInputImage;

  @NonNull
  public final AssetFontTextView noInputText;

  /**
   * The lookup result is assigned to this custom search bar type, so the view under the search id
   * must be of that type.
   */
  @NonNull
  public final ViewBooksSearchBar search;

  @NonNull
  public final AssetFontTextView weCantFindYourBook;

  private OnboardingBooksBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bookNotFoundImage, @NonNull RecyclerView books,
      @NonNull ConstraintLayout booksNotFound, @NonNull AssetFontTextView goalsTitle,
      @NonNull ConstraintLayout noInput, @NonNull ImageView noInputImage,
      @NonNull AssetFontTextView noInputText, @NonNull ViewBooksSearchBar search,
      @NonNull AssetFontTextView weCantFindYourBook) {
    this.rootView = rootView;
    this.bookNotFoundImage = bookNotFoundImage;
    this.books = books;
    this.booksNotFound = booksNotFound;
    this.goalsTitle = goalsTitle;
    this.noInput = noInput;
    this.noInputImage = noInputImage;
    this.noInputText = noInputText;
    this.search = search;
    this.weCantFindYourBook = weCantFindYourBook;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBooksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so this returns the inflated root itself. The parent, if any, only
    // informs layout params until addView below.
    View root = inflater.inflate(R.layout.activity_onboarding_tracker_books, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBooksBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A null lookup breaks to the throw with id still set. For example, a root without
    // we_can_t_find_your_book passes eight lookups and reports that id last.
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

      id = R.id.goals_title;
      AssetFontTextView goalsTitle = ViewBindings.findChildViewById(rootView, id);
      if (goalsTitle == null) {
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
      ViewBooksSearchBar search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.we_can_t_find_your_book;
      AssetFontTextView weCantFindYourBook = ViewBindings.findChildViewById(rootView, id);
      if (weCantFindYourBook == null) {
        break missingId;
      }

      // Runs only after every lookup returned non-null. A root that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      return new OnboardingBooksBinding((ConstraintLayout) rootView, bookNotFoundImage, books,
          booksNotFound, goalsTitle, noInput, noInputImage, noInputText, search, weCantFindYourBook);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
