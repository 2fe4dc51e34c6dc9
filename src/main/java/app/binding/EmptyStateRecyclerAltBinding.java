/*
 * Binds a ConstraintLayout, an image, a text view and a RecyclerView found beneath a
 * ConstraintLayout root. bind looks up no_input, no_input_image, no_input_text and recycler in
 * that order. It throws a NullPointerException naming the first id it cannot find; otherwise it
 * builds the binding through the private constructor, whose fields then stay fixed.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class EmptyStateRecyclerAltBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * noInputLayout is looked up by R.id.no_input, not by an id matching its field name.
   */
  @NonNull
  public final ConstraintLayout noInputLayout;

  @NonNull
  public final ImageView noInputImage;

  @NonNull
  public final AssetFontTextView noInputText;

  @NonNull
  public final RecyclerView recycler;

  private EmptyStateRecyclerAltBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout noInputLayout, @NonNull ImageView noInputImage,
      @NonNull AssetFontTextView noInputText, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.noInputLayout = noInputLayout;
    this.noInputImage = noInputImage;
    this.noInputText = noInputText;
    this.recycler = recycler;
  }

  @NonNull
  public static EmptyStateRecyclerAltBinding bind(@NonNull View rootView) {
    // Tracks the id being tried. For example, if only recycler is absent, the first three lookups
    // succeed and id is R.id.recycler when the break fires.
    int id;
    missingId: {
      id = R.id.no_input;
      ConstraintLayout noInputLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (noInputLayout == null) {
        break missingId;
      }

      id = R.id.no_input_image;
      ImageView noInputImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (noInputImage == null) {
        break missingId;
      }

      id = R.id.no_input_text;
      AssetFontTextView noInputText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (noInputText == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root cast happens last, after all four children are found, so a wrongly typed root is
      // detected only once every child exists.
      return new EmptyStateRecyclerAltBinding((ConstraintLayout) rootView, noInputLayout,
          noInputImage, noInputText, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
