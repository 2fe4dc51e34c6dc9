/*
 * Gives typed, final references to the ten required views of a reader layout whose root is a
 * ConstraintLayout. Like the other bindings, it only binds: the caller inflates the layout and
 * passes its root to bind. bind looks up each ID in a fixed order and builds the object only when
 * all are found. Three of the views are kept as plain View, so for those IDs only absence, not the
 * view's class, can make bind fail.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.ViewLoading;
import com.veldenex.views.scrollers.ViewScrollView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class ReaderBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView content;

  /**
   * Kept as plain View, so any view class in the layout under dead_zone is accepted.
   */
  @NonNull
  public final View deadZone;

  @NonNull
  public final ConstraintLayout image;

  @NonNull
  public final ViewLoading loading;

  /**
   * Plain View like navPrev and deadZone; no cast is applied when it is looked up.
   */
  @NonNull
  public final View navNext;

  @NonNull
  public final View navPrev;

  /**
   * Must be a ViewScrollView, or the lookup in bind throws a ClassCastException.
   */
  @NonNull
  public final ViewScrollView text;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView title;

  private ReaderBinding(@NonNull ConstraintLayout root, @NonNull ImageView backgroundImage,
      @NonNull TextView content, @NonNull View deadZone, @NonNull ConstraintLayout image,
      @NonNull ViewLoading loading, @NonNull View navNext, @NonNull View navPrev,
      @NonNull ViewScrollView text, @NonNull LinearLayout textContainer, @NonNull TextView title) {
    this.root = root;
    this.backgroundImage = backgroundImage;
    this.content = content;
    this.deadZone = deadZone;
    this.image = image;
    this.loading = loading;
    this.navNext = navNext;
    this.navPrev = navPrev;
    this.text = text;
    this.textContainer = textContainer;
    this.title = title;
  }

  @NonNull
  public static ReaderBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id set to the first ID whose view is absent. For example, if
    // nav_next is missing, id equals R.id.nav_next, and nav_prev, text, text_container and title
    // are not checked.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dead_zone;
      // No cast here, so a view of any class under dead_zone passes; only a null result triggers
      // the break.
      View deadZone = ViewBindings.findChildViewById(rootView, id);
      if (deadZone == null) {
        break missingId;
      }

      id = R.id.image;
      ConstraintLayout image = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.loading;
      ViewLoading loading = (ViewLoading) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.nav_next;
      // As with dead_zone, only absence is checked for nav_next, since the result is not cast.
      View navNext = ViewBindings.findChildViewById(rootView, id);
      if (navNext == null) {
        break missingId;
      }

      id = R.id.nav_prev;
      View navPrev = ViewBindings.findChildViewById(rootView, id);
      if (navPrev == null) {
        break missingId;
      }

      id = R.id.text;
      ViewScrollView text = (ViewScrollView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Runs only when all ten lookups succeed; the root cast throws a ClassCastException if the
      // root is not a ConstraintLayout.
      return new ReaderBinding((ConstraintLayout) rootView, backgroundImage, content, deadZone,
          image, loading, navNext, navPrev, text, textContainer, title);
    }
    // Looks up the resource name of the failing ID so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
