/*
 * Wraps a ConstraintLayout root and the single AssetFontButton found under it by the start_button
 * id; bind returns the pair or throws a NullPointerException naming start_button when no such view
 * exists.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.underline.booktracker.R;

public final class StartButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontButton startButton;

  private StartButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontButton startButton) {
    this.rootView = rootView;
    this.startButton = startButton;
  }

  @NonNull
  public static StartButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.start_button;
      AssetFontButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // Only descendants of rootView are searched for start_button, and the root itself must be a
      // ConstraintLayout or this cast throws ClassCastException.
      return new StartButtonBinding((ConstraintLayout) rootView, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
