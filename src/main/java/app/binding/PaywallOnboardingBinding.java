/*
 * Binds the activity_paywall_onboarding screen: a title and subtitle, a book card with a cover
 * image, book title and book subtitle, a benefits heading, a plans list, subscribe and dismiss
 * controls, a bottom container, and cancel-anytime, privacy-policy and terms texts. Callers either
 * inflate the layout, which passes the new tree straight to bind, or bind a tree that already
 * exists. bind checks all fourteen children, in alphabetical order of field name, before calling
 * the private constructor, so a returned binding never holds a null field and stays tied to one
 * view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class PaywallOnboardingBinding {
  /**
   * Reached only through getRoot; it is the view bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView benefitsTitle;

  @NonNull
  public final AssetFontTextView bookSubtitle;

  @NonNull
  public final AssetFontTextView bookTitle;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final AssetFontTextView cancelAnytime;

  @NonNull
  public final ImageView dismissButton;

  /**
   * This class only hands out the list; it sets no adapter or layout manager on it.
   */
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
  public final ImageView thumbnail;

  @NonNull
  public final CardView thumbnailContainer;

  @NonNull
  public final AssetFontTextView title;

  private PaywallOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView benefitsTitle, @NonNull AssetFontTextView bookSubtitle,
      @NonNull AssetFontTextView bookTitle, @NonNull LinearLayout bottomContainer,
      @NonNull AssetFontTextView cancelAnytime, @NonNull ImageView dismissButton,
      @NonNull RecyclerView plans, @NonNull AssetFontTextView privacyPolicy,
      @NonNull AssetFontButton subscribeButton, @NonNull AssetFontTextView subtitle,
      @NonNull AssetFontTextView termsAndConditions, @NonNull ImageView thumbnail,
      @NonNull CardView thumbnailContainer, @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.benefitsTitle = benefitsTitle;
    this.bookSubtitle = bookSubtitle;
    this.bookTitle = bookTitle;
    this.bottomContainer = bottomContainer;
    this.cancelAnytime = cancelAnytime;
    this.dismissButton = dismissButton;
    this.plans = plans;
    this.privacyPolicy = privacyPolicy;
    this.subscribeButton = subscribeButton;
    this.subtitle = subtitle;
    this.termsAndConditions = termsAndConditions;
    this.thumbnail = thumbnail;
    this.thumbnailContainer = thumbnailContainer;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaywallOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no layout params from a parent and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaywallOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root for bind to cast;
    // attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_paywall_onboarding, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaywallOnboardingBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves the first missing id in it. Example: title
    // is checked last, so if only title is absent, thirteen lookups succeed, the fourteenth fails,
    // and the exception names title. The search covers only the descendants of rootView, not the
    // root itself.
    missingId: {
      id = R.id.benefits_title;
      AssetFontTextView benefitsTitle = ViewBindings.findChildViewById(rootView, id);
      if (benefitsTitle == null) {
        break missingId;
      }

      id = R.id.book_subtitle;
      AssetFontTextView bookSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (bookSubtitle == null) {
        break missingId;
      }

      id = R.id.book_title;
      AssetFontTextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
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

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.thumbnail_container;
      CardView thumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The argument order must match the private constructor's parameters; several are
      // AssetFontTextView, so a swap would still compile. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new PaywallOnboardingBinding((ConstraintLayout) rootView, benefitsTitle, bookSubtitle,
          bookTitle, bottomContainer, cancelAnytime, dismissButton, plans, privacyPolicy,
          subscribeButton, subtitle, termsAndConditions, thumbnail, thumbnailContainer, title);
    }
    // The message ends with the resource name of the missing view, in package:type/entry form,
    // which is easier to match against the layout than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
