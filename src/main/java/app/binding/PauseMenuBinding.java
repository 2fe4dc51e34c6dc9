/*
 * Binds a menu layout with a card, a dismiss image, a header, a menu text, a subtitle and a title,
 * each looked up once by id through bind. The constructor is private, so bind is the only entry
 * point. It returns a fully populated binding or throws with the resource name of the first child
 * it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class PauseMenuBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under the id continu, the same id ContinueDialogBinding uses for its card.
   */
  @NonNull
  public final CardView continueCard;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final AssetFontTextView menuText;

  /**
   * Looked up with sub_title, whereas ContinueDialogBinding uses subtitle, so the two layouts are
   * not interchangeable for these bindings.
   */
  @NonNull
  public final AssetFontTextView subTitle;

  @NonNull
  public final AssetFontTextView title;

  private PauseMenuBinding(@NonNull ConstraintLayout rootView, @NonNull CardView continueCard,
      @NonNull ImageView dismiss, @NonNull ConstraintLayout header,
      @NonNull AssetFontTextView menuText, @NonNull AssetFontTextView subTitle,
      @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.continueCard = continueCard;
    this.dismiss = dismiss;
    this.header = header;
    this.menuText = menuText;
    this.subTitle = subTitle;
    this.title = title;
  }

  @NonNull
  public static PauseMenuBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Breaking out skips the return. If only title is absent, five lookups pass and id ends as the
    // title id for the message.
    missingId: {
      id = R.id.continu;
      CardView continueCard = ViewBindings.findChildViewById(rootView, id);
      if (continueCard == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.menu_text;
      AssetFontTextView menuText = ViewBindings.findChildViewById(rootView, id);
      if (menuText == null) {
        break missingId;
      }

      id = R.id.sub_title;
      AssetFontTextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PauseMenuBinding((ConstraintLayout) rootView, continueCard, dismiss, header,
          menuText, subTitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
