/*
 * Collects the twelve required views of the users, books and following layout, whose root is a
 * ConstraintLayout, into final typed fields. Callers can inflate the layout through either inflate
 * overload, which hands the new root to bind, or call bind on a root they already have. bind
 * checks each ID in a fixed order and builds the object only when every view is present. Otherwise
 * it throws a NullPointerException naming the first absent ID, so no caller ever sees a binding
 * with a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.views.capsule.ViewTextCapsule;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class UsersBooksFollowingBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * One of two separate RecyclerView fields; booksList and peopleList come from different IDs and
   * never refer to the same view.
   */
  @NonNull
  public final RecyclerView booksList;

  @NonNull
  public final ViewTextCapsule booksStats;

  @NonNull
  public final ConstraintLayout capsule;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView dismiss;

  /**
   * The empty-state container, separate from its image and text children, which have their own
   * fields.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ImageView emptyStateImage;

  @NonNull
  public final AssetFontTextView emptyStateText;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final FrameLayout pages;

  @NonNull
  public final RecyclerView peopleList;

  @NonNull
  public final ViewTextCapsule peopleStats;

  /**
   * Private so that instances come only from bind after all twelve views have been found; the
   * parameters match the field order.
   */
  private UsersBooksFollowingBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView booksList,
      @NonNull ViewTextCapsule booksStats, @NonNull ConstraintLayout capsule,
      @NonNull ConstraintLayout content, @NonNull ImageView dismiss,
      @NonNull LinearLayout emptyState, @NonNull ImageView emptyStateImage,
      @NonNull AssetFontTextView emptyStateText, @NonNull ConstraintLayout header,
      @NonNull FrameLayout pages, @NonNull RecyclerView peopleList,
      @NonNull ViewTextCapsule peopleStats) {
    this.root = root;
    this.booksList = booksList;
    this.booksStats = booksStats;
    this.capsule = capsule;
    this.content = content;
    this.dismiss = dismiss;
    this.emptyState = emptyState;
    this.emptyStateImage = emptyStateImage;
    this.emptyStateText = emptyStateText;
    this.header = header;
    this.pages = pages;
    this.peopleList = peopleList;
    this.peopleStats = peopleStats;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UsersBooksFollowingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsersBooksFollowingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root rather than the parent; this root is
    // what bind casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.activity_users_books_following, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true; otherwise addView is called on
      // null and throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsersBooksFollowingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID in id before searching, and a break exits with that ID still set.
    // For example, if empty_state_text is missing, id holds R.id.empty_state_text, and header,
    // pages, people_list and people_stats are never looked up.
    missingId: {
      id = R.id.books_list;
      RecyclerView booksList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (booksList == null) {
        break missingId;
      }

      id = R.id.books_stats;
      // Both stats views must be ViewTextCapsule; a different class under books_stats or
      // people_stats makes the cast throw a ClassCastException.
      ViewTextCapsule booksStats = (ViewTextCapsule) ViewBindings.findChildViewById(rootView, id);
      if (booksStats == null) {
        break missingId;
      }

      id = R.id.capsule;
      ConstraintLayout capsule = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (capsule == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismiss = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.empty_state_image;
      ImageView emptyStateImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (emptyStateImage == null) {
        break missingId;
      }

      id = R.id.empty_state_text;
      // A different class under empty_state_text makes this cast throw a ClassCastException before
      // the null check runs.
      AssetFontTextView emptyStateText = (AssetFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pages;
      FrameLayout pages = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (pages == null) {
        break missingId;
      }

      id = R.id.people_list;
      RecyclerView peopleList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (peopleList == null) {
        break missingId;
      }

      id = R.id.people_stats;
      ViewTextCapsule peopleStats = (ViewTextCapsule) ViewBindings.findChildViewById(rootView, id);
      if (peopleStats == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the root must be a ConstraintLayout or the
      // cast fails.
      return new UsersBooksFollowingBinding((ConstraintLayout) rootView, booksList, booksStats,
          capsule, content, dismiss, emptyState, emptyStateImage, emptyStateText, header, pages,
          peopleList, peopleStats);
    }
    // Turns the failing ID into its resource name so the exception says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
