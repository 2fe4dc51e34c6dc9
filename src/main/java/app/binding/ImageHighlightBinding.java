/*
 * Wraps the activity_image_highlight layout: inflate builds the tree from that layout, optionally
 * attaches it, and passes it to bind, which finds six required child views by id and hands them
 * with the ConstraintLayout root to the private constructor. The class name and the layout name
 * differ, so layout changes must be matched against activity_image_highlight.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.ViewLoading;
import com.veldenex.views.font.AssetFontTextView;
import com.ortiz.touchview.TouchImageView;
import com.underline.booktracker.R;
import androidx.viewbinding.ViewBindings;

public final class ImageHighlightBinding {
  private final ConstraintLayout rootView;

  /**
   * Held as TouchImageView, so the view under background_image must be that class, or bind fails
   * with ClassCastException.
   */
  public final TouchImageView backgroundImage;

  public final ImageView dismiss;

  public final ConstraintLayout header;

  public final ViewLoading loading;

  public final LinearLayout titleFrame;

  public final AssetFontTextView titleText;

  private ImageHighlightBinding(ConstraintLayout rootView,
      TouchImageView backgroundImage, ImageView dismiss,
      ConstraintLayout header, ViewLoading loading,
      LinearLayout titleFrame, AssetFontTextView titleText) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.dismiss = dismiss;
    this.header = header;
    this.loading = loading;
    this.titleFrame = titleFrame;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ImageHighlightBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ImageHighlightBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root; a non-null parent only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.activity_image_highlight, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageHighlightBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Checks run background_image, dismiss, header, loading, title_frame, title_text; with
      // loading and title_text both gone, loading is the one named.
      id = R.id.background_image;
      TouchImageView backgroundImage = (TouchImageView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loading;
      ViewLoading loading = (ViewLoading) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.title_frame;
      LinearLayout titleFrame = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleFrame == null) {
        break missingId;
      }

      id = R.id.title_text;
      AssetFontTextView titleText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ImageHighlightBinding((ConstraintLayout) rootView, backgroundImage, dismiss,
          header, loading, titleFrame, titleText);
    }
    // Runs only after a break, when id is the child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
