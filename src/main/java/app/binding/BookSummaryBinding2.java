/*
 * Gives typed access to nine named child views of an already built view tree whose top view is a
 * ConstraintLayout. The constructor is private, so the static bind method is the only way to get
 * an instance. bind looks each child up by id and, on success, hands them with the cast root to
 * the constructor, which stores them in final fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;
import androidx.viewbinding.ViewBindings;

public final class BookSummaryBinding2 {
  private final ConstraintLayout rootView;

  public final AssetFontTextView authors;

  public final AssetFontButton changeBook;

  public final ImageView dismiss;

  public final ConstraintLayout header;

  public final ConstraintLayout info;

  public final AssetFontTextView save;

  public final ImageView thumbnail;

  public final CardView thumbnailContainer;

  public final AssetFontTextView title;

  private BookSummaryBinding2(ConstraintLayout rootView,
      AssetFontTextView authors, AssetFontButton changeBook,
      ImageView dismiss, ConstraintLayout header, ConstraintLayout info,
      AssetFontTextView save, ImageView thumbnail,
      CardView thumbnailContainer, AssetFontTextView title) {
    this.rootView = rootView;
    this.authors = authors;
    this.changeBook = changeBook;
    this.dismiss = dismiss;
    this.header = header;
    this.info = info;
    this.save = save;
    this.thumbnail = thumbnail;
    this.thumbnailContainer = thumbnailContainer;
    this.title = title;
  }

  /**
   * Works on a view tree inflated elsewhere. rootView must be a ConstraintLayout, or the cast in
   * the final constructor call fails after all nine lookups succeed.
   */
  public static BookSummaryBinding2 bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break out of this labeled block skips the constructor call and lands on the throw, with id
    // holding the id that was not found.
    missingId: {
      // Checks run alphabetically from authors to title. If save and thumbnail are both absent,
      // save is reported, since it is checked first and stops the rest.
      id = R.id.authors;
      AssetFontTextView authors = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (authors == null) {
        break missingId;
      }

      id = R.id.change_book;
      // The view under change_book must be an AssetFontButton; a different class under this id
      // throws ClassCastException rather than the missing-view error.
      AssetFontButton changeBook = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (changeBook == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.info;
      ConstraintLayout info = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.save;
      AssetFontTextView save = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.thumbnail_container;
      CardView thumbnailContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BookSummaryBinding2((ConstraintLayout) rootView, authors, changeBook, dismiss,
          header, info, save, thumbnail, thumbnailContainer, title);
    }
    // Example: with no header in the tree, id is R.id.header here, and the thrown message ends
    // with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
