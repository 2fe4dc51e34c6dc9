/*
 * Holds eight views of the screen inflated from activity_onboarding_tracker_loading_plan: a Lottie
 * animation, three feature text views, a title, two separator images and a start button. Either
 * inflate overload builds the tree and passes its root to bind. bind resolves each id in order and
 * either builds the binding or throws a NullPointerException with the resource name of the first
 * id that returned null. getRoot exposes the ConstraintLayout root for placing the screen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class OnboardingLoadingPlanBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatTextView feature1;

  @NonNull
  public final AppCompatTextView feature2;

  @NonNull
  public final AppCompatTextView feature3;

  @NonNull
  public final AssetFontTextView notificationTitle;

  @NonNull
  public final ImageView separator1;

  @NonNull
  public final ImageView separator2;

  @NonNull
  public final AssetFontButton startButton;

  /**
   * Parameters come in the same order bind looks the views up. Three AppCompatTextView and two
   * ImageView parameters sit side by side, so a reorder in either list compiles and silently swaps
   * fields.
   */
  private OnboardingLoadingPlanBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull AppCompatTextView feature1,
      @NonNull AppCompatTextView feature2, @NonNull AppCompatTextView feature3,
      @NonNull AssetFontTextView notificationTitle, @NonNull ImageView separator1,
      @NonNull ImageView separator2, @NonNull AssetFontButton startButton) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.feature1 = feature1;
    this.feature2 = feature2;
    this.feature3 = feature3;
    this.notificationTitle = notificationTitle;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.startButton = startButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingLoadingPlanBinding bind(@NonNull View rootView) {
    // Holds the id under test. For example, if separator_2 is absent, the six lookups before it
    // succeed, id ends as R.id.separator_2, and the message names that id.
    int id;
    missingId: {
      id = R.id.animation_view;
      // LottieAnimationView comes from the Lottie library; if the view under animation_view is of
      // another class, this cast throws ClassCastException.
      LottieAnimationView animationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.feature_1;
      // Field names drop the underscore of their ids: feature_1 becomes feature1, and separator_1
      // becomes separator1.
      AppCompatTextView feature1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (feature1 == null) {
        break missingId;
      }

      id = R.id.feature_2;
      AppCompatTextView feature2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (feature2 == null) {
        break missingId;
      }

      id = R.id.feature_3;
      AppCompatTextView feature3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (feature3 == null) {
        break missingId;
      }

      id = R.id.notification_title;
      AssetFontTextView notificationTitle = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      id = R.id.separator_1;
      ImageView separator1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator_2;
      ImageView separator2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      // The goal and notification bindings also look up start_button, but each resolves it only
      // within the root passed to its own bind.
      id = R.id.start_button;
      AssetFontButton startButton = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      return new OnboardingLoadingPlanBinding((ConstraintLayout) rootView, animationView, feature1,
          feature2, feature3, notificationTitle, separator1, separator2, startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OnboardingLoadingPlanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is not attached and gets no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLoadingPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and leaves the add to the check below; parent only
    // supplies layout params here.
    View root = inflater.inflate(R.layout.activity_onboarding_tracker_loading_plan, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // bind runs after the add, so a failing lookup throws with the view already in parent.
    return bind(root);
  }
}
