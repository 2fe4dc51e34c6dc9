/*
 * Wraps one counter row layout. bind looks up a bottom border view and two text views by id and
 * stores them in final fields, throwing with the resource name of the first id it cannot find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class CounterItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view carrying the borderBottom id passes the lookup whatever its
   * class.
   */
  @NonNull
  public final View borderBottom;

  @NonNull
  public final AssetFontTextView counter;

  @NonNull
  public final AssetFontTextView name;

  private CounterItemBinding(@NonNull ConstraintLayout rootView, @NonNull View borderBottom,
      @NonNull AssetFontTextView counter, @NonNull AssetFontTextView name) {
    this.rootView = rootView;
    this.borderBottom = borderBottom;
    this.counter = counter;
    this.name = name;
  }

  @NonNull
  public static CounterItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.borderBottom;
      View borderBottom = ViewBindings.findChildViewById(rootView, id);
      if (borderBottom == null) {
        break missingId;
      }

      id = R.id.counter;
      AssetFontTextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.name;
      AssetFontTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null. The root must be a ConstraintLayout
      // for the cast to succeed.
      return new CounterItemBinding((ConstraintLayout) rootView, borderBottom, counter, name);
    }
    // id here is whichever of the three was tried last, for example name when borderBottom and
    // counter exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
