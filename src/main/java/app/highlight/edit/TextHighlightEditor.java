/*
 * Edits a text highlight in a rich edit view: bindView finds the editor, readArguments wires it as
 * the listener and fills it from the highlight, and the host then forwards focus, keyboard,
 * capture and scale events. Edits live only in the editor until commitEdit copies them into the
 * highlight and submits a write job; onEndEdit instead restores the stored text, discarding
 * anything uncommitted. Text from camera, gallery or microphone capture is placed at the selection
 * recorded when the request was made. Scale changes are stored as pending and applied by a
 * self-reposting main-thread task.
 */
package app.highlight.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.views.rich_edit.ViewRichEditText;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.util.KeyboardUtils;
import app.util.RequestType;
import app.util.SpanUtils;
import app.util.ViewUtils;
import data.request.RequestManager;

public class TextHighlightEditor extends HighlightEditor {
    /**
     * Set by onStartEdit and cleared by onEndEdit or a commit that wrote changes.
     */
    boolean editing;

    ViewRichEditText editor;
    /**
     * textScale is the factor applied to the text size; pendingScale is the latest requested one,
     * which scaleWatcher copies over.
     */
    float textScale = 1;
    float pendingScale = 1;

    /**
     * Caret range kept from onRequest so captured text lands where the user was; -1 means none,
     * and since fields start at 0, input before any request goes at the start.
     */
    int selectionStart;
    int selectionEnd;

    public TextHighlightEditor(BaseFragment host) {
        super(host);
    }

