/*
 * Has the same fields, lookup order and failure path as EmptyStateRecyclerAltBinding. It binds a
 * ConstraintLayout, an image, a text view and a RecyclerView under a ConstraintLayout root. bind
 * checks each id in turn and throws a NullPointerException naming the first that is not found.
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

public final class EmptyStateRecyclerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout noInputLayout;

  @NonNull
  public final ImageView noInputImage;

  @NonNull
  public final AssetFontTextView noInputText;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Only bind calls this private constructor, so every instance has passed all four null checks
   * before its fields are set.
   */
  private EmptyStateRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout noInputLayout, @NonNull ImageView noInputImage,
      @NonNull AssetFontTextView noInputText, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.noInputLayout = noInputLayout;
    this.noInputImage = noInputImage;
    this.noInputText = noInputText;
    this.recycler = recycler;
  }

  @NonNull
  public static EmptyStateRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_input;
      // The group view is found by R.id.no_input. A view with that id but another class fails the
      // cast with ClassCastException.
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
      // recycler is the last lookup, so its absence is reported only after the other three ids
      // have been found.
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      return new EmptyStateRecyclerBinding((ConstraintLayout) rootView, noInputLayout,
          noInputImage, noInputText, recycler);
    }
    // The message is "Missing required view with ID: " followed by the full resource name, such as
    // one ending in id/no_input_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
