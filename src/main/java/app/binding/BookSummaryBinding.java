/*
 * Gives typed access to a book summary held in an existing view tree: description and title text,
 * a cover image and the card that holds it. Only bind builds an instance, and it requires all four
 * children.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class BookSummaryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView thumbnailContainer;

  @NonNull
  public final AssetFontTextView title;

  private BookSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView description, @NonNull ImageView image,
      @NonNull CardView thumbnailContainer, @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.image = image;
    this.thumbnailContainer = thumbnailContainer;
    this.title = title;
  }

  @NonNull
  public static BookSummaryBinding bind(@NonNull View rootView) {
    int id;
    // The first of description, image, thumbnail_container and title that cannot be found is the
    // one named in the exception; the ids after it are never searched.
    missingId: {
      id = R.id.description;
      AssetFontTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.thumbnail_container;
      CardView thumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, even when all
      // four children exist.
      return new BookSummaryBinding((ConstraintLayout) rootView, description, image,
          thumbnailContainer, title);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
