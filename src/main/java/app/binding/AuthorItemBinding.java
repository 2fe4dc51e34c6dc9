/*
 * Binds five child views of a ConstraintLayout root to final fields so callers can reach them
 * without repeated lookups. bind resolves each id under the given root in a fixed order. It stops
 * at the first id with no matching view and throws with that view's resource name. When all five
 * exist, it casts the root and passes everything to the private constructor. Since that
 * constructor has no other caller, every field of a built instance is set.
 */
package app.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class AuthorItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView authors;

  @NonNull
  public final CheckedTextView followingCheck;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final CardView thumbnailContainer;

  @NonNull
  public final AssetFontTextView title;

  private AuthorItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView authors, @NonNull CheckedTextView followingCheck,
      @NonNull ImageView thumbnail, @NonNull CardView thumbnailContainer,
      @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.authors = authors;
    this.followingCheck = followingCheck;
    this.thumbnail = thumbnail;
    this.thumbnailContainer = thumbnailContainer;
    this.title = title;
  }

  @NonNull
  public static AuthorItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.authors;
      AssetFontTextView authors = ViewBindings.findChildViewById(rootView, id);
      if (authors == null) {
        break missingId;
      }

      // The id here is following while the field is followingCheck, so field names do not always
      // match ids and the id is what the layout must contain.
      id = R.id.following;
      CheckedTextView followingCheck = ViewBindings.findChildViewById(rootView, id);
      if (followingCheck == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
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

      // Arguments are matched to constructor parameters by position only; authors and title are
      // both AssetFontTextView, so swapping them would still compile but wire each view to the
      // other field.
      return new AuthorItemBinding((ConstraintLayout) rootView, authors, followingCheck, thumbnail,
          thumbnailContainer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
