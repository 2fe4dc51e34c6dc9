/*
 * Binds the goal-choice onboarding screen: a title, four radio buttons, their RadioGroup and a
 * start button. It can inflate the activity_onboarding_tracker_choose_goals layout itself or bind
 * an already inflated root. Both paths end in bind, which resolves every child by id and throws on
 * the first missing one. getRoot returns that root for the caller to place.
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
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class GoalsChooseBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView goalsTitle;

  @NonNull
  public final RadioButton radio1;

  @NonNull
  public final RadioButton radio2;

  @NonNull
  public final RadioButton radio3;

  @NonNull
  public final RadioButton radio4;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AssetFontButton startButton;

  private GoalsChooseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView goalsTitle, @NonNull RadioButton radio1,
      @NonNull RadioButton radio2, @NonNull RadioButton radio3, @NonNull RadioButton radio4,
      @NonNull RadioGroup radioGroup, @NonNull AssetFontButton startButton) {
    this.rootView = rootView;
    this.goalsTitle = goalsTitle;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radio4 = radio4;
    this.radioGroup = radioGroup;
    this.startButton = startButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoalsChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from for the root view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoalsChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params here. The explicit addView below does the attaching, and attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_onboarding_tracker_choose_goals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing child throws only after the root has already
    // joined the parent.
    return bind(root);
  }

  @NonNull
  public static GoalsChooseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // The label turns a null lookup into a jump to the throw, carrying the failing id. For
    // example, a layout without radio3 reports radio3 after goalsTitle, radio1 and radio2 succeed.
    missingId: {
      id = R.id.goals_title;
      AssetFontTextView goalsTitle = ViewBindings.findChildViewById(rootView, id);
      if (goalsTitle == null) {
        break missingId;
      }

      id = R.id.radio1;
      RadioButton radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      RadioButton radio2 = ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radio3;
      RadioButton radio3 = ViewBindings.findChildViewById(rootView, id);
      if (radio3 == null) {
        break missingId;
      }

      id = R.id.radio4;
      RadioButton radio4 = ViewBindings.findChildViewById(rootView, id);
      if (radio4 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.start_button;
      AssetFontButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      return new GoalsChooseBinding((ConstraintLayout) rootView, goalsTitle, radio1, radio2, radio3,
          radio4, radioGroup, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
