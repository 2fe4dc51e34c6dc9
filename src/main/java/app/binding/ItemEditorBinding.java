/*
 * Binds eight views of an editable item under a ConstraintLayout root: an action container, two
 * border views, an AssetFontEditText content field, an options image, a save container, a
 * checkable image and a text view. bind resolves the ids in order and jumps to the error path at
 * the first null, where the id's resource name goes into a NullPointerException message. All found
 * views are handed to the private constructor in the same order as its parameters.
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

public final class ItemEditorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionsContainer;

  @NonNull
  public final View borderHeader;

  @NonNull
  public final View borderLeft;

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
   * borderHeader and borderLeft are both typed View, so swapping them in the call from bind would
   * compile and silently cross the two fields.
   */
  private ItemEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionsContainer, @NonNull View borderHeader,
      @NonNull View borderLeft, @NonNull AssetFontEditText content,
      @NonNull ImageView optionsMenu, @NonNull LinearLayout saveContainer,
      @NonNull CheckableImageView saved, @NonNull AssetFontTextView savedPostfix) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.borderHeader = borderHeader;
    this.borderLeft = borderLeft;
    this.content = content;
    this.optionsMenu = optionsMenu;
    this.saveContainer = saveContainer;
    this.saved = saved;
    this.savedPostfix = savedPostfix;
  }

  @NonNull
  public static ItemEditorBinding bind(@NonNull View rootView) {
    // Holds the id being tried. For example, if borderLeft is absent, id ends as R.id.borderLeft
    // even though actions_container and borderHeader were found, and that is the name reported.
    int id;
    missingId: {
      id = R.id.actions_container;
      ConstraintLayout actionsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.borderHeader;
      View borderHeader = ViewBindings.findChildViewById(rootView, id);
      if (borderHeader == null) {
        break missingId;
      }

      id = R.id.borderLeft;
      // Kept as a plain View, so no cast is applied and only absence can fail this step.
      View borderLeft = ViewBindings.findChildViewById(rootView, id);
      if (borderLeft == null) {
        break missingId;
      }

      id = R.id.content;
      // content must be an AssetFontEditText here, while ItemCardActionsBinding casts the same id
      // to ImageView. Binding the wrong layout therefore fails this cast with ClassCastException.
      AssetFontEditText content = (AssetFontEditText) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.options_menu;
      ImageView optionsMenu = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (optionsMenu == null) {
        break missingId;
      }

      id = R.id.save_container;
      LinearLayout saveContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (saveContainer == null) {
        break missingId;
      }

      id = R.id.saved;
      CheckableImageView saved = (CheckableImageView) ViewBindings.findChildViewById(rootView, id);
      if (saved == null) {
        break missingId;
      }

      id = R.id.saved_postfix;
      AssetFontTextView savedPostfix = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (savedPostfix == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight children are found.
      return new ItemEditorBinding((ConstraintLayout) rootView, actionsContainer, borderHeader,
          borderLeft, content, optionsMenu, saveContainer, saved, savedPostfix);
    }
    // getResourceName gives the readable package:type/entry form of the id that broke the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
