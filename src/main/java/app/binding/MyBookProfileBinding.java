/*
 * Inflates the activity_my_book_profile layout, or wraps a copy already inflated elsewhere, and
 * exposes its ConstraintLayout root plus 27 child views as final typed fields. Both inflate
 * overloads end in bind, which looks the children up by id in a fixed order. bind calls the
 * private constructor only once all 27 have been found. The one-argument inflate simply supplies a
 * null parent and no attaching. getRoot hands back the root stored at construction, and a layout
 * lacking any listed id fails with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class MyBookProfileBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView bookCoverFinished;

  @NonNull
  public final LinearLayout bookCoverFinishedContainer;

  @NonNull
  public final AssetFontTextView bookCoverStarted;

  @NonNull
  public final LinearLayout bookCoverStartedContainer;

  @NonNull
  public final LinearLayout bookDetails;

  @NonNull
  public final LinearLayout bookInfoContainer;

  @NonNull
  public final LinearLayout bookReadingDetails;

  @NonNull
  public final AssetFontTextView bookTitle;

  /**
   * Bound to the id button_read_book, and typed as AssetFontTextView rather than AssetFontButton
   * despite the field name.
   */
  @NonNull
  public final AssetFontTextView readBookButton;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final ImageView dismissIcon;

  /**
   * Filled from the id header, so renaming the field does not affect the lookup but renaming the
   * id in the layout does.
   */
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final AssetFontTextView noFeedAuthors;

  @NonNull
  public final ConstraintLayout noFeedBookContainer;

  @NonNull
  public final AssetFontTextView noFeedBookTitle;

  @NonNull
  public final ImageView noFeedThumbnail;

  @NonNull
  public final CardView noFeedThumbnailContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView sessionList;

  /**
   * Bound to session_list_title; the LinearLayout below is a different view bound to
   * sessions_list_title, and the one-letter difference makes the two easy to confuse when editing.
   */
  @NonNull
  public final AssetFontTextView sessionListTitle;

  @NonNull
  public final LinearLayout sessionsListTitle;

  @NonNull
  public final AssetFontButton startSessionButton;

  @NonNull
  public final ImageView threeDotsIcon;

  @NonNull
  public final FrameLayout threeDotsFrame;

  @NonNull
  public final AssetFontTextView viewAllNotes;

  @NonNull
  public final AssetFontTextView vitalStatus;

  @NonNull
  public final AssetFontButton wantToReadButton;

  private MyBookProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView bookCoverFinished,
      @NonNull LinearLayout bookCoverFinishedContainer,
      @NonNull AssetFontTextView bookCoverStarted,
      @NonNull LinearLayout bookCoverStartedContainer, @NonNull LinearLayout bookDetails,
      @NonNull LinearLayout bookInfoContainer, @NonNull LinearLayout bookReadingDetails,
      @NonNull AssetFontTextView bookTitle, @NonNull AssetFontTextView readBookButton,
      @NonNull ConstraintLayout buttonsContainer, @NonNull ImageView dismissIcon,
      @NonNull ConstraintLayout headerLayout, @NonNull AssetFontTextView noFeedAuthors,
      @NonNull ConstraintLayout noFeedBookContainer, @NonNull AssetFontTextView noFeedBookTitle,
      @NonNull ImageView noFeedThumbnail, @NonNull CardView noFeedThumbnailContainer,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView sessionList,
      @NonNull AssetFontTextView sessionListTitle,
      @NonNull LinearLayout sessionsListTitle, @NonNull AssetFontButton startSessionButton,
      @NonNull ImageView threeDotsIcon, @NonNull FrameLayout threeDotsFrame,
      @NonNull AssetFontTextView viewAllNotes, @NonNull AssetFontTextView vitalStatus,
      @NonNull AssetFontButton wantToReadButton) {
    this.rootView = rootView;
    this.bookCoverFinished = bookCoverFinished;
    this.bookCoverFinishedContainer = bookCoverFinishedContainer;
    this.bookCoverStarted = bookCoverStarted;
    this.bookCoverStartedContainer = bookCoverStartedContainer;
    this.bookDetails = bookDetails;
    this.bookInfoContainer = bookInfoContainer;
    this.bookReadingDetails = bookReadingDetails;
    this.bookTitle = bookTitle;
    this.readBookButton = readBookButton;
    this.buttonsContainer = buttonsContainer;
    this.dismissIcon = dismissIcon;
    this.headerLayout = headerLayout;
    this.noFeedAuthors = noFeedAuthors;
    this.noFeedBookContainer = noFeedBookContainer;
    this.noFeedBookTitle = noFeedBookTitle;
    this.noFeedThumbnail = noFeedThumbnail;
    this.noFeedThumbnailContainer = noFeedThumbnailContainer;
    this.progressBar = progressBar;
    this.sessionList = sessionList;
    this.sessionListTitle = sessionListTitle;
    this.sessionsListTitle = sessionsListTitle;
    this.startSessionButton = startSessionButton;
    this.threeDotsIcon = threeDotsIcon;
    this.threeDotsFrame = threeDotsFrame;
    this.viewAllNotes = viewAllNotes;
    this.vitalStatus = vitalStatus;
    this.wantToReadButton = wantToReadButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that was passed to bind or produced by inflate, so it is the view to
    // place in a window or container.
    return rootView;
  }

  @NonNull
  public static MyBookProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout root's own layout attributes get no parent to interpret them,
    // and the returned root is not attached anywhere until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyBookProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root instead of parent, which
    // bind requires; parent is still passed so the root's layout params are generated from it.
    View root = inflater.inflate(R.layout.activity_my_book_profile, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it; when
    // false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a child id is missing the exception is thrown with the
    // root already attached to parent.
    return bind(root);
  }

  @NonNull
  public static MyBookProfileBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Lookups follow the order below; for example, if no_feed_authors is missing, the first twelve
    // lookups succeed, the thirteenth breaks out, and the message names no_feed_authors.
    missingId: {
      id = R.id.book_cover_finished;
      // findChildViewById searches the children of rootView and their descendants, and its generic
      // result is cast to the declared variable type on assignment, so a view with this id but a
      // different class throws ClassCastException here.
      AssetFontTextView bookCoverFinished = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverFinished == null) {
        break missingId;
      }

      id = R.id.book_cover_finished_container;
      LinearLayout bookCoverFinishedContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverFinishedContainer == null) {
        break missingId;
      }

      id = R.id.book_cover_started;
      AssetFontTextView bookCoverStarted = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverStarted == null) {
        break missingId;
      }

      id = R.id.book_cover_started_container;
      LinearLayout bookCoverStartedContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookCoverStartedContainer == null) {
        break missingId;
      }

      id = R.id.book_details;
      LinearLayout bookDetails = ViewBindings.findChildViewById(rootView, id);
      if (bookDetails == null) {
        break missingId;
      }

      id = R.id.book_info_container;
      LinearLayout bookInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookInfoContainer == null) {
        break missingId;
      }

      id = R.id.book_reading_details;
      LinearLayout bookReadingDetails = ViewBindings.findChildViewById(rootView, id);
      if (bookReadingDetails == null) {
        break missingId;
      }

      id = R.id.book_title;
      AssetFontTextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.button_read_book;
      AssetFontTextView readBookButton = ViewBindings.findChildViewById(rootView, id);
      if (readBookButton == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      ConstraintLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismissIcon = ViewBindings.findChildViewById(rootView, id);
      if (dismissIcon == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.session_list;
      RecyclerView sessionList = ViewBindings.findChildViewById(rootView, id);
      if (sessionList == null) {
        break missingId;
      }

      id = R.id.session_list_title;
      AssetFontTextView sessionListTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionListTitle == null) {
        break missingId;
      }

      id = R.id.sessions_list_title;
      LinearLayout sessionsListTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionsListTitle == null) {
        break missingId;
      }

      id = R.id.start_session;
      AssetFontButton startSessionButton = ViewBindings.findChildViewById(rootView, id);
      if (startSessionButton == null) {
        break missingId;
      }

      id = R.id.three_dots;
      ImageView threeDotsIcon = ViewBindings.findChildViewById(rootView, id);
      if (threeDotsIcon == null) {
        break missingId;
      }

      id = R.id.three_dots_frame;
      FrameLayout threeDotsFrame = ViewBindings.findChildViewById(rootView, id);
      if (threeDotsFrame == null) {
        break missingId;
      }

      id = R.id.view_all_notes;
      AssetFontTextView viewAllNotes = ViewBindings.findChildViewById(rootView, id);
      if (viewAllNotes == null) {
        break missingId;
      }

      id = R.id.vital_status;
      AssetFontTextView vitalStatus = ViewBindings.findChildViewById(rootView, id);
      if (vitalStatus == null) {
        break missingId;
      }

      id = R.id.want_to_read;
      AssetFontButton wantToReadButton = ViewBindings.findChildViewById(rootView, id);
      if (wantToReadButton == null) {
        break missingId;
      }

      // The 28 arguments map to constructor parameters purely by position, and nine are
      // AssetFontTextView and six LinearLayout, so reordering same-typed arguments compiles but
      // binds views to the wrong fields.
      return new MyBookProfileBinding((ConstraintLayout) rootView, bookCoverFinished,
          bookCoverFinishedContainer, bookCoverStarted, bookCoverStartedContainer, bookDetails,
          bookInfoContainer, bookReadingDetails, bookTitle, readBookButton, buttonsContainer,
          dismissIcon, headerLayout, noFeedAuthors, noFeedBookContainer, noFeedBookTitle,
          noFeedThumbnail, noFeedThumbnailContainer, progressBar, sessionList, sessionListTitle,
          sessionsListTitle, startSessionButton, threeDotsIcon, threeDotsFrame, viewAllNotes,
          vitalStatus, wantToReadButton);
    }
    // getResourceName returns the full package:type/entry form, so the message ends with the
    // package, id and entry name of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
