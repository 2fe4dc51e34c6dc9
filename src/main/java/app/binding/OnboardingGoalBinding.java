/*
 * Gives typed access to the goal screen inflated from activity_onboarding_tracker_goal: a
 * LinearLayout, an EditText, title and minutes text views, a Material Slider and a start button.
 * inflate builds the view tree and hands its root to bind. bind looks up six ids in order and
 * throws a NullPointerException naming the first absent one. Otherwise the private constructor
 * stores the views, filling two pairs of fields with the same object, and getRoot returns the root
 * so callers can place the screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.google.android.material.slider.Slider;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class OnboardingGoalBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout centeredItem;

  @NonNull
  public final EditText editBox;

  /** The same view as editBox: the goal screens show the chosen value in it. */
  @NonNull
  public final EditText valueText;

  @NonNull
  public final AssetFontTextView titleText;

  @NonNull
  public final AssetFontTextView minutesText;

  @NonNull
  public final Slider slider;

  /** The same view as slider. */
  @NonNull
  public final Slider goalSlider;

  @NonNull
  public final AssetFontButton startButton;

  /**
   * Parameter names follow the layout ids (goals_title, minutes_goal), while the matching fields
   * are titleText and minutesText.
   */
  private OnboardingGoalBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout centeredItem, @NonNull EditText editBox,
      @NonNull AssetFontTextView goalsTitle, @NonNull AssetFontTextView minutesGoal,
      @NonNull Slider slider, @NonNull AssetFontButton startButton) {
    this.rootView = rootView;
    this.centeredItem = centeredItem;
    this.editBox = editBox;
    // Because both fields hold one object, a listener attached through editBox and another through
    // valueText end up on the same EditText.
    this.valueText = editBox;
    this.titleText = goalsTitle;
    this.minutesText = minutesGoal;
    this.slider = slider;
    // Reading the value through goalSlider or slider gives the same result, since both refer to
    // one Slider.
    this.goalSlider = slider;
    this.startButton = startButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingGoalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.centered_item;
      LinearLayout centeredItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (centeredItem == null) {
        break missingId;
      }

      id = R.id.editBox;
      EditText editBox = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editBox == null) {
        break missingId;
      }

      id = R.id.goals_title;
      AssetFontTextView goalsTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (goalsTitle == null) {
        break missingId;
      }

      id = R.id.minutes_goal;
      AssetFontTextView minutesGoal = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (minutesGoal == null) {
        break missingId;
      }

      id = R.id.slider;
      // The view under this id must be a Material Slider; any other class throws
      // ClassCastException here.
      Slider slider = (Slider) ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.start_button;
      AssetFontButton startButton = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      return new OnboardingGoalBinding((ConstraintLayout) rootView, centeredItem, editBox,
          goalsTitle, minutesGoal, slider, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OnboardingGoalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and a false flag, so the root is inflated without parent layout params and
    // is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingGoalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, so the inflater never attaches the view; parent only supplies
    // layout params. The attach is done below, where the flag is honoured, and a true flag needs a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.activity_onboarding_tracker_goal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any add, so if a lookup fails, the exception is thrown with the view already
    // in parent.
    return bind(root);
  }
}
