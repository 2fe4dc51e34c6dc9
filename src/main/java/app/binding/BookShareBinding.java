/*
 * Holds typed, final references to the thirteen required child views of a share layout whose root
 * is a ScrollView, so callers reach each view through a field instead of repeated ID lookups. The
 * only public entry is the static bind method. It looks up every required ID under an already
 * built root view and stops at the first one that is absent. Only when all lookups succeed does it
 * call the private constructor. Because every field is final and set once, a binding never changes
 * which views it points to after bind returns.
 */
package app.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class BookShareBinding {
  /**
   * Set from the ScrollView cast in bind, so it is the same object that was passed to bind as
   * rootView.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final ImageView bookThumbnail;

  @NonNull
  public final CardView bookThumbnailContainer;

  @NonNull
  public final TextView followUserText;

  @NonNull
  public final ImageView pageX;

  @NonNull
  public final TextView reachEnd;

  @NonNull
  public final LinearLayout sections;

  @NonNull
  public final CardView share;

  @NonNull
  public final TextView shareStory;

  @NonNull
  public final CardView user;

  /**
   * Typed as CheckedTextView, so if the layout puts another view class under user_follow, bind
   * fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final CheckedTextView userFollow;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userThumbnail;

  @NonNull
  public final CardView userThumbnailContainer;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the parameters follow the same order as the fields.
   */
  private BookShareBinding(@NonNull ScrollView root, @NonNull ImageView bookThumbnail,
      @NonNull CardView bookThumbnailContainer, @NonNull TextView followUserText,
      @NonNull ImageView pageX, @NonNull TextView reachEnd, @NonNull LinearLayout sections,
      @NonNull CardView share, @NonNull TextView shareStory, @NonNull CardView user,
      @NonNull CheckedTextView userFollow, @NonNull TextView userName,
      @NonNull ImageView userThumbnail, @NonNull CardView userThumbnailContainer) {
    this.root = root;
    this.bookThumbnail = bookThumbnail;
    this.bookThumbnailContainer = bookThumbnailContainer;
    this.followUserText = followUserText;
    this.pageX = pageX;
    this.reachEnd = reachEnd;
    this.sections = sections;
    this.share = share;
    this.shareStory = shareStory;
    this.user = user;
    this.userFollow = userFollow;
    this.userName = userName;
    this.userThumbnail = userThumbnail;
    this.userThumbnailContainer = userThumbnailContainer;
  }

  /**
   * Expects rootView to be a ScrollView holding all thirteen IDs below; it inflates nothing itself
   * and only looks up views under the given root.
   */
  @NonNull
  public static BookShareBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that, when the block is left early, it still holds the ID
    // that could not be found.
    int id;
    // Each successful lookup falls through to the next, and a break jumps to the error path after
    // the block, so the checks form a chain that stops at the first absent ID. For example, if
    // book_thumbnail is found but book_thumbnail_container is not, id equals
    // R.id.book_thumbnail_container when the break runs, and the remaining eleven IDs are never
    // looked up.
    missingId: {
      id = R.id.book_thumbnail;
      ImageView bookThumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bookThumbnail == null) {
        break missingId;
      }

      id = R.id.book_thumbnail_container;
      CardView bookThumbnailContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (bookThumbnailContainer == null) {
        break missingId;
      }

      id = R.id.follow_user_text;
      TextView followUserText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (followUserText == null) {
        break missingId;
      }

      id = R.id.page_x;
      ImageView pageX = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pageX == null) {
        break missingId;
      }

      id = R.id.reach_end;
      TextView reachEnd = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (reachEnd == null) {
        break missingId;
      }

      id = R.id.sections;
      LinearLayout sections = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sections == null) {
        break missingId;
      }

      id = R.id.share;
      CardView share = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.share_story;
      TextView shareStory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareStory == null) {
        break missingId;
      }

      id = R.id.user;
      CardView user = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      id = R.id.user_follow;
      CheckedTextView userFollow = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
      if (userFollow == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_thumbnail;
      ImageView userThumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userThumbnail == null) {
        break missingId;
      }

      id = R.id.user_thumbnail_container;
      CardView userThumbnailContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (userThumbnailContainer == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast of rootView throws a
      // ClassCastException if the root is not a ScrollView.
      return new BookShareBinding((ScrollView) rootView, bookThumbnail, bookThumbnailContainer,
          followUserText, pageX, reachEnd, sections, share, shareStory, user, userFollow, userName,
          userThumbnail, userThumbnailContainer);
    }
    // Turns the numeric ID into its full resource name, in package:type/entry form, so the message
    // names the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller never receives a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
