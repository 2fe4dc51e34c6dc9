package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.underline.booktracker.R;

/**
 * Binds view_text_capsule, the checkable text that ViewTextCapsule shows.
 */
public final class TextCapsuleBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckedTextView text;

  private TextCapsuleBinding(@NonNull FrameLayout rootView, @NonNull CheckedTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  public static TextCapsuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_text_capsule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child is required: the first one missing is named in the exception.
   */
  @NonNull
  public static TextCapsuleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text;
      CheckedTextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new TextCapsuleBinding((FrameLayout) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
