/*
 * Collects three views found under a ConstraintLayout root into one object with final, typed
 * fields. The static bind method looks each view up by resource id in a fixed order. Once all
 * three are found it passes them and the cast root to the private constructor, which is the only
 * way to build an instance. If any lookup finds nothing, it throws a NullPointerException instead.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class ActivitiesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView activitiesList;

  @NonNull
  public final AssetFontTextView doneButton;

  @NonNull
  public final ConstraintLayout header;

  private ActivitiesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView activitiesList, @NonNull AssetFontTextView doneButton,
      @NonNull ConstraintLayout header) {
    this.rootView = rootView;
    this.activitiesList = activitiesList;
    this.doneButton = doneButton;
    this.header = header;
  }

  @NonNull
  public static ActivitiesBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // If R.id.done is absent, id already holds R.id.done when the break runs, so the message names
    // done rather than activities.
    missingId: {
      id = R.id.activities;
      RecyclerView activitiesList = ViewBindings.findChildViewById(rootView, id);
      if (activitiesList == null) {
        break missingId;
      }

      id = R.id.done;
      AssetFontTextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, even after all
      // three children were found.
      return new ActivitiesBinding((ConstraintLayout) rootView, activitiesList, doneButton, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
