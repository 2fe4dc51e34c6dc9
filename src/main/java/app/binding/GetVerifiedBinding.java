/*
 * Bundles the six required views of the get-verified layout, whose root is a ConstraintLayout, as
 * final typed fields. Inflating and binding are separate steps: inflate builds the layout,
 * attaches it if asked, then hands the root to bind. bind checks that every ID is present before
 * it builds the object, and the first absent ID ends the process with a NullPointerException that
 * names that resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.ViewLoading;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class GetVerifiedBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView action;

  @NonNull
  public final AssetFontTextView getVerifiedText;

  @NonNull
  public final ViewLoading loading;

  @NonNull
  public final ConstraintLayout options;

  @NonNull
  public final WebView webView;

  /**
   * Looked up by the layout ID x, so the field name and its ID differ; a rename on either side
   * must keep the lookup in bind in step.
   */
  @NonNull
  public final ImageView closeButton;

  private GetVerifiedBinding(@NonNull ConstraintLayout root, @NonNull TextView action,
      @NonNull AssetFontTextView getVerifiedText, @NonNull ViewLoading loading,
      @NonNull ConstraintLayout options, @NonNull WebView webView,
      @NonNull ImageView closeButton) {
    this.root = root;
    this.action = action;
    this.getVerifiedText = getVerifiedText;
    this.loading = loading;
    this.options = options;
    this.webView = webView;
    this.closeButton = closeButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static GetVerifiedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, as the three-argument form does when given null
    // and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GetVerifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater returns the layout root instead of the parent;
    // when attaching is wanted, it is done by hand just below.
    View root = inflater.inflate(R.layout.activity_get_verified, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GetVerifiedBinding bind(@NonNull View rootView) {
    int id;
    // Runs the six lookups in a fixed order; a missing view breaks out with id still holding its
    // ID, so only the first gap is ever reported.
    missingId: {
      id = R.id.action;
      TextView action = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.get_verified_text;
      AssetFontTextView getVerifiedText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (getVerifiedText == null) {
        break missingId;
      }

      id = R.id.loading;
      ViewLoading loading = (ViewLoading) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.options;
      ConstraintLayout options = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.web_view;
      // A WebView found under web_view is stored as is; if the view under that ID is another
      // class, the cast throws a ClassCastException.
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The ID checked here is x, and that is the name the exception shows if the close view is
      // absent.
      id = R.id.x;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new GetVerifiedBinding((ConstraintLayout) rootView, action, getVerifiedText, loading,
          options, webView, closeButton);
    }
    // Resolves the failing ID to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
