/*
 * Binds one feeling row, an emotion label and its image under a ConstraintLayout root, from a view
 * that is already inflated; bind throws if either child is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class FeelingItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView emotion;

  @NonNull
  public final ImageView feelingImage;

  private FeelingItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView emotion, @NonNull ImageView feelingImage) {
    this.rootView = rootView;
    this.emotion = emotion;
    this.feelingImage = feelingImage;
  }

  @NonNull
  public static FeelingItemBinding bind(@NonNull View rootView) {
    int id;
    // If emotion is missing the search stops there, so a row lacking both children reports only
    // emotion.
    missingId: {
      id = R.id.emotion;
      AssetFontTextView emotion = ViewBindings.findChildViewById(rootView, id);
      if (emotion == null) {
        break missingId;
      }

      id = R.id.feelingImage;
      ImageView feelingImage = ViewBindings.findChildViewById(rootView, id);
      if (feelingImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the row's root is not a ConstraintLayout, even if
      // both children were found.
      return new FeelingItemBinding((ConstraintLayout) rootView, emotion, feelingImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
