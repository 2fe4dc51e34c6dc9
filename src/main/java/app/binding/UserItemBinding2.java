/*
 * Holds typed references to three views of a ConstraintLayout-rooted item: a name text, a
 * thumbnail image and its CardView. Only bind is offered, with no inflate and no getRoot, so
 * callers must inflate the layout themselves and pass its root in. bind finds user, user_thumbnail
 * and user_thumbnail_container in that order and throws on the first missing one.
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

public final class UserItemBinding2 {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AssetFontTextView userName;

  @NonNull
  public final ImageView userThumbnail;

  @NonNull
  public final CardView userThumbnailContainer;

  private UserItemBinding2(@NonNull ConstraintLayout root, @NonNull AssetFontTextView userName,
      @NonNull ImageView userThumbnail, @NonNull CardView userThumbnailContainer) {
    this.root = root;
    this.userName = userName;
    this.userThumbnail = userThumbnail;
    this.userThumbnailContainer = userThumbnailContainer;
  }

  @NonNull
  public static UserItemBinding2 bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      // The userName field is looked up by the id user, not user_name.
      id = R.id.user;
      AssetFontTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_thumbnail;
      ImageView userThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (userThumbnail == null) {
        break missingId;
      }

      id = R.id.user_thumbnail_container;
      CardView userThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (userThumbnailContainer == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new UserItemBinding2((ConstraintLayout) rootView, userName, userThumbnail,
          userThumbnailContainer);
    }
    // For example, a missing thumbnail gives a message ending in :id/user_thumbnail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
