package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.underline.booktracker.R;

/**
 * Binds layout_snap_time_picker_number, one row of the snap time picker.
 */
public final class LayoutSnapTimePickerNumberBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textViewNumber;

  private LayoutSnapTimePickerNumberBinding(@NonNull FrameLayout rootView, @NonNull TextView textViewNumber) {
    this.rootView = rootView;
    this.textViewNumber = textViewNumber;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSnapTimePickerNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_snap_time_picker_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child is required: the first one missing is named in the exception.
   */
  @NonNull
  public static LayoutSnapTimePickerNumberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_view_number;
      TextView textViewNumber = rootView.findViewById(id);
      if (textViewNumber == null) {
        break missingId;
      }

      return new LayoutSnapTimePickerNumberBinding((FrameLayout) rootView, textViewNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
