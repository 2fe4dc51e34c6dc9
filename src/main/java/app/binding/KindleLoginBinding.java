/*
 * Holds typed, final references to the seven required views of a login screen whose root is a
 * ConstraintLayout. The class offers bind only, so the caller must inflate the layout itself and
 * pass its root in. bind checks each ID in a fixed order and stops with a NullPointerException
 * naming the first one that is absent, so a returned binding has all seven fields set.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class KindleLoginBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final TextView footnote;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final TextView info;

  @NonNull
  public final ProgressBar kindleWorking;

  @NonNull
  public final TextView login;

  @NonNull
  public final TextView termsAndConditions;

  /**
   * Private so that bind, after checking every view for null, is the only source of instances.
   */
  private KindleLoginBinding(@NonNull ConstraintLayout root, @NonNull ImageView dismiss,
      @NonNull TextView footnote, @NonNull ConstraintLayout header, @NonNull TextView info,
      @NonNull ProgressBar kindleWorking, @NonNull TextView login,
      @NonNull TextView termsAndConditions) {
    this.root = root;
    this.dismiss = dismiss;
    this.footnote = footnote;
    this.header = header;
    this.info = info;
    this.kindleWorking = kindleWorking;
    this.login = login;
    this.termsAndConditions = termsAndConditions;
  }

  @NonNull
  public static KindleLoginBinding bind(@NonNull View rootView) {
    int id;
    // The block's lookups run in order, and a break skips straight to the throw with id still
    // naming the failed view. For example, if login is missing, id holds R.id.login and
    // terms_and_conditions is never looked up.
    missingId: {
      id = R.id.dismiss;
      ImageView dismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.footnote;
      TextView footnote = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footnote == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.kindle_working;
      // The view under kindle_working must be a ProgressBar, or the cast throws a
      // ClassCastException before any null check.
      ProgressBar kindleWorking = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (kindleWorking == null) {
        break missingId;
      }

      id = R.id.login;
      TextView login = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions;
      TextView termsAndConditions = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditions == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root must be a ConstraintLayout or the
      // cast fails.
      return new KindleLoginBinding((ConstraintLayout) rootView, dismiss, footnote, header, info,
          kindleWorking, login, termsAndConditions);
    }
    // Converts the failing ID to its resource name so the exception shows which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
