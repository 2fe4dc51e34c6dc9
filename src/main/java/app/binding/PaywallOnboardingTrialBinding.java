/*
 * Binds the activity_paywall_onboarding_trial screen: a title and subtitle, a plans list,
 * subscribe and maybe-later buttons, a bottom container, and cancel-anytime, privacy-policy and
 * terms texts. It follows the same path as the other paywall binding: inflate builds the tree
 * without attaching it, adds it to the parent if asked, and hands it to bind. bind requires all
 * nine children before it calls the private constructor, and throws otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class PaywallOnboardingTrialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final AssetFontTextView cancelAnytime;

  @NonNull
  public final AssetFontButton maybeLaterButton;

  @NonNull
  public final RecyclerView plans;

  @NonNull
  public final AssetFontTextView privacyPolicy;

  @NonNull
  public final AssetFontButton subscribeButton;

  @NonNull
  public final AssetFontTextView subtitle;

  @NonNull
  public final AssetFontTextView termsAndConditions;

  @NonNull
  public final AssetFontTextView title;

  private PaywallOnboardingTrialBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull AssetFontTextView cancelAnytime,
      @NonNull AssetFontButton maybeLaterButton, @NonNull RecyclerView plans,
      @NonNull AssetFontTextView privacyPolicy, @NonNull AssetFontButton subscribeButton,
      @NonNull AssetFontTextView subtitle, @NonNull AssetFontTextView termsAndConditions,
      @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.cancelAnytime = cancelAnytime;
    this.maybeLaterButton = maybeLaterButton;
    this.plans = plans;
    this.privacyPolicy = privacyPolicy;
    this.subscribeButton = subscribeButton;
    this.subtitle = subtitle;
    this.termsAndConditions = termsAndConditions;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallOnboardingTrialBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no layout params from a parent and never attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaywallOnboardingTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout's ConstraintLayout root, not
    // the parent, which keeps the cast in bind valid.
    View root = inflater.inflate(R.layout.activity_paywall_onboarding_trial, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaywallOnboardingTrialBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of field name and stop at the first miss. Example: with
    // maybe_later_button and title both absent, bottomContainer and cancel_anytime succeed, the
    // third lookup fails, and only maybe_later_button is reported.
    missingId: {
      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.cancel_anytime;
      AssetFontTextView cancelAnytime = ViewBindings.findChildViewById(rootView, id);
      if (cancelAnytime == null) {
        break missingId;
      }

      id = R.id.maybe_later_button;
      AssetFontButton maybeLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (maybeLaterButton == null) {
        break missingId;
      }

      id = R.id.plans;
      RecyclerView plans = ViewBindings.findChildViewById(rootView, id);
      if (plans == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      AssetFontTextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      AssetFontButton subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AssetFontTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions;
      AssetFontTextView termsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditions == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The two AssetFontButton arguments sit next to each other in a fixed order, so swapping
      // them would compile silently. A non-ConstraintLayout root throws ClassCastException here.
      return new PaywallOnboardingTrialBinding((ConstraintLayout) rootView, bottomContainer,
          cancelAnytime, maybeLaterButton, plans, privacyPolicy, subscribeButton, subtitle,
          termsAndConditions, title);
    }
    // getResourceName converts the stored id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
