/*
 * Binds seven views of an action row under a ConstraintLayout root: a ConstraintLayout container,
 * a header border, an image, an options-menu image, a LinearLayout container, a CheckableImageView
 * and a text view. bind finds each by id in a fixed order and breaks to a single error path at the
 * first null. There it throws a NullPointerException naming that id; if all seven are present it
 * builds the binding. ItemEditorBinding uses the same ids, adding a left border and typing content
 * as an edit field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.CheckableImageView;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class ItemCardActionsBinding {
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

  private ItemCardActionsBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemCardActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actions_container;
      ConstraintLayout actionsContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.borderHeader;
      // borderHeader is kept as a plain View, so any view class under this id is accepted without
      // a cast.
      View borderHeader = ViewBindings.findChildViewById(rootView, id);
      if (borderHeader == null) {
        break missingId;
      }

      id = R.id.content;
      // Here content must be an ImageView. The same id is cast to AssetFontEditText in
      // ItemEditorBinding, so each binding must be bound to its own layout or this cast throws
      // ClassCastException.
      ImageView content = (ImageView) ViewBindings.findChildViewById(rootView, id);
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
      // A view with id saved that is not a CheckableImageView throws ClassCastException here
      // rather than reaching the null check.
      CheckableImageView saved = (CheckableImageView) ViewBindings.findChildViewById(rootView, id);
      if (saved == null) {
        break missingId;
      }

      id = R.id.saved_postfix;
      AssetFontTextView savedPostfix = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (savedPostfix == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share a type (ImageView
      // twice, ConstraintLayout twice), so swapping two of them compiles but crosses the fields.
      return new ItemCardActionsBinding((ConstraintLayout) rootView, actionsContainer, borderHeader,
          content, optionsMenu, saveContainer, saved, savedPostfix);
    }
    // Resolves the failing id to its resource name; for example, if saved_postfix is absent, the
    // message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
