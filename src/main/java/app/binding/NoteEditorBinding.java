/*
 * Binds nine child views of a ConstraintLayout root to final typed fields. These include an
 * AssetFontEditText, a ViewScrollView, a CheckedTextView and a ViewV2t. bind is the only way to
 * get an instance. It looks each id up under the given root in a fixed order and, once all are
 * found, passes them to the private constructor. The first id without a matching view sends
 * control past the return to a NullPointerException that carries that id's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontEditText;
import com.veldenex.views.font.AssetFontTextView;
import com.veldenex.views.scrollers.ViewScrollView;
import com.veldenex.views.v2t.ViewV2t;
import com.underline.booktracker.R;

public final class NoteEditorBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AssetFontTextView cancelButton;

  /**
   * Assigned from the constructor parameter contentEditor and looked up by the id content, so the
   * parameter, the field and the local in bind do not share one name.
   */
  @NonNull
  public final AssetFontEditText content;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final CheckedTextView recordingCheck;

  @NonNull
  public final AssetFontTextView saveButton;

  @NonNull
  public final ViewScrollView scrollView;

  @NonNull
  public final AssetFontTextView titleText;

  /**
   * Looked up by the id v2t, and voiceControl below by v2t_control; both must be present in the
   * layout or bind throws.
   */
  @NonNull
  public final ViewV2t voiceToText;

  @NonNull
  public final ConstraintLayout voiceControl;

  /**
   * Parameter order here fixes which argument in bind becomes which field; three AssetFontTextView
   * and two ConstraintLayout parameters mean a misordered call still compiles.
   */
  private NoteEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AssetFontTextView cancelButton, @NonNull AssetFontEditText contentEditor,
      @NonNull ConstraintLayout header, @NonNull CheckedTextView recordingCheck,
      @NonNull AssetFontTextView saveButton, @NonNull ViewScrollView scrollView,
      @NonNull AssetFontTextView titleText, @NonNull ViewV2t voiceToText,
      @NonNull ConstraintLayout voiceControl) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.content = contentEditor;
    this.header = header;
    this.recordingCheck = recordingCheck;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.voiceToText = voiceToText;
    this.voiceControl = voiceControl;
  }

  @NonNull
  public static NoteEditorBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.cancel;
      AssetFontTextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.content;
      AssetFontEditText contentEditor = ViewBindings.findChildViewById(rootView, id);
      if (contentEditor == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The CheckedTextView with id recording is stored as recordingCheck.
      id = R.id.recording;
      CheckedTextView recordingCheck = ViewBindings.findChildViewById(rootView, id);
      if (recordingCheck == null) {
        break missingId;
      }

      id = R.id.save;
      AssetFontTextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Looked up by the id scroll and stored as scrollView.
      id = R.id.scroll;
      ViewScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.title;
      AssetFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.v2t;
      ViewV2t voiceToText = ViewBindings.findChildViewById(rootView, id);
      if (voiceToText == null) {
        break missingId;
      }

      id = R.id.v2t_control;
      ConstraintLayout voiceControl = ViewBindings.findChildViewById(rootView, id);
      if (voiceControl == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a root of any other type throws
      // ClassCastException after every child lookup has passed.
      return new NoteEditorBinding((ConstraintLayout) rootView, cancelButton, contentEditor, header,
          recordingCheck, saveButton, scrollView, titleText, voiceToText, voiceControl);
    }
    // Only reached via a break, so id holds the last id tried; if, say, save is missing, cancel,
    // content, header and recording were found and the message names save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
