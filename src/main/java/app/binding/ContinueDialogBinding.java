/*
 * Binds the six child views of a dialog layout, looking each up once by id: a card, a dismiss
 * image, a header and three text views. Instances come only from bind, which walks the ids in a
 * fixed order and throws on the first one absent. The resulting object exposes the views as final
 * public fields.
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

public final class ContinueDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved from the id continu, so the field name does not match the layout id a maintainer
   * would search for.
   */
  @NonNull
  public final CardView continueCard;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final AssetFontTextView menuText;

  @NonNull
  public final AssetFontTextView subtitle;

  @NonNull
  public final AssetFontTextView title;

  private ContinueDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView continueCard, @NonNull ImageView dismiss,
      @NonNull ConstraintLayout header, @NonNull AssetFontTextView menuText,
      @NonNull AssetFontTextView subtitle, @NonNull AssetFontTextView title) {
    this.rootView = rootView;
    this.continueCard = continueCard;
    this.dismiss = dismiss;
    this.header = header;
    this.menuText = menuText;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public static ContinueDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Any null lookup breaks out here and skips the constructor call. id keeps the last value
    // assigned, so if dismiss is found but header is not, the exception reports the header id.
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

      id = R.id.subtitle;
      AssetFontTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, and a root of any other type throws
      // ClassCastException even when all six children were found.
      return new ContinueDialogBinding((ConstraintLayout) rootView, continueCard, dismiss, header,
          menuText, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
