/*
 * Maps the five views of a book item, found under a ConstraintLayout root, onto public final
 * fields. bind looks them up in the order authors, check, thumbnail, thumbnail_container, title,
 * and stops at the first that returns null. Only when all five exist does it call the private
 * constructor.
 */
package app.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class BookItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView authors;

  @NonNull
  public final CheckedTextView check;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final CardView thumbnailContainer;

  @NonNull
  public final AssetFontTextView title;

  /**
   * Parameter names differ from field names: authorsText is stored as authors and checkMark as
   * check. Adding a view therefore means matching the constructor's parameter list and bind's call
   * by position.
   */
  private BookItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView authorsText, @NonNull CheckedTextView checkMark,
      @NonNull ImageView thumbnail, @NonNull CardView thumbnailContainer,
      @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.authors = authorsText;
    this.check = checkMark;
    this.thumbnail = thumbnail;
    this.thumbnailContainer = thumbnailContainer;
    this.title = title;
  }

  @NonNull
  public static BookItemBinding bind(@NonNull View rootView) {
    // When a lookup breaks out, id still holds the id whose lookup returned null, and the error
    // path names that id.
    int id;
    missingId: {
      id = R.id.authors;
      AssetFontTextView authorsText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (authorsText == null) {
        break missingId;
      }

      id = R.id.check;
      // A view under R.id.check that is not a CheckedTextView makes this cast throw
      // ClassCastException, before the null check is reached.
      CheckedTextView checkMark = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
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

      return new BookItemBinding((ConstraintLayout) rootView, authorsText, checkMark, thumbnail,
          thumbnailContainer, title);
    }
    // Reached only through a break, since the block ends in a return. The thrown message ends with
    // the resource name of the failing id, for example one ending in id/thumbnail_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
