/*
 * Gives typed, final references to the five required views of the feedback dialog layout, whose
 * root is a ConstraintLayout. Callers either use an inflate method, which builds the layout and
 * then delegates to bind, or call bind directly on a root they already have, and both paths end in
 * the same checks. bind stops at the first required ID that is absent, so any binding it returns
 * has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.font.AssetFontEditText;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class FeedbackDialogBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final CardView container;

  @NonNull
  public final AssetFontEditText feedback;

  @NonNull
  public final TextView later;

  @NonNull
  public final TextView send;

  @NonNull
  public final TextView whyReadSummaries;

  private FeedbackDialogBinding(@NonNull ConstraintLayout root, @NonNull CardView container,
      @NonNull AssetFontEditText feedback, @NonNull TextView later, @NonNull TextView send,
      @NonNull TextView whyReadSummaries) {
    this.root = root;
    this.container = container;
    this.feedback = feedback;
    this.later = later;
    this.send = send;
    this.whyReadSummaries = whyReadSummaries;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FeedbackDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root gets no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters; attach stays
    // false so the call returns the layout root itself rather than the parent, which is what bind
    // must receive.
    View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first; a break leaves the block with id naming the absent
    // view, and the lookups after it are skipped.
    missingId: {
      id = R.id.container;
      CardView container = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.feedback;
      // A view found under feedback but of another class throws a ClassCastException here, not the
      // missing-view error.
      AssetFontEditText feedback = (AssetFontEditText) ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.later;
      TextView later = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (later == null) {
        break missingId;
      }

      id = R.id.send;
      TextView send = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.why_read_summaries;
      TextView whyReadSummaries = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whyReadSummaries == null) {
        break missingId;
      }

      return new FeedbackDialogBinding((ConstraintLayout) rootView, container, feedback, later, send,
          whyReadSummaries);
    }
    // Converts the failing ID to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
