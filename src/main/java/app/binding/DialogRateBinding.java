/*
 * Building the dialog's view wrapper goes inflate, then bind, then the private constructor; bind
 * can also be used alone on a tree built elsewhere, and any missing child stops construction with
 * an exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;
import androidx.viewbinding.ViewBindings;

/**
 * Binds dialog_rate and exposes the four children. rootView is stored privately and returned by
 * getRoot().
 */
public final class DialogRateBinding {
  private final ConstraintLayout rootView;

  public final AssetFontButton action;

  public final AssetFontButton dismiss;

  public final ImageView image;

  public final AssetFontTextView title;

  private DialogRateBinding(ConstraintLayout rootView, AssetFontButton action,
      AssetFontButton dismiss, ImageView image,
      AssetFontTextView title) {
    this.rootView = rootView;
    this.action = action;
    this.dismiss = dismiss;
    this.image = image;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent means the root receives no parent layout params and stays detached until the caller
   * adds it.
   */
  public static DialogRateBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRateBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root, which bind needs; attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.dialog_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Both action and dismiss must be AssetFontButtons; a view of another class under either id
   * throws ClassCastException at its cast.
   */
  public static DialogRateBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // If action and title are both missing, action is reported, since lookups stop at the first
      // failure in the order action, dismiss, image, title.
      id = R.id.action;
      AssetFontButton action = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.dismiss;
      AssetFontButton dismiss = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogRateBinding((ConstraintLayout) rootView, action, dismiss, image, title);
    }
    // id still holds the failed lookup's id, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
