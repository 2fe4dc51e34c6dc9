/*
 * Wraps an existing save-actions view tree; there are no inflate methods here, so bind is the only
 * way in. bind looks up seven required children under the given root, including a plain View for
 * the header border, an editable text field and a checkable image. It casts the root to
 * ConstraintLayout and stores every child in final public fields. A missing child ends bind with a
 * NullPointerException naming that ID.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.CheckableImageView;
import com.veldenex.views.font.AssetFontEditText;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class SaveActionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionsContainer;

  @NonNull
  public final View borderHeader;

  @NonNull
  public final AssetFontEditText content;

  @NonNull
  public final ImageView optionsMenu;

  @NonNull
  public final LinearLayout saveContainer;

  @NonNull
  public final CheckableImageView saved;

  @NonNull
  public final AssetFontTextView savedPostfix;

  /**
   * Private, so instances exist only after bind has found every required child.
   */
  private SaveActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionsContainer, @NonNull View borderHeader,
      @NonNull AssetFontEditText content, @NonNull ImageView optionsMenu,
      @NonNull LinearLayout saveContainer, @NonNull CheckableImageView saved,
      @NonNull AssetFontTextView savedPostfix) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.borderHeader = borderHeader;
    this.content = content;
    this.optionsMenu = optionsMenu;
    this.saveContainer = saveContainer;
    this.saved = saved;
    this.savedPostfix = savedPostfix;
  }

  @NonNull
  public static SaveActionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks out of this block with id set to the ID tried. If options_menu is
    // missing, the first three lookups succeed, and the error names options_menu.
    missingId: {
      id = R.id.actions_container;
      ConstraintLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.borderHeader;
      // Typed as plain View, so any view class under borderHeader is accepted without a cast
      // failure.
      View borderHeader = ViewBindings.findChildViewById(rootView, id);
      if (borderHeader == null) {
        break missingId;
      }

      id = R.id.content;
      // The generic lookup casts to AssetFontEditText, so a view of another class under content
      // throws ClassCastException rather than being reported as missing.
      AssetFontEditText content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.options_menu;
      ImageView optionsMenu = ViewBindings.findChildViewById(rootView, id);
      if (optionsMenu == null) {
        break missingId;
      }

      id = R.id.save_container;
      LinearLayout saveContainer = ViewBindings.findChildViewById(rootView, id);
      if (saveContainer == null) {
        break missingId;
      }

      id = R.id.saved;
      CheckableImageView saved = ViewBindings.findChildViewById(rootView, id);
      if (saved == null) {
        break missingId;
      }

      id = R.id.saved_postfix;
      AssetFontTextView savedPostfix = ViewBindings.findChildViewById(rootView, id);
      if (savedPostfix == null) {
        break missingId;
      }

      // Even with every child present, a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new SaveActionsBinding((ConstraintLayout) rootView, actionsContainer, borderHeader,
          content, optionsMenu, saveContainer, saved, savedPostfix);
    }
    // The numeric ID is turned into its resource name so the error message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
