/*
 * Wraps an already inflated view tree with a ConstraintLayout root and exposes its action row: the
 * actions container, a header border, the content and options-menu images, and the save group with
 * its checkable icon and postfix text. bind is the only way to build one. It requires all seven
 * children and throws, naming the first id it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.CheckableImageView;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class BookActionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionsContainer;

  @NonNull
  public final View borderHeader;

  @NonNull
  public final ImageView content;

  @NonNull
  public final ImageView optionsMenu;

  @NonNull
  public final LinearLayout saveContainer;

  @NonNull
  public final CheckableImageView saved;

  @NonNull
  public final AssetFontTextView savedPostfix;

  private BookActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionsContainer, @NonNull View borderHeader,
      @NonNull ImageView content, @NonNull ImageView optionsMenu,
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
  public static BookActionsBinding bind(@NonNull View rootView) {
    int id;
    // The order of the steps decides which id is reported when several are absent. For example,
    // with both options_menu and saved missing, the message names options_menu because it is
    // checked first and the search stops there.
    missingId: {
      id = R.id.actions_container;
      ConstraintLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.borderHeader;
      View borderHeader = ViewBindings.findChildViewById(rootView, id);
      if (borderHeader == null) {
        break missingId;
      }

      id = R.id.content;
      ImageView content = ViewBindings.findChildViewById(rootView, id);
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

      // A root of any other type makes this cast throw ClassCastException, even after all seven
      // lookups succeed.
      return new BookActionsBinding((ConstraintLayout) rootView, actionsContainer, borderHeader,
          content, optionsMenu, saveContainer, saved, savedPostfix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
