/*
 * Inflates the activity_new_quote_template layout, or wraps an already inflated copy, and exposes
 * its ConstraintLayout root and five child views as typed final fields. Both inflate overloads
 * delegate to bind, and bind alone calls the private constructor after every lookup has succeeded.
 * getRoot returns the stored root for the caller to display. If any of the five ids is absent
 * under the root, bind throws a NullPointerException naming the first one missing in lookup order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.ViewCustomViewPager;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class NewQuoteTemplateBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView designNew;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final AssetFontTextView headerTitle;

  @NonNull
  public final ViewCustomViewPager pager;

  @NonNull
  public final ImageView closeIcon;

  private NewQuoteTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView designNew, @NonNull ConstraintLayout header,
      @NonNull AssetFontTextView headerTitle, @NonNull ViewCustomViewPager pager,
      @NonNull ImageView closeIcon) {
    this.rootView = rootView;
    this.designNew = designNew;
    this.header = header;
    this.headerTitle = headerTitle;
    this.pager = pager;
    this.closeIcon = closeIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewQuoteTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching means the returned root is free-standing until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewQuoteTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value as the layout root rather than parent, while
    // parent, if given, still supplies layout params.
    View root = inflater.inflate(R.layout.activity_new_quote_template, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewQuoteTemplateBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.design_new;
      AssetFontTextView designNew = ViewBindings.findChildViewById(rootView, id);
      if (designNew == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_title;
      AssetFontTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // The field pager is filled from the id pages, and closeIcon below from the id x; the layout
      // ids, not the field names, decide what is found.
      id = R.id.pages;
      ViewCustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.x;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException if the layout root is not a ConstraintLayout,
      // even when all five children exist.
      return new NewQuoteTemplateBinding((ConstraintLayout) rootView, designNew, header,
          headerTitle, pager, closeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
