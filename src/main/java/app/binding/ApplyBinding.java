/*
 * Gives typed access to the views of the activity_apply layout, so callers can work with its
 * header, title editor, sub-action editor, scroll container and the dismiss and done controls
 * without looking each one up. An instance comes either from inflate, which builds the view tree
 * and passes it to bind, or from bind alone on a tree that already exists. bind finds all seven
 * children and only then calls the private constructor, so a returned binding has no null field.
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

import com.veldenex.views.ViewEditSubActions;
import com.veldenex.views.font.AssetFontEditText;
import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.remember.ViewContentHelper;
import com.veldenex.views.scrollers.ViewScrollView;
import com.underline.booktracker.R;

public final class ApplyBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewEditSubActions actionSubActions;

  @NonNull
  public final AssetFontEditText actionTitle;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final AssetFontTextView done;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ViewContentHelper helper;

  @NonNull
  public final ViewScrollView scroll;

  private ApplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewEditSubActions actionSubActions, @NonNull AssetFontEditText actionTitle,
      @NonNull ImageView dismiss, @NonNull AssetFontTextView done, @NonNull ConstraintLayout header,
      @NonNull ViewContentHelper helper, @NonNull ViewScrollView scroll) {
    this.rootView = rootView;
    this.actionSubActions = actionSubActions;
    this.actionTitle = actionTitle;
    this.dismiss = dismiss;
    this.done = done;
    this.header = header;
    this.helper = helper;
    this.scroll = scroll;
  }

  /**
   * Returns the view bind received, cast to ConstraintLayout; this is the view to pass to
   * setContentView or add to a parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplyBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that the layout's own root comes back rather than the parent, which
    // the ConstraintLayout cast in bind needs; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_apply, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplyBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so breaking out of this labeled block leaves the
    // first missing id in id; lookups run in this fixed order and stop at the first miss.
    missingId: {
      id = R.id.action_sub_actions;
      ViewEditSubActions actionSubActions = ViewBindings.findChildViewById(rootView, id);
      if (actionSubActions == null) {
        break missingId;
      }

      id = R.id.action_title;
      AssetFontEditText actionTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionTitle == null) {
        break missingId;
      }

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
      ViewContentHelper helper = ViewBindings.findChildViewById(rootView, id);
      if (helper == null) {
        break missingId;
      }

      id = R.id.scroll;
      ViewScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException even
      // when every child was found.
      return new ApplyBinding((ConstraintLayout) rootView, actionSubActions, actionTitle, dismiss,
          done, header, helper, scroll);
    }
    // Example: if action_sub_actions and action_title are found but dismiss is not, id still holds
    // R.id.dismiss and the message ends with a name of the form package:id/dismiss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
