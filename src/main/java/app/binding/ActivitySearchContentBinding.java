/*
 * Binds the activity_search_content layout, a ConstraintLayout root with a hor_line view, a
 * left_arrow ImageView, a ViewBooksSearchBar and a material TabLayout. The inflate overloads
 * produce an unattached root, optionally add it to the parent, and hand it to bind. bind looks up
 * the four ids in order and throws on the first one missing.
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

import com.veldenex.views.ViewBooksSearchBar;
import com.google.android.material.tabs.TabLayout;
import com.underline.booktracker.R;

public final class ActivitySearchContentBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final View horLine;

  @NonNull
  public final ImageView leftArrow;

  /**
   * Filled from the view with id search; the constructor parameter is also named search, so this
   * field name differs from both.
   */
  @NonNull
  public final ViewBooksSearchBar searchBar;

  @NonNull
  public final TabLayout tabs;

  /**
   * Private, with bind as its only caller.
   */
  private ActivitySearchContentBinding(@NonNull ConstraintLayout root, @NonNull View horLine,
      @NonNull ImageView leftArrow, @NonNull ViewBooksSearchBar search, @NonNull TabLayout tabs) {
    this.root = root;
    this.horLine = horLine;
    this.leftArrow = leftArrow;
    this.searchBar = search;
    this.tabs = tabs;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivitySearchContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout's own root; attachToParent true with a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_search_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchContentBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.hor_line;
      View horLine = ViewBindings.findChildViewById(rootView, id);
      if (horLine == null) {
        break missingId;
      }

      id = R.id.left_arrow;
      ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
      if (leftArrow == null) {
        break missingId;
      }

      // The lookup uses the id search, not search_bar, so the layout must keep that id for the
      // searchBar field to be filled.
      id = R.id.search;
      ViewBooksSearchBar search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      return new ActivitySearchContentBinding((ConstraintLayout) rootView, horLine, leftArrow,
          search, tabs);
    }
    // Only the first missing id in lookup order reaches the message; later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
