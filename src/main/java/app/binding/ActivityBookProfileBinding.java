/*
 * Gives typed access to the views of the activity_book_profile layout, whose ConstraintLayout root
 * must contain all 28 child views held in the public fields. Both inflate overloads inflate the
 * layout without attaching it, add the root to the parent only when asked, and pass it to bind.
 * bind looks up every child by id in a fixed order and throws a NullPointerException naming the
 * first id it cannot find. The children form two prefixed sets, noFeed and withFeed, plus five
 * unprefixed views, and bind requires both sets at once, so neither set can be dropped from the
 * layout while its fields remain.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

/**
 * Instances come only from bind through the private constructor, and bind returns only after every
 * lookup found a view, so no field of a returned binding is null.
 */
public final class ActivityBookProfileBinding {
  /**
   * Kept private and exposed through getRoot; it is the view passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AssetFontTextView bookTitle;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final ConstraintLayout header;

  /**
   * bind searches the whole tree under the root for each noFeed-prefixed id, so it does not check
   * that those views actually sit inside this container.
   */
  @NonNull
  public final ConstraintLayout noFeed;

  @NonNull
  public final CheckedTextView noFeedAddToMyBooks;

  @NonNull
  public final AssetFontTextView noFeedAuthors;

  @NonNull
  public final ConstraintLayout noFeedBookContainer;

  @NonNull
  public final AssetFontTextView noFeedBookTitle;

  @NonNull
  public final AssetFontTextView noFeedBuy;

  @NonNull
  public final CheckedTextView noFeedFollow;

  @NonNull
  public final AssetFontTextView noFeedFollowers;

  @NonNull
  public final ConstraintLayout noFeedOptions;

  @NonNull
  public final View noFeedSeparator;

  @NonNull
  public final ImageView noFeedThumbnail;

  @NonNull
  public final CardView noFeedThumbnailContainer;

  @NonNull
  public final ImageView threeDots;

  @NonNull
  public final FrameLayout threeDotsFrame;

  /**
   * Typed as NestedScrollView while noFeed is a ConstraintLayout. The two sets are not mirror
   * images: only noFeed has Buy, Options, Separator and BookContainer views, and only withFeed has
   * Barrier, HorLine and Sections.
   */
  @NonNull
  public final NestedScrollView withFeed;

  @NonNull
  public final CheckedTextView withFeedAddToMyBooks;

  @NonNull
  public final AssetFontTextView withFeedAuthors;

  /**
   * A ConstraintLayout Barrier is itself a View, so it needs an id in the layout and is required
   * here like any visible child.
   */
  @NonNull
  public final Barrier withFeedBarrier;

  @NonNull
  public final AssetFontTextView withFeedBookTitle;

  @NonNull
  public final CheckedTextView withFeedFollow;

  @NonNull
  public final AssetFontTextView withFeedFollowers;

  @NonNull
  public final View withFeedHorLine;

  @NonNull
  public final LinearLayout withFeedSections;

  @NonNull
  public final ImageView withFeedThumbnail;

  @NonNull
  public final CardView withFeedThumbnailContainer;

