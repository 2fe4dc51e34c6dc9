/*
 * Builds a holder for the helper-content layout. The inflate overloads create the view tree from
 * R.layout.view_content_helper and pass its root to bind. A caller that already has an inflated
 * root can call bind directly. bind finds seven required children by ID, keeps them in final
 * public fields, and casts the root to FrameLayout. If any child is absent, construction stops
 * with a NullPointerException that names the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldenex.views.CheckableImageView;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class ContentHelperBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AssetFontTextView contentHelperContent;

  @NonNull
  public final CheckableImageView contentHelperExpand;

  @NonNull
  public final AssetFontTextView contentHelperExpandText;

  @NonNull
  public final ImageView contentHelperImage;

  @NonNull
  public final FrameLayout contentHelperImageFrame;

  @NonNull
  public final LinearLayout contentHelperText;

  @NonNull
  public final AssetFontTextView contentHelperTitle;

  /**
   * Private, so instances come only from bind, and only after it has found every argument.
   */
  private ContentHelperBinding(@NonNull FrameLayout rootView,
      @NonNull AssetFontTextView contentHelperContent,
      @NonNull CheckableImageView contentHelperExpand,
      @NonNull AssetFontTextView contentHelperExpandText, @NonNull ImageView contentHelperImage,
      @NonNull FrameLayout contentHelperImageFrame, @NonNull LinearLayout contentHelperText,
      @NonNull AssetFontTextView contentHelperTitle) {
    this.rootView = rootView;
    this.contentHelperContent = contentHelperContent;
    this.contentHelperExpand = contentHelperExpand;
    this.contentHelperExpandText = contentHelperExpandText;
    this.contentHelperImage = contentHelperImage;
    this.contentHelperImageFrame = contentHelperImageFrame;
    this.contentHelperText = contentHelperText;
    this.contentHelperTitle = contentHelperTitle;
  }

  @NonNull
  public static ContentHelperBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new root gets no layout params from a container and is not added
    // to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given. The parent still supplies layout
    // params, but LayoutInflater then returns the inflated root rather than the parent, and bind
    // needs that root.
    View root = inflater.inflate(R.layout.view_content_helper, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentHelperBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break from this labeled block skips the constructor and falls through to the error path,
    // with id still holding the ID that failed. For example, if content_helper_expand is absent,
    // the first lookup succeeds, id becomes content_helper_expand, the break fires, and the
    // message names that resource.
    missingId: {
      id = R.id.content_helper_content;
      AssetFontTextView contentHelperContent = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperContent == null) {
        break missingId;
      }

      id = R.id.content_helper_expand;
      CheckableImageView contentHelperExpand = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperExpand == null) {
        break missingId;
      }

      id = R.id.content_helper_expand_text;
      AssetFontTextView contentHelperExpandText = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperExpandText == null) {
        break missingId;
      }

      id = R.id.content_helper_image;
      ImageView contentHelperImage = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperImage == null) {
        break missingId;
      }

      id = R.id.content_helper_image_frame;
      FrameLayout contentHelperImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperImageFrame == null) {
        break missingId;
      }

      id = R.id.content_helper_text;
      LinearLayout contentHelperText = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperText == null) {
        break missingId;
      }

      id = R.id.content_helper_title;
      AssetFontTextView contentHelperTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentHelperTitle == null) {
        break missingId;
      }

      // Reached only when all seven children were found. The cast still throws ClassCastException
      // if the root is not a FrameLayout.
      return new ContentHelperBinding((FrameLayout) rootView, contentHelperContent,
          contentHelperExpand, contentHelperExpandText, contentHelperImage, contentHelperImageFrame,
          contentHelperText, contentHelperTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the error names
    // the missing view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
