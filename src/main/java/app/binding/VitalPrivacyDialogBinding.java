/*
 * Inflates the dialog_vital_privacy layout, or wraps an already inflated copy, and binds its
 * ConstraintLayout root plus nine child views to final typed fields. These include a
 * CheckedTextView, a LinearLayout, a ViewMorpher and an ImageView. Both inflate overloads delegate
 * to bind, which resolves each id in a fixed order. Only when every lookup succeeds does bind call
 * the private constructor; otherwise it throws a NullPointerException carrying the resource name
 * of the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.ViewMorpher;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class VitalPrivacyDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by the id access, while accessCheck below uses access_check; the two are separate
   * views of different classes.
   */
  @NonNull
  public final AssetFontTextView accessText;

  @NonNull
  public final CheckedTextView accessCheck;

  @NonNull
  public final LinearLayout dialog;

  @NonNull
  public final AssetFontTextView doneButton;

  @NonNull
  public final AssetFontTextView item;

  /**
   * statusMorpher, statusPrivate and statusPublic come from three independent lookups, so each of
   * status_morpher, status_private and status_public must exist on its own.
   */
  @NonNull
  public final ViewMorpher statusMorpher;

  @NonNull
  public final AssetFontTextView statusPrivate;

  @NonNull
  public final AssetFontTextView statusPublic;

  /**
   * Filled from the id x.
   */
  @NonNull
  public final ImageView closeIcon;

  private VitalPrivacyDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView accessText, @NonNull CheckedTextView accessCheck,
      @NonNull LinearLayout dialog, @NonNull AssetFontTextView doneButton,
      @NonNull AssetFontTextView item, @NonNull ViewMorpher statusMorpher,
      @NonNull AssetFontTextView statusPrivate, @NonNull AssetFontTextView statusPublic,
      @NonNull ImageView closeIcon) {
    this.rootView = rootView;
    this.accessText = accessText;
    this.accessCheck = accessCheck;
    this.dialog = dialog;
    this.doneButton = doneButton;
    this.item = item;
    this.statusMorpher = statusMorpher;
    this.statusPrivate = statusPrivate;
    this.statusPublic = statusPublic;
    this.closeIcon = closeIcon;
  }

  @NonNull
  public static VitalPrivacyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VitalPrivacyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root instead of parent, which bind needs, while a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_vital_privacy, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VitalPrivacyDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // For example, if status_public is missing, the first seven lookups succeed, id is set to
    // R.id.status_public, and the break sends control to the throw with that name.
    missingId: {
      id = R.id.access;
      AssetFontTextView accessText = ViewBindings.findChildViewById(rootView, id);
      if (accessText == null) {
        break missingId;
      }

      id = R.id.access_check;
      CheckedTextView accessCheck = ViewBindings.findChildViewById(rootView, id);
      if (accessCheck == null) {
        break missingId;
      }

      id = R.id.dialog;
      LinearLayout dialog = ViewBindings.findChildViewById(rootView, id);
      if (dialog == null) {
        break missingId;
      }

      id = R.id.done;
      AssetFontTextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.item;
      AssetFontTextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.status_morpher;
      ViewMorpher statusMorpher = ViewBindings.findChildViewById(rootView, id);
      if (statusMorpher == null) {
        break missingId;
      }

      id = R.id.status_private;
      AssetFontTextView statusPrivate = ViewBindings.findChildViewById(rootView, id);
      if (statusPrivate == null) {
        break missingId;
      }

      id = R.id.status_public;
      AssetFontTextView statusPublic = ViewBindings.findChildViewById(rootView, id);
      if (statusPublic == null) {
        break missingId;
      }

      id = R.id.x;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // Arguments bind to constructor parameters by position; five are AssetFontTextView, so
      // swapping any two of them compiles but mislabels the views, and the root cast throws
      // ClassCastException for a non-ConstraintLayout root.
      return new VitalPrivacyDialogBinding((ConstraintLayout) rootView, accessText, accessCheck,
          dialog, doneButton, item, statusMorpher, statusPrivate, statusPublic, closeIcon);
    }
    // getResourceName turns the integer id into its package:type/entry name so the exception says
    // which layout view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
