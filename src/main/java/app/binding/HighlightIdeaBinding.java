/*
 * Maps the five required views of the activity_highlight_2_idea layout, whose root is a
 * ConstraintLayout, to final typed fields. The inflate overloads build that layout and pass its
 * root to bind; bind can also be called directly on a root built elsewhere. bind looks up each ID
 * in turn, stops at the first that is absent, and only then builds the binding, so a returned
 * object never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.remember.ViewContentHelper;
import com.veldenex.views.rich_edit.ViewRichEditText;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class HighlightIdeaBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ViewContentHelper helper;

  @NonNull
  public final ViewRichEditText ideaContent;

  @NonNull
  public final AssetFontTextView later;

  @NonNull
  public final AssetFontTextView save;

  private HighlightIdeaBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout header,
      @NonNull ViewContentHelper helper, @NonNull ViewRichEditText ideaContent,
      @NonNull AssetFontTextView later, @NonNull AssetFontTextView save) {
    this.root = root;
    this.header = header;
    this.helper = helper;
    this.ideaContent = ideaContent;
    this.later = later;
    this.save = save;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HighlightIdeaBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the root is neither attached nor given layout parameters
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HighlightIdeaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is the layout root that bind expects; a true
    // attachToParent is handled by the addView call below.
    View root = inflater.inflate(R.layout.activity_highlight_2_idea, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HighlightIdeaBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out with id set to that view's ID. For example, a missing
    // idea_content leaves id as R.id.idea_content, and later and save are not checked.
    missingId: {
      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.helper;
      ViewContentHelper helper = (ViewContentHelper) ViewBindings.findChildViewById(rootView, id);
      if (helper == null) {
        break missingId;
      }

      id = R.id.idea_content;
      // A view of another class under idea_content makes this cast throw a ClassCastException
      // instead of the missing-view error.
      ViewRichEditText ideaContent = (ViewRichEditText) ViewBindings.findChildViewById(rootView, id);
      if (ideaContent == null) {
        break missingId;
      }

      id = R.id.later;
      AssetFontTextView later = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (later == null) {
        break missingId;
      }

      id = R.id.save;
      AssetFontTextView save = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // The root cast assumes the layout root is a ConstraintLayout and throws a
      // ClassCastException otherwise.
      return new HighlightIdeaBinding((ConstraintLayout) rootView, header, helper, ideaContent,
          later, save);
    }
    // Names the missing resource in the message instead of showing its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
