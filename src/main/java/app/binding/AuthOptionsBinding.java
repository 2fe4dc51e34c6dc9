/*
 * Binds the children of a ConstraintLayout root to typed final fields, so callers reach each child
 * without repeated lookups. The static bind method is the only way to build an instance. It looks
 * up eight child ids one after another and stops at the first that returns null, reporting that id
 * by name in a NullPointerException. Otherwise it passes every found view to the private
 * constructor, and the fields then keep those exact view objects.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class AuthOptionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontButton anonymous;

  @NonNull
  public final AssetFontButton createAccount;

  @NonNull
  public final AssetFontTextView createAndShare;

  @NonNull
  public final AssetFontTextView eula;

  @NonNull
  public final View horLine;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout login;

  @NonNull
  public final AssetFontTextView loginText;

  private AuthOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontButton anonymous, @NonNull AssetFontButton createAccount,
      @NonNull AssetFontTextView createAndShare, @NonNull AssetFontTextView eula,
      @NonNull View horLine, @NonNull ImageView image, @NonNull FrameLayout login,
      @NonNull AssetFontTextView loginText) {
    this.rootView = rootView;
    this.anonymous = anonymous;
    this.createAccount = createAccount;
    this.createAndShare = createAndShare;
    this.eula = eula;
    this.horLine = horLine;
    this.image = image;
    this.login = login;
    this.loginText = loginText;
  }

  @NonNull
  public static AuthOptionsBinding bind(@NonNull View rootView) {
    // After a break, id still holds the last id tried, which is the first view not found. For
    // example, if create_account is absent, anonymous was already found and id is
    // R.id.create_account when control leaves the block.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the return and landing at the
    // error path below. The label and the later local String share a name without clashing,
    // because labels live in their own namespace.
    missingId: {
      id = R.id.anonymous;
      // If a view with this id exists but is not an AssetFontButton, this cast throws
      // ClassCastException instead of reaching the NullPointerException path.
      AssetFontButton anonymous = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (anonymous == null) {
        break missingId;
      }

      id = R.id.create_account;
      AssetFontButton createAccount = (AssetFontButton) ViewBindings.findChildViewById(rootView, id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.create_and_share;
      AssetFontTextView createAndShare = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (createAndShare == null) {
        break missingId;
      }

      id = R.id.eula;
      AssetFontTextView eula = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (eula == null) {
        break missingId;
      }

      id = R.id.hor_line;
      // horLine is kept as a plain View, so no cast is made and any view class under this id is
      // accepted.
      View horLine = ViewBindings.findChildViewById(rootView, id);
      if (horLine == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.login;
      FrameLayout login = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_text;
      AssetFontTextView loginText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new AuthOptionsBinding((ConstraintLayout) rootView, anonymous, createAccount,
          createAndShare, eula, horLine, image, login, loginText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // which view is absent rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
