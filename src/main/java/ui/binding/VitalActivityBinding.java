/*
 * Holds typed references to the views of the vital_activity layout so callers avoid repeated
 * lookups. inflate builds the tree from that layout and passes it to bind, which finds each
 * required child by ID and builds the binding; getRoot returns the outer FrameLayout. Every field
 * is resolved once in bind and is final afterwards.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;

import com.underline.booktracker.R;

public final class VitalActivityBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final RecyclerView documentsList;

  @NonNull
  public final RecyclerView sharedList;

  @NonNull
  public final Barrier listBarrier;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final View divider;

  /**
   * Only bind calls this, after every view has been found, so no argument is null.
   */
  private VitalActivityBinding(@NonNull FrameLayout rootView, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull LinearLayout actionsLayout,
      @NonNull RecyclerView documentsList, @NonNull RecyclerView sharedList,
      @NonNull Barrier listBarrier, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView emptyText, @NonNull View divider) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.actionsLayout = actionsLayout;
    this.documentsList = documentsList;
    this.sharedList = sharedList;
    this.listBarrier = listBarrier;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.emptyText = emptyText;
    this.divider = divider;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VitalActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VitalActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by hand after inflating, so parent must be non-null when it is
    // true; passing parent still lets the inflater build matching layout params.
    View root = inflater.inflate(R.layout.vital_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VitalActivityBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID in id before searching, so breaking out of the labelled block
    // leaves id naming the first view that was not found.
    int id;
    missingId: {
      // Lookups run in constructor order; for example, if both buttons exist but actions_layout
      // does not, the exception names actions_layout and later views are never searched.
      id = R.id.primary_button;
      Button primaryButton = rootView.findViewById(id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = rootView.findViewById(id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.actions_layout;
      LinearLayout actionsLayout = rootView.findViewById(id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.documents;
      RecyclerView documentsList = rootView.findViewById(id);
      if (documentsList == null) {
        break missingId;
      }

      id = R.id.shared;
      RecyclerView sharedList = rootView.findViewById(id);
      if (sharedList == null) {
        break missingId;
      }

      id = R.id.list_barrier;
      Barrier listBarrier = rootView.findViewById(id);
      if (listBarrier == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root throws
      // ClassCastException here.
      return new VitalActivityBinding((FrameLayout) rootView, primaryButton, secondaryButton,
          actionsLayout, documentsList, sharedList, listBarrier, titleText, subtitleText, emptyText,
          divider);
    }
    // Reached only through break, so id holds a real resource ID and getResourceName can resolve
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
