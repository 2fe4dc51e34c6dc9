/*
 * Binds one reading-session entry: a bottom border, a feeling image, pages, time and message
 * texts, an options image and a session time text. bind finds the seven children by id under the
 * given root in a fixed order. It returns a binding with all of them or throws with the name of
 * the first one missing. The fields are final and set only by the private constructor.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class SessionInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View type, so any view class carrying borderBottom satisfies the lookup.
   */
  @NonNull
  public final View borderBottom;

  /**
   * feeling and sessionOptions are typed as images, so the views under those ids must be ImageView
   * or a subclass for the assignments in bind to succeed.
   */
  @NonNull
  public final ImageView feeling;

  @NonNull
  public final AssetFontTextView readingPages;

  @NonNull
  public final AssetFontTextView readingTime;

  @NonNull
  public final AssetFontTextView sessionMessage;

  @NonNull
  public final ImageView sessionOptions;

  @NonNull
  public final AssetFontTextView sessionTime;

  private SessionInfoBinding(@NonNull ConstraintLayout rootView, @NonNull View borderBottom,
      @NonNull ImageView feeling, @NonNull AssetFontTextView readingPages,
      @NonNull AssetFontTextView readingTime, @NonNull AssetFontTextView sessionMessage,
      @NonNull ImageView sessionOptions, @NonNull AssetFontTextView sessionTime) {
    this.rootView = rootView;
    this.borderBottom = borderBottom;
    this.feeling = feeling;
    this.readingPages = readingPages;
    this.readingTime = readingTime;
    this.sessionMessage = sessionMessage;
    this.sessionOptions = sessionOptions;
    this.sessionTime = sessionTime;
  }

  @NonNull
  public static SessionInfoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A null result breaks to the throw. For example, a root lacking session_options passes the
    // first five lookups and reports session_options.
    missingId: {
      id = R.id.borderBottom;
      View borderBottom = ViewBindings.findChildViewById(rootView, id);
      if (borderBottom == null) {
        break missingId;
      }

      id = R.id.feeling;
      ImageView feeling = ViewBindings.findChildViewById(rootView, id);
      if (feeling == null) {
        break missingId;
      }

      id = R.id.reading_pages;
      AssetFontTextView readingPages = ViewBindings.findChildViewById(rootView, id);
      if (readingPages == null) {
        break missingId;
      }

      id = R.id.reading_time;
      AssetFontTextView readingTime = ViewBindings.findChildViewById(rootView, id);
      if (readingTime == null) {
        break missingId;
      }

      id = R.id.session_message;
      AssetFontTextView sessionMessage = ViewBindings.findChildViewById(rootView, id);
      if (sessionMessage == null) {
        break missingId;
      }

      id = R.id.session_options;
      ImageView sessionOptions = ViewBindings.findChildViewById(rootView, id);
      if (sessionOptions == null) {
        break missingId;
      }

      id = R.id.session_time;
      AssetFontTextView sessionTime = ViewBindings.findChildViewById(rootView, id);
      if (sessionTime == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast needs a ConstraintLayout root.
      return new SessionInfoBinding((ConstraintLayout) rootView, borderBottom, feeling,
          readingPages, readingTime, sessionMessage, sessionOptions, sessionTime);
    }
    // getResourceName maps the failing integer id to its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
