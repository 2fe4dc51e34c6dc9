package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.underline.booktracker.R;
import com.veldenex.views.ViewFeelings;

/**
 * Binds end_session_reflect: the feeling picker, the reflection text and the done button.
 */
public final class EndSessionReflectBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewFeelings feelingPicker;

  @NonNull
  public final EditText content;

  @NonNull
  public final View doneButton;

  private EndSessionReflectBinding(@NonNull FrameLayout rootView, @NonNull ViewFeelings feelingPicker, @NonNull EditText content, @NonNull View doneButton) {
    this.rootView = rootView;
    this.feelingPicker = feelingPicker;
    this.content = content;
    this.doneButton = doneButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndSessionReflectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EndSessionReflectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.end_session_reflect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child is required: the first one missing is named in the exception.
   */
  @NonNull
  public static EndSessionReflectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.feeling_picker;
      ViewFeelings feelingPicker = rootView.findViewById(id);
      if (feelingPicker == null) {
        break missingId;
      }

      id = R.id.content;
      EditText content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.done_button;
      View doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      return new EndSessionReflectBinding((FrameLayout) rootView, feelingPicker, content, doneButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
