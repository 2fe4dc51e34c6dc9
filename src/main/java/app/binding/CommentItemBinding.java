/*
 * Holds direct references to the six child views of one comment row, so callers avoid repeated
 * lookups. The constructor is private, so the static bind method is the only way to build an
 * instance. bind resolves each child by id under the given root, and either returns a binding with
 * all six set or throws, naming the first id it could not find. Fields are final and assigned
 * once, so a binding stays tied to the root view it was built from.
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

public final class CommentItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView commentTime;

  @NonNull
  public final AssetFontTextView deleteComment;

  @NonNull
  public final AssetFontTextView user;

  @NonNull
  public final AssetFontTextView userComment;

  @NonNull
  public final ImageView userThumbnail;

  @NonNull
  public final CardView userThumbnailContainer;

  private CommentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView commentTime, @NonNull AssetFontTextView deleteComment,
      @NonNull AssetFontTextView user, @NonNull AssetFontTextView userComment,
      @NonNull ImageView userThumbnail, @NonNull CardView userThumbnailContainer) {
    this.rootView = rootView;
    this.commentTime = commentTime;
    this.deleteComment = deleteComment;
    this.user = user;
    this.userComment = userComment;
    this.userThumbnail = userThumbnail;
    this.userThumbnailContainer = userThumbnailContainer;
  }

  @NonNull
  public static CommentItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A break out of this labeled block skips the return and lands on the throw below, with id
    // still holding the id that failed. For example, if user is absent, the message names the user
    // id, not comment_time.
    missingId: {
      id = R.id.comment_time;
      AssetFontTextView commentTime = ViewBindings.findChildViewById(rootView, id);
      if (commentTime == null) {
        break missingId;
      }

      id = R.id.delete_comment;
      AssetFontTextView deleteComment = ViewBindings.findChildViewById(rootView, id);
      if (deleteComment == null) {
        break missingId;
      }

      id = R.id.user;
      AssetFontTextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      id = R.id.user_comment;
      AssetFontTextView userComment = ViewBindings.findChildViewById(rootView, id);
      if (userComment == null) {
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

      return new CommentItemBinding((ConstraintLayout) rootView, commentTime, deleteComment, user,
          userComment, userThumbnail, userThumbnailContainer);
    }
    // getResourceName turns the integer id into its readable resource name, so the message
    // identifies the layout entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
