/*
 * Binds the screen inflated from activity_onboarding_tracker_notification: a title, three
 * RadioButtons, a RadioGroup and a start button under a ConstraintLayout root. inflate creates the
 * view tree and calls bind. bind checks six ids in order and throws a NullPointerException naming
 * the first one not found. On success the private constructor stores each view in a final field,
 * and getRoot returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class OnboardingNotificationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView notificationTitle;

  @NonNull
  public final RadioButton radio1;

  @NonNull
  public final RadioButton radio2;

  @NonNull
  public final RadioButton radio3;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AssetFontButton startButton;

  /**
   * The three RadioButton parameters are adjacent and share a type, so the order in bind's call
   * alone decides which button lands in radio1, radio2 and radio3.
   */
  private OnboardingNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView notificationTitle, @NonNull RadioButton radio1,
      @NonNull RadioButton radio2, @NonNull RadioButton radio3, @NonNull RadioGroup radioGroup,
      @NonNull AssetFontButton startButton) {
    this.rootView = rootView;
    this.notificationTitle = notificationTitle;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radioGroup = radioGroup;
    this.startButton = startButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingNotificationBinding bind(@NonNull View rootView) {
    // Holds the id being checked. For example, if radioGroup is absent, the title and three
    // buttons have been found, id is R.id.radioGroup, and that name is reported.
    int id;
    missingId: {
      id = R.id.notification_title;
      AssetFontTextView notificationTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      id = R.id.radio1;
      // The cast accepts RadioButton or any subclass; a view of another class under this id throws
      // ClassCastException.
      RadioButton radio1 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      RadioButton radio2 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radio3;
      RadioButton radio3 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (radio3 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      // The group is bound as its own field alongside the buttons, so callers can use either the
      // group or a single button.
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.start_button;
      AssetFontButton startButton = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all six children are found.
      return new OnboardingNotificationBinding((ConstraintLayout) rootView, notificationTitle, radio1, radio2, radio3, radioGroup, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the package-qualified resource name, for example
    // one ending in id/radio2.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OnboardingNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root gets no parent layout params and is not
    // added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false every time; parent only supplies layout params. A true
    // attachToParent needs a non-null parent, because addView is called on it next.
    View root = inflater.inflate(R.layout.activity_onboarding_tracker_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after the add means a lookup failure throws with the view already attached.
    return bind(root);
  }
}