    private void bindEditor() {
        BaseActivity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        // Edit mode follows isEditable, so read-only or getKindle highlights show their text
        // without editing.
        editor.setEdit(isEditable());
        editor.setContentVisibility(View.VISIBLE);
        editor.setText(highlight.getContentDisplay(activity));
        if (isEditable()) {
            // Only editable highlights get this handler: a tap anywhere on the root focuses the
            // editor and opens the keyboard, debounced against repeated taps.
            hostView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    editor.requestFocus();
                    KeyboardUtils.showKeyboard(editor);
                }
            });
        }

        updateTextSize();
    }

    private void updateTextSize() {
        AppCompatActivity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        float size = activity.getResources().getDimension(R.dimen.reading_text_big_size);
        // Example: a 20 px dimension with textScale 1.5 sets all text to 30 px.
        editor.setTextSizeAll(TypedValue.COMPLEX_UNIT_PX, size * textScale);
    }

    @Override
    public void onTextEdited(Editable editable) {
        super.onTextEdited(editable);
    }

    @Override
    public void onBlur() {
        super.onBlur();

        editor.clearFocus();
    }

    @Override
    public void onStartEdit() {
        super.onStartEdit();

        editing = true;
    }

    @Override
    public void onEndEdit() {
        super.onEndEdit();

        BaseActivity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }

        // Leaving edit mode with differing text puts the stored text back, so commitEdit must run
        // first to keep changes.
        if (hasUnsavedChanges()) {
            editor.setText(highlight.getContentDisplay(activity));
        }

        editing = false;
    }

    @Override
    public void onRequest(RequestType requestType, EditText editor, int selectionStart, int selectionEnd) {
        // The activity check is repeated because super may have returned early; the selection is
        // kept only when a capture could start.
        super.onRequest(requestType, editor, selectionStart, selectionEnd);

        if (host.getHostActivity() == null) {
            return;
        }
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    @Override
    public void commitEdit() {
        super.commitEdit();

        BaseActivity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        // Nothing is written or logged when the editor text matches the stored content.
        if (hasUnsavedChanges()) {
            highlight.setContentDisplay(activity, editor.getText());
            // The highlight is updated before the write job is built, so the job carries the new
            // content.
            RequestManager.getInstance().submit(highlight.getWriteJob(host.getFragmentTag(), activity));
            analyticsDetail.log(Analytics.EditDetailEvent.edit_highlight, editor.getText());

            editing = false;
        }
    }

    @Override
    public float getViewRatio2() {
        return editor.getViewRatio();
    }

    @Override
    public boolean hasUnsavedChanges() {
        BaseActivity activity = host.getHostActivity();
        if (activity == null) {
            return false;
        }
        // Compares the editor text with the stored display content; without an activity it reports
        // no changes, so commit and end-edit then leave everything as is.
        return !SpanUtils.areEquivalent(editor.getText(), highlight.getContentDisplay(activity));
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public void readArguments(Bundle arguments, Bundle savedInstanceState) {
        super.readArguments(arguments, savedInstanceState);

        // Needs the editor from bindView; calling this before bindView throws a
        // NullPointerException.
        editor.setKeyboardBarItemsType(ViewRichEditText.KeyboardBarType.Highlight);
        // Registers this object so the rich edit view's requests and text edits reach onRequest
        // and onTextEdited.
        editor.setListener(this);
        editor.setHint(R.string.add_your_highlight_here);

        bindEditor();
    }

    @Override
    public void clearHighlight() {
        super.clearHighlight();

        // After this, methods that use the editor must not run; scaleWatcher's highlight check
        // keeps it from doing so.
        editor = null;
    }

    @Override
    public void onKeyboardToggle(boolean visible, int height) {
        super.onKeyboardToggle(visible, height);

        editor.setKeyboardVisible(visible, height);
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // Selection is saved so a capture result arriving after recreation still lands at the
        // recorded position.
        outState.putInt("selection_start", selectionStart);
        outState.putInt("selection_end", selectionEnd);
    }

    @Override
    public void recordInput(Context context, RequestType requestType, String data) {
        super.recordInput(context, requestType, data);

        // A missing activity or empty result leaves both text and selection unchanged.
        if (host.getHostActivity() != null
                && !TextUtils.isEmpty(data)) {
            try {
                // Clamping covers text shortened since the request: a recorded 5..9 in 7
                // characters becomes 5..7, replacing the last two characters; -1 stays -1.
                selectionStart = Math.min(selectionStart, editor.getEditable().length());
                selectionEnd = Math.min(selectionEnd, editor.getEditable().length());
                // A non-empty range is replaced, an equal start and end inserts there, and -1 for
                // both appends.
                if (selectionStart != selectionEnd) {
                    editor.getEditable().replace(selectionStart, selectionEnd, data);
                }
                else if (selectionStart != -1) {
                    editor.getEditable().insert(selectionStart, data);
                }
                else {
                    // No caret recorded: append at the end and scroll there once laid out
                    editor.getEditable().append(data);

                    editor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // The listener removes itself so the scroll happens once, for this
                            // append only.
                            editor.removeOnLayoutChangeListener(this);

                            editor.scrollEditorTo(editor.getBottom());
                        }
                    });
                }
                // Resetting makes later input without a new request append instead of reusing a
                // stale position.
                selectionStart = selectionEnd = -1;

                analyticsDetail.add(requestType);
            }
            catch (Throwable ignored) {

            }
        }
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);

        editor = view.findViewById(R.id.content);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            selectionStart = savedInstanceState.getInt("selection_start");
            selectionEnd = savedInstanceState.getInt("selection_end");
        }
    }

    @Override
    public void setEditEnabled(boolean enable) {
        super.setEditEnabled(enable);

        // The view is enabled only when the host allows editing and the highlight is editable.
        editor.setEnabled(enable & isEditable());
    }

    @Override
    public void onScaleChanged(float scale) {
        super.onScaleChanged(scale);

        // Only records the value; scaleWatcher applies it on its next tick, within 200 ms.
        pendingScale = scale;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);

        pendingScale = scale;
        // Running the watcher now applies the scale at once and starts the 200 ms repeat.
        scaleWatcher.run();
    }

    // Re-checks every 200 ms while the activity is alive and applies a pending text scale
    Runnable scaleWatcher = new Runnable() {
        @Override
        public void run() {
            if (host.getHostActivity() == null
                || scaleWatcher == null) {
                return;
            }
            if (textScale != pendingScale) {
                textScale = pendingScale;

                // After clearHighlight the editor is null too, so this check keeps updateTextSize
                // from touching it.
                if (highlight != null) {
                    updateTextSize();
                }
            }

            // Reposting stops only once the host has no activity.
            new Handler(Looper.getMainLooper()).postDelayed(scaleWatcher, 200);
        }
    };
}