  /**
   * Stores each argument unchanged. Many parameters share a type: eight are AssetFontTextView,
   * four are CheckedTextView and four are ImageView. A reordering here that is not matched in the
   * call in bind still compiles and silently swaps views.
   */
  private ActivityBookProfileBinding(@NonNull ConstraintLayout root,
      @NonNull AssetFontTextView bookTitle, @NonNull ImageView dismiss,
      @NonNull ConstraintLayout header, @NonNull ConstraintLayout noFeed,
      @NonNull CheckedTextView noFeedAddToMyBooks, @NonNull AssetFontTextView noFeedAuthors,
      @NonNull ConstraintLayout noFeedBookContainer, @NonNull AssetFontTextView noFeedBookTitle,
      @NonNull AssetFontTextView noFeedBuy, @NonNull CheckedTextView noFeedFollow,
      @NonNull AssetFontTextView noFeedFollowers, @NonNull ConstraintLayout noFeedOptions,
      @NonNull View noFeedSeparator, @NonNull ImageView noFeedThumbnail,
      @NonNull CardView noFeedThumbnailContainer, @NonNull ImageView threeDots,
      @NonNull FrameLayout threeDotsFrame, @NonNull NestedScrollView withFeed,
      @NonNull CheckedTextView withFeedAddToMyBooks, @NonNull AssetFontTextView withFeedAuthors,
      @NonNull Barrier withFeedBarrier, @NonNull AssetFontTextView withFeedBookTitle,
      @NonNull CheckedTextView withFeedFollow, @NonNull AssetFontTextView withFeedFollowers,
      @NonNull View withFeedHorLine, @NonNull LinearLayout withFeedSections,
      @NonNull ImageView withFeedThumbnail, @NonNull CardView withFeedThumbnailContainer) {
    this.root = root;
    this.bookTitle = bookTitle;
    this.dismiss = dismiss;
    this.header = header;
    this.noFeed = noFeed;
    this.noFeedAddToMyBooks = noFeedAddToMyBooks;
    this.noFeedAuthors = noFeedAuthors;
    this.noFeedBookContainer = noFeedBookContainer;
    this.noFeedBookTitle = noFeedBookTitle;
    this.noFeedBuy = noFeedBuy;
    this.noFeedFollow = noFeedFollow;
    this.noFeedFollowers = noFeedFollowers;
    this.noFeedOptions = noFeedOptions;
    this.noFeedSeparator = noFeedSeparator;
    this.noFeedThumbnail = noFeedThumbnail;
    this.noFeedThumbnailContainer = noFeedThumbnailContainer;
    this.threeDots = threeDots;
    this.threeDotsFrame = threeDotsFrame;
    this.withFeed = withFeed;
    this.withFeedAddToMyBooks = withFeedAddToMyBooks;
    this.withFeedAuthors = withFeedAuthors;
    this.withFeedBarrier = withFeedBarrier;
    this.withFeedBookTitle = withFeedBookTitle;
    this.withFeedFollow = withFeedFollow;
    this.withFeedFollowers = withFeedFollowers;
    this.withFeedHorLine = withFeedHorLine;
    this.withFeedSections = withFeedSections;
    this.withFeedThumbnail = withFeedThumbnail;
    this.withFeedThumbnailContainer = withFeedThumbnailContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent and false, so the inflater has no parent to build layout params from and
   * the root is returned unattached for the caller to place.
   */
  @NonNull
  public static ActivityBookProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than parent, while
    // parent is still used to create the root's layout params; attaching happens just below
    // instead.
    View root = inflater.inflate(R.layout.activity_book_profile, parent, false);
    // parent may only be null when attachToParent is false; otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the 28 children under rootView in a fixed order. The type each lookup returns comes
   * from the variable it is assigned to, so a view with the right id but another class fails with
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  public static ActivityBookProfileBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor call at its end and
    // falling through to the throw, so the first missing id in this order is the one reported.
    missingId: {
      id = R.id.book_title;
      // findChildViewById searches the descendants of rootView, so each id may sit at any depth of
      // the layout tree.
      AssetFontTextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.no_feed;
      ConstraintLayout noFeed = ViewBindings.findChildViewById(rootView, id);
      if (noFeed == null) {
        break missingId;
      }

      id = R.id.no_feed_add_to_my_books;
      CheckedTextView noFeedAddToMyBooks = ViewBindings.findChildViewById(rootView, id);
      if (noFeedAddToMyBooks == null) {
        break missingId;
      }

      id = R.id.no_feed_authors;
      AssetFontTextView noFeedAuthors = ViewBindings.findChildViewById(rootView, id);
      if (noFeedAuthors == null) {
        break missingId;
      }

      id = R.id.no_feed_book_container;
      ConstraintLayout noFeedBookContainer = ViewBindings.findChildViewById(rootView, id);
      if (noFeedBookContainer == null) {
        break missingId;
      }

      id = R.id.no_feed_book_title;
      AssetFontTextView noFeedBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (noFeedBookTitle == null) {
        break missingId;
      }

      id = R.id.no_feed_buy;
      AssetFontTextView noFeedBuy = ViewBindings.findChildViewById(rootView, id);
      if (noFeedBuy == null) {
        break missingId;
      }

      id = R.id.no_feed_follow;
      CheckedTextView noFeedFollow = ViewBindings.findChildViewById(rootView, id);
      if (noFeedFollow == null) {
        break missingId;
      }

      id = R.id.no_feed_followers;
      AssetFontTextView noFeedFollowers = ViewBindings.findChildViewById(rootView, id);
      if (noFeedFollowers == null) {
        break missingId;
      }

      id = R.id.no_feed_options;
      ConstraintLayout noFeedOptions = ViewBindings.findChildViewById(rootView, id);
      if (noFeedOptions == null) {
        break missingId;
      }

      id = R.id.no_feed_separator;
      View noFeedSeparator = ViewBindings.findChildViewById(rootView, id);
      if (noFeedSeparator == null) {
        break missingId;
      }

      id = R.id.no_feed_thumbnail;
      ImageView noFeedThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (noFeedThumbnail == null) {
        break missingId;
      }

      id = R.id.no_feed_thumbnail_container;
      CardView noFeedThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (noFeedThumbnailContainer == null) {
        break missingId;
      }

      id = R.id.three_dots;
      ImageView threeDots = ViewBindings.findChildViewById(rootView, id);
      if (threeDots == null) {
        break missingId;
      }

      id = R.id.three_dots_frame;
      FrameLayout threeDotsFrame = ViewBindings.findChildViewById(rootView, id);
      if (threeDotsFrame == null) {
        break missingId;
      }

      // The withFeed lookups start only after every noFeed and unprefixed view was found, so a
      // layout missing views from several groups reports the earliest one in this order.
      id = R.id.with_feed;
      NestedScrollView withFeed = ViewBindings.findChildViewById(rootView, id);
      if (withFeed == null) {
        break missingId;
      }

      id = R.id.with_feed_add_to_my_books;
      CheckedTextView withFeedAddToMyBooks = ViewBindings.findChildViewById(rootView, id);
      if (withFeedAddToMyBooks == null) {
        break missingId;
      }

      id = R.id.with_feed_authors;
      AssetFontTextView withFeedAuthors = ViewBindings.findChildViewById(rootView, id);
      if (withFeedAuthors == null) {
        break missingId;
      }

      id = R.id.with_feed_barrier;
      Barrier withFeedBarrier = ViewBindings.findChildViewById(rootView, id);
      if (withFeedBarrier == null) {
        break missingId;
      }

      id = R.id.with_feed_book_title;
      AssetFontTextView withFeedBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (withFeedBookTitle == null) {
        break missingId;
      }

      id = R.id.with_feed_follow;
      CheckedTextView withFeedFollow = ViewBindings.findChildViewById(rootView, id);
      if (withFeedFollow == null) {
        break missingId;
      }

      id = R.id.with_feed_followers;
      AssetFontTextView withFeedFollowers = ViewBindings.findChildViewById(rootView, id);
      if (withFeedFollowers == null) {
        break missingId;
      }

      id = R.id.with_feed_hor_line;
      View withFeedHorLine = ViewBindings.findChildViewById(rootView, id);
      if (withFeedHorLine == null) {
        break missingId;
      }

      id = R.id.with_feed_sections;
      LinearLayout withFeedSections = ViewBindings.findChildViewById(rootView, id);
      if (withFeedSections == null) {
        break missingId;
      }

      id = R.id.with_feed_thumbnail;
      ImageView withFeedThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (withFeedThumbnail == null) {
        break missingId;
      }

      id = R.id.with_feed_thumbnail_container;
      CardView withFeedThumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (withFeedThumbnailContainer == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded. The cast throws ClassCastException if the root
      // is not a ConstraintLayout, and the arguments must follow the constructor's parameter
      // order.
      return new ActivityBookProfileBinding((ConstraintLayout) rootView, bookTitle, dismiss, header,
          noFeed, noFeedAddToMyBooks, noFeedAuthors, noFeedBookContainer, noFeedBookTitle, noFeedBuy,
          noFeedFollow, noFeedFollowers, noFeedOptions, noFeedSeparator, noFeedThumbnail,
          noFeedThumbnailContainer, threeDots, threeDotsFrame, withFeed, withFeedAddToMyBooks,
          withFeedAuthors, withFeedBarrier, withFeedBookTitle, withFeedFollow, withFeedFollowers,
          withFeedHorLine, withFeedSections, withFeedThumbnail, withFeedThumbnailContainer);
    }
    // getResourceName gives the id in package:type/entry form, so a missing dismiss view yields a
    // message ending in :id/dismiss. An id not present in these resources makes this call throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
