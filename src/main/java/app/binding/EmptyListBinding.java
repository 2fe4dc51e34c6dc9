/*
 * Gives typed access to a layout holding a RecyclerView alongside a placeholder group with an
 * image and a text. bind resolves the four children by id in order and returns a binding only when
 * all exist; otherwise it throws with the name of the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class EmptyListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The placeholder container. noInputImage and noInputText are looked up from the root in bind,
   * not through this field.
   */
  @NonNull
  public final ConstraintLayout noInput;

  @NonNull
  public final ImageView noInputImage;

  @NonNull
  public final AssetFontTextView noInputText;

  @NonNull
  public final RecyclerView recycler;

  private EmptyListBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout noInput,
      @NonNull ImageView noInputImage, @NonNull AssetFontTextView noInputText,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.noInput = noInput;
    this.noInputImage = noInputImage;
    this.noInputText = noInputText;
    this.recycler = recycler;
  }

  @NonNull
  public static EmptyListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A failed lookup breaks to the throw. If only recycler is missing, the three earlier lookups
    // succeed and id ends as the recycler id.
    missingId: {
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

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      return new EmptyListBinding((ConstraintLayout) rootView, noInput, noInputImage, noInputText,
          recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
