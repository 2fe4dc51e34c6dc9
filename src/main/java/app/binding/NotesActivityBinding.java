/*
 * Binds the notes screen built from the activity_notes layout, including two header variants, a
 * session timer, a notes RecyclerView, an add card, a dismiss image and a three-dots menu area.
 * Callers either inflate the layout through one of the inflate methods or pass an existing root to
 * bind. Both routes resolve all thirteen children by id in a fixed order and fail fast on the
 * first one missing. The resulting object keeps the root and every child in final fields.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class NotesActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved from the id add, not add_card, which matters when renaming ids in the layout.
   */
  @NonNull
  public final CardView addCard;

  @NonNull
  public final AssetFontTextView addText;

  @NonNull
  public final AssetFontTextView bookTitle;

  /**
   * Declared as plain View, so the lookup accepts any view class under the borderHeader id.
   */
  @NonNull
  public final View borderHeader;

  @NonNull
  public final ImageView dismiss;

  @NonNull
  public final LinearLayout endSession;

  /**
   * header and headerWithTimer are separate ids, and both must exist in the layout for bind to
   * succeed.
   */
  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final ConstraintLayout headerWithTimer;

  @NonNull
  public final RecyclerView notesList;

  @NonNull
  public final AssetFontTextView sessionTimer;

  @NonNull
  public final ImageView threeDots;

  @NonNull
  public final FrameLayout threeDotsFrame;

  private NotesActivityBinding(@NonNull ConstraintLayout rootView, @NonNull CardView addCard,
      @NonNull AssetFontTextView addText, @NonNull AssetFontTextView bookTitle,
      @NonNull View borderHeader, @NonNull ImageView dismiss, @NonNull LinearLayout endSession,
      @NonNull ConstraintLayout header, @NonNull LinearLayout headerContainer,
      @NonNull ConstraintLayout headerWithTimer, @NonNull RecyclerView notesList,
      @NonNull AssetFontTextView sessionTimer, @NonNull ImageView threeDots,
      @NonNull FrameLayout threeDotsFrame) {
    this.rootView = rootView;
    this.addCard = addCard;
    this.addText = addText;
    this.bookTitle = bookTitle;
    this.borderHeader = borderHeader;
    this.dismiss = dismiss;
    this.endSession = endSession;
    this.header = header;
    this.headerContainer = headerContainer;
    this.headerWithTimer = headerWithTimer;
    this.notesList = notesList;
    this.sessionTimer = sessionTimer;
    this.threeDots = threeDots;
    this.threeDotsFrame = threeDotsFrame;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that was passed to or inflated for bind, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static NotesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than the
    // parent, which bind needs. Attachment happens by hand below when requested.
    View root = inflater.inflate(R.layout.activity_notes, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // On a null lookup, control breaks out here with id set to the failing id. For example, if
    // end_session is absent, add through dismiss are found first and the message names
    // end_session.
    missingId: {
      id = R.id.add;
      CardView addCard = ViewBindings.findChildViewById(rootView, id);
      if (addCard == null) {
        break missingId;
      }

      id = R.id.add_text;
      AssetFontTextView addText = ViewBindings.findChildViewById(rootView, id);
      if (addText == null) {
        break missingId;
      }

      id = R.id.book_title;
      AssetFontTextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.borderHeader;
      View borderHeader = ViewBindings.findChildViewById(rootView, id);
      if (borderHeader == null) {
        break missingId;
      }

      id = R.id.dismiss;
      ImageView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.end_session;
      LinearLayout endSession = ViewBindings.findChildViewById(rootView, id);
      if (endSession == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.header_with_timer;
      ConstraintLayout headerWithTimer = ViewBindings.findChildViewById(rootView, id);
      if (headerWithTimer == null) {
        break missingId;
      }

      id = R.id.notes_list;
      RecyclerView notesList = ViewBindings.findChildViewById(rootView, id);
      if (notesList == null) {
        break missingId;
      }

      id = R.id.session_timer;
      AssetFontTextView sessionTimer = ViewBindings.findChildViewById(rootView, id);
      if (sessionTimer == null) {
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

      // All thirteen lookups succeeded. The cast requires the root to be a ConstraintLayout, or it
      // throws ClassCastException.
      return new NotesActivityBinding((ConstraintLayout) rootView, addCard, addText, bookTitle,
          borderHeader, dismiss, endSession, header, headerContainer, headerWithTimer, notesList,
          sessionTimer, threeDots, threeDotsFrame);
    }
    // The resource name replaces the raw integer, so the failure points at a readable layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
