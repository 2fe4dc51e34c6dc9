/*
 * Builds a holder for the paywall screen. The inflate overloads create R.layout.activity_paywall
 * and pass the root to bind. bind looks up ten required children: two RecyclerViews for benefits
 * and plans, a bottom container, a dismiss image, a subscribe button and several text views. The
 * children are stored in final public fields, and getRoot exposes the ConstraintLayout root. If
 * any lookup fails, bind throws a NullPointerException that names the first missing ID, and no
 * instance is created.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class PaywallBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView benefits;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final AssetFontTextView cancelAnytime;

  @NonNull
  public final ImageView dismissButton;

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

  /**
   * Private, so the only way to get an instance is through bind, after every child lookup has
   * succeeded.
   */
  private PaywallBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView benefits,
      @NonNull LinearLayout bottomContainer, @NonNull AssetFontTextView cancelAnytime,
      @NonNull ImageView dismissButton, @NonNull RecyclerView plans,
      @NonNull AssetFontTextView privacyPolicy, @NonNull AssetFontButton subscribeButton,
      @NonNull AssetFontTextView subtitle, @NonNull AssetFontTextView termsAndConditions,
      @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.benefits = benefits;
    this.bottomContainer = bottomContainer;
    this.cancelAnytime = cancelAnytime;
    this.dismissButton = dismissButton;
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
  public static PaywallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and is not added to
    // any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the paywall root itself rather than the parent.
    // bind needs that root to search for children, while the parent still shapes the layout
    // params.
    View root = inflater.inflate(R.layout.activity_paywall, parent, false);
    // Attaching here needs a non-null parent, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaywallBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break leaves this block with id holding the ID that failed and skips the constructor. Only
    // after all ten lookups succeed does the return inside the block run.
    missingId: {
      // The lookups run in this order, and the first gap wins. For example, if plans and title are
      // both absent, benefits through dismiss_button succeed, id is set to plans, and only plans
      // is reported.
      id = R.id.benefits;
      // findChildViewById is generic, so the declared type of the variable sets the expected
      // class. A view of a different class under that ID raises ClassCastException here rather
      // than the missing-view error.
      RecyclerView benefits = ViewBindings.findChildViewById(rootView, id);
      if (benefits == null) {
        break missingId;
      }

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

      id = R.id.dismiss_button;
      ImageView dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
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

      // The cast to ConstraintLayout throws ClassCastException if the layout's root is some other
      // view group.
      return new PaywallBinding((ConstraintLayout) rootView, benefits, bottomContainer,
          cancelAnytime, dismissButton, plans, privacyPolicy, subscribeButton, subtitle,
          termsAndConditions, title);
    }
    // getResourceName converts the int ID into its full resource name for the message, so the
    // failing view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
