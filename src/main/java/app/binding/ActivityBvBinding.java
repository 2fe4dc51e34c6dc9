/*
 * Binds the activity_bv layout, whose ConstraintLayout root must contain five child views with the
 * ids connectivity_info, debug, jobs_view, screen and working. The inflate overloads inflate
 * without attaching, optionally add the root to a parent, and then call bind. bind fetches each
 * child by id in that order and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class ActivityBvBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AssetFontTextView connectivityInfo;

  @NonNull
  public final AssetFontTextView debug;

  @NonNull
  public final LinearLayout jobsView;

  @NonNull
  public final FrameLayout screen;

  @NonNull
  public final ConstraintLayout working;

  /**
   * Private, so every instance comes from bind with all five views present.
   */
  private ActivityBvBinding(@NonNull ConstraintLayout root,
      @NonNull AssetFontTextView connectivityInfo, @NonNull AssetFontTextView debug,
      @NonNull LinearLayout jobsView, @NonNull FrameLayout screen,
      @NonNull ConstraintLayout working) {
    this.root = root;
    this.connectivityInfo = connectivityInfo;
    this.debug = debug;
    this.jobsView = jobsView;
    this.screen = screen;
    this.working = working;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityBvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which
    // bind needs; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBvBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor call, and id then
    // names the view to report.
    missingId: {
      id = R.id.connectivity_info;
      AssetFontTextView connectivityInfo = ViewBindings.findChildViewById(rootView, id);
      if (connectivityInfo == null) {
        break missingId;
      }

      id = R.id.debug;
      AssetFontTextView debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.jobs_view;
      LinearLayout jobsView = ViewBindings.findChildViewById(rootView, id);
      if (jobsView == null) {
        break missingId;
      }

      id = R.id.screen;
      FrameLayout screen = ViewBindings.findChildViewById(rootView, id);
      if (screen == null) {
        break missingId;
      }

      id = R.id.working;
      ConstraintLayout working = ViewBindings.findChildViewById(rootView, id);
      if (working == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after the five lookups; a different root
      // type yields ClassCastException rather than the missing-view error.
      return new ActivityBvBinding((ConstraintLayout) rootView, connectivityInfo, debug, jobsView,
          screen, working);
    }
    // Example: if jobs_view is absent after connectivity_info and debug were found, id holds
    // R.id.jobs_view and the message ends with id/jobs_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
