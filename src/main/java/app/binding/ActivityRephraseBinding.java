/*
 * Binds the activity_rephrase layout: a ConstraintLayout root holding dismiss, done, header,
 * helper and idea_content, typed as ImageView, AssetFontTextView, ConstraintLayout,
 * ViewContentHelper and ViewRichEditText. inflate always inflates unattached, adds the root to the
 * parent only on request, and passes it to bind. bind resolves the five ids in that order and
 * fails on the first that is absent, so a returned binding never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.remember.ViewContentHelper;
import com.veldenex.views.rich_edit.ViewRichEditText;
import com.underline.booktracker.R;

public final class ActivityRephraseBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final AssetFontTextView done;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ViewContentHelper helper;

  @NonNull
  public final ViewRichEditText ideaContent;

  /**
   * Only called from bind, after every lookup succeeded.
   */
  private ActivityRephraseBinding(@NonNull ConstraintLayout root, @NonNull ImageView dismiss,
      @NonNull AssetFontTextView done, @NonNull ConstraintLayout header,
      @NonNull ViewContentHelper helper, @NonNull ViewRichEditText ideaContent) {
    this.root = root;
    this.dismiss = dismiss;
    this.done = done;
    this.header = header;
    this.helper = helper;
    this.ideaContent = ideaContent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityRephraseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRephraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout's own root, not parent, is returned and handed to
    // bind; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_rephrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRephraseBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dismiss;
      ImageView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.done;
      AssetFontTextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.helper;
      // The declared type of the variable sets the type findChildViewById returns, so a view with
      // id helper that is not a ViewContentHelper fails with ClassCastException here rather than
      // with the missing-view error.
      ViewContentHelper helper = ViewBindings.findChildViewById(rootView, id);
      if (helper == null) {
        break missingId;
      }

      id = R.id.idea_content;
      ViewRichEditText ideaContent = ViewBindings.findChildViewById(rootView, id);
      if (ideaContent == null) {
        break missingId;
      }

      // rootView must itself be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityRephraseBinding((ConstraintLayout) rootView, dismiss, done, header, helper,
          ideaContent);
    }
    // Turns the int id into its resource name for the message, so a missing done view is reported
    // with a name ending in :id/done.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
