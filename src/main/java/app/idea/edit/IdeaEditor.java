/*
 * Runs an idea editing screen for a host fragment: it binds a title field and a rich content
 * editor to an Idea, inserts captured or picked text at a remembered selection, and writes edits
 * back as a queued write job. bindViews must run before init, because init configures the content
 * view and calls bindIdea, which reads the views and the idea. Capture requests flow from
 * onRequest (store selection, check permission, start capture or the highlight picker) back
 * through onActivityResult or insertTextFrom into insertText. Text scaling is split between a
 * target value and an applied value, which a self-reposting runnable copies across and turns into
 * text sizes.
 */
package app.idea.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.PermissionOpenDialog;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.util.KeyboardUtils;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.SpanUtils;
import app.util.TextCapture;
import app.util.ViewUtils;

import com.veldenex.activities.highlights_text_extract.TextFromHighlightsActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.analytics.detail.edit.AnalyticsEditTextDetail;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.views.rich_edit.ViewRichEditText;
import com.underline.booktracker.R;

import data.request.RequestManager;

import java.util.ArrayList;

public class IdeaEditor implements ViewRichEditText.RichEditListener {
    /**
     * Set from the READ_ONLY argument in init, and true when that key is absent.
     */
    boolean readOnly;
    BaseFragment host;
    View rootView;
    ViewRichEditText contentView;
    EditText titleView;
    Idea idea;
    /**
     * View id and range recorded by onRequest so that a later insertText lands where the user
     * asked; a start of -1 means append at the end instead.
     */
    int selectionId;
    int selectionStart;
    int selectionEnd;
    /**
     * Counts inserts by request type through insertText, and is logged when saveIdea finds
     * changes.
     */
    AnalyticsEditTextDetail editDetail = new AnalyticsEditTextDetail(0, 0, 0);
    boolean shared;
    /**
     * Target scale; scaleApplied is the multiplier actually used for text sizes, and the runnable
     * below copies one to the other.
     */
    float scale = 1;
    float scaleApplied = 0;
    // polls every 200 ms and applies a pending scale change to the text sizes
    Runnable scaleUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling loop, which happens once release has
            // nulled scaleUpdater or the host has lost its activity.
            if (host.getHostActivity() == null || scaleUpdater == null)
                return;
            // Text sizes are recomputed only when the target differs from the applied value, so
            // idle ticks do no work.
            if (scaleApplied != scale){
                scaleApplied = scale;
                if (idea != null)
                    updateTextSizes(IdeaEditor.this);
            }
            // Reposts itself 200 ms later on the main thread, so the loop keeps going until the
            // check above returns.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(this, 200);
        }
    };

    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(contentView.getText())) {
                // if anything is entered into the content editor, then reveal the context text view if any
                contentView.setContentVisibility(View.VISIBLE);
            } else {  // user is just entering a title, no content yet.
                // With no content yet, a title of "Books" (5 chars) keeps content invisible, while
                // "Books!" (6 chars) reveals it.
                contentView.setContentVisibility(editable.length() > 5 ? View.VISIBLE : View.INVISIBLE);  // stay invisible until certain amount is typed
            }
            // Bold marks a non-empty title; an empty field falls back to normal so the hint shows
            // unbolded.
            titleView.setTypeface(null, (editable.length() == 0) ? Typeface.NORMAL : Typeface.BOLD);
        }
    };

    public IdeaEditor(BaseFragment frag) {
        host = frag;
    }

    /**
     * Requires bindViews and an idea; it does nothing while the host has no activity.
     */
    private void bindIdea() {
        BaseActivity activity = host.getHostActivity();
        if (activity == null)
            return;
        contentView.setEdit(!isReadOnly());
        titleView.setEnabled(!isReadOnly());
        // The watcher is added before the texts are set, and content is set before the title, so
        // the initial title's afterTextChanged already sees the real content when it picks the
        // content visibility.
        titleView.addTextChangedListener(titleWatcher);
        contentView.setText(idea.getContentDisplay(activity));
        titleView.setText(idea.getTitle());
        if (isReadOnly()) {
            // A read-only idea with no title hides the title field entirely instead of showing an
            // empty one.
            titleView.setVisibility(TextUtils.isEmpty(idea.getTitle()) ? View.GONE : View.VISIBLE);
        } else {
            // In edit mode, a tap anywhere on the root moves focus to the content and opens the
            // keyboard.
            rootView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    contentView.requestFocus();
                    KeyboardUtils.showKeyboard(contentView);   // show keyboard
                }
            });
        }
        applyTextSizes();
    }

    private void applyTextSizes() {
        AppCompatActivity activity = host.getHostActivity();
        if (activity == null)
            return;
        // Sizes are pixel dimensions times scaleApplied, for example a 20 px dimension at scale
        // 1.5 gives 30 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.big_system_title_size) * scaleApplied);
        contentView.setTextSizeAll(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.reading_text_big_size) * scaleApplied);
    }

    /**
     * Static bridge so the anonymous runnable can call the private applyTextSizes.
     */
    static void updateTextSizes(IdeaEditor e) {
        e.applyTextSizes();
    }

    /**
     * Targets the view whose id onRequest stored, falling back to the content editor's own
     * editable when no such view is found.
     */
    private void insertText(RequestType requestType, SpannableStringBuilder text) {
        if (host.getHostActivity() == null || TextUtils.isEmpty(text))
            return;
        try {
            EditText et = rootView.findViewById(selectionId);
            Editable editable;
            if (et == null)
                editable = contentView.getEditable();
            else
                editable = et.getText();
            if (selectionStart != -1) {
                // A stale range that no longer fits the text is clamped to the current length.
                int length = editable.length();
                // For example, start 10, end 15 on a 12-char text replaces chars 10 to 12.
                editable.replace(Math.min(selectionStart, length), Math.min(selectionEnd, length), text);
            } else {
                editable.append(text);
                // The scroll waits for the next layout so the appended text is measured first; the
                // listener removes itself, so it fires only once.
                contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        contentView.removeOnLayoutChangeListener(this);
                        contentView.scrollEditorTo(contentView.getBottom());
                    }
                });
            }
            // Clearing the range makes any later insert without a fresh request append instead of
            // reusing an old position.
            selectionStart = selectionEnd = -1;
            editDetail.add(requestType);
        } catch (Throwable ignored) {
        }
    }

    public void setContentHint(int id) {
        contentView.setHint(id);
    }

    public void setTitleHint(int id) {
        titleView.setHint(id);
    }

    public void openHighlightPicker() {
        BaseActivity activity = host.getHostActivity();
        if (activity == null)
            return;
        // Request code 789 is the one onActivityResult accepts; an idea not yet stored in the
        // database passes "new" instead of its id.
        host.startActivityForResult(TextFromHighlightsActivity.createIntent(activity, idea.getVital(), idea.isDocumentInDatabase() ? idea.getDocumentDbId() : "new"), 789);
    }

    @Override
    public void onTextEdited(Editable e) {
    }

    /**
     * Called by the rich editor with the view and range where the requested text should go, before
     * any permission or capture starts.
     */
    @Override
    public void onRequest(final RequestType request, EditText view, int start, int end) {
        final BaseActivity activity = host.getHostActivity();
        if (activity == null)
            return;
        selectionId = view.getId();
        selectionStart = start;
        selectionEnd = end;
        KeyboardUtils.hideKeyboard(rootView);

        // Edit mode is closed before capture so focus leaves the title and the editor's keyboard
        // is hidden.
        setEditMode(false, 0);   // close the edit keyboard
        switch (request) {
            case S2T_FROM_CAMERA:
            case S2T_FROM_GALLERY:
                Analytics.getInstance().logClick(Analytics.ClickId.s2t, host.getAnalyticsContext());
                break;
            case V2T_FROM_LIVE:
                Analytics.getInstance().logClick(Analytics.ClickId.v2t, host.getAnalyticsContext());
                break;
            case FROM_HIGHLIGHTS:
                Analytics.getInstance().logClick(Analytics.ClickId.highlight, host.getAnalyticsContext());
                break;
        }
        // Highlights need no permission and go straight to the picker; the other types pick their
        // permission and dialog content below.
        if (request == RequestType.FROM_HIGHLIGHTS) {
            openHighlightPicker();
        } else {
            Analytics.Name perm = null, analyticsPerm = null;
            String[] permissions = null;
            PermissionOpenDialog.PermissionContent openDialogContent = null;
            String analyticsName = null;
            int explainTitle = 0, explainMessage = 0;
            switch (request) {
                case S2T_FROM_CAMERA:
                    // Camera sets no permission array, unlike gallery and microphone.
                    perm = Analytics.Name.perm_camera;
                    analyticsPerm = Analytics.Name.perm_camera_explain;
                    analyticsName = "camera";
                    explainTitle = R.string.permission_camera_title;
                    explainMessage = R.string.permission_camera_description;
                    openDialogContent = new PermissionOpenDialog.PermissionContent(R.string.permission_camera_title, R.string.permission_camera_description, R.string.permission_camera_action, R.drawable.open_camera);
                    break;
                case S2T_FROM_GALLERY:
                    perm = Analytics.Name.perm_gallery;
                    analyticsPerm = Analytics.Name.perm_gallery_explain;
                    analyticsName = "gallery";
                    explainTitle = R.string.permission_photo_library_title;
                    explainMessage = R.string.permission_photo_library_description;
                    permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    openDialogContent = new PermissionOpenDialog.PermissionContent(R.string.permission_photo_library_title, R.string.permission_photo_library_description, R.string.permission_photo_library_action, R.drawable.open_gallery);
                    break;
                case V2T_FROM_LIVE:
                    perm = Analytics.Name.perm_speech;
                    analyticsPerm = Analytics.Name.perm_speech_explain;
                    analyticsName = "microphone";
                    explainTitle = R.string.permission_mic_title;
                    explainMessage = R.string.permission_mic_description;
                    permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    openDialogContent = new PermissionOpenDialog.PermissionContent(R.string.permission_mic_title, R.string.permission_mic_description, R.string.permission_mic_action, R.drawable.open_microphone);
                    break;
            }
            // A request type not matched above leaves perm null, so nothing is started.
            if (perm != null) {
                host.getPermissionHandler().requestWithRationale(perm, host.getAnalyticsContext(), activity, host, permissions,
                        openDialogContent, analyticsName, explainTitle, analyticsPerm, explainMessage,
                        new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onAccepted() {
                                // The activity is fetched again because the permission result can
                                // arrive after the original activity is gone.
                                BaseActivity currentActivity = host.getHostActivity();
                                if (currentActivity == null)
                                    return;
                                try {
                                    TextCapture.start(host.getFragmentTag(), host.getAnalyticsContext(), currentActivity, request, host, host);
                                } catch (Throwable ignore) {
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
            }
        }
    }

    /**
     * Read-only always wins, so both fields stay disabled for a read-only idea whatever isActive
     * is.
     */
    public void setEditable(boolean isActive) {
        titleView.setEnabled(isActive && !isReadOnly());
        contentView.setEnabled(isActive && !isReadOnly());
    }

    public void focusTitle() {
        if (readOnly)
            return;
        titleView.requestFocus();
        KeyboardUtils.showKeyboard(titleView);
    }

    /**
     * Overwrites the views from the idea only when they differ, which discards any unsaved edits.
     */
    public void refreshFromIdea() {
        if (hasChanges()) {
            titleView.setText(idea.getTitle());
            contentView.setText(idea.getContentDisplay(contentView.getContext()));
        }
    }

    /**
     * Nothing is logged or submitted when the views still match the idea.
     */
    public void saveIdea() {
        BaseActivity activity = host.getHostActivity();
        if (activity == null)
            return;
        if (hasChanges()) {
            // Logging happens before the idea is updated, using the current content text.
            editDetail.log(Analytics.EditDetailEvent.edit_idea, contentView.getText());
            idea.setContentDisplay(activity, contentView.getText());
            idea.setTitle(titleView.getText().toString());
            RequestManager.getInstance().submit(idea.getWriteJob(host.getFragmentTag(), activity));
        }
    }

    public Idea getIdea() {
        return idea;
    }

    public float getViewRatio3() {
        return contentView.getViewRatio();
    }

    public boolean hasChanges() {
        BaseActivity activity = host.getHostActivity();
        if (activity == null)
            return false;
        // A null title in the idea counts as empty, so an empty field against a null title is not
        // a change.
        boolean titleEdited = !TextUtils.equals(titleView.getText().toString(), idea.getTitle() == null ? "" : idea.getTitle());
        // Content is compared with SpanUtils.areEquivalent against the idea's display form, not as
        // plain strings.
        boolean contentEdited = !SpanUtils.areEquivalent(contentView.getText(), idea.getContentDisplay(activity));
        return (titleEdited || contentEdited);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * The idea comes from args under "idea", while saveState uses "doc"; an absent scale key gives
     * 0, and both scale fields start equal so the first poll tick does not resize.
     */
    public void init(Bundle args, Bundle state) {
        idea = args.getParcelable("idea");
        readOnly = args.getBoolean("READ_ONLY", true);
        shared = args.getBoolean("shared", true);
        scale = scaleApplied = args.getFloat("scale");
        contentView.setKeyboardBarItemsType(ViewRichEditText.KeyboardBarType.Idea);
        contentView.setListener(this);
        bindIdea();
    }

    public void onResumed() {
    }

    public void onHidden() {
    }

    /**
     * Only successful results for request code 789 are handled; other codes are ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 789) {
            BaseActivity activity = host.getHostActivity();
            if (activity == null)
                return;
            ArrayList<Highlight> highlights = data.getParcelableArrayListExtra("text");
            if (highlights.size() != 0) {
                SpannableStringBuilder result = new SpannableStringBuilder();
                // Highlights are joined in list order with no separator, so "ab" and "cd" become
                // "abcd".
                for (Highlight h : highlights) {
                    result.append(h.getContentDisplay(activity));
                }
                // Goes through insertText, so the text lands in the range stored by onRequest or
                // is appended.
                insertText(RequestType.FROM_HIGHLIGHTS, result);
            }
        }
    }

    /**
     * Nulling scaleUpdater makes the polling runnable stop at its next tick; the title watcher is
     * detached so it no longer touches the views.
     */
    public void release() {
        titleView.removeTextChangedListener(titleWatcher);
        contentView = null;
        idea = null;
        scaleUpdater = null;
    }

    public void setEditMode(boolean val, int startSelection) {
        if (!val) {
            titleView.clearFocus();
            rootView.requestFocus();
        }
        // Passes the visibility and start selection on to the content editor's keyboard handling.
        contentView.setKeyboardVisible(val, startSelection);
    }

    /**
     * Runs one tick immediately, which also schedules the next tick 200 ms later.
     */
    public void refreshScale() {
        scaleUpdater.run();
    }

    /**
     * Only records the target; a running poll applies it within about 200 ms.
     */
    public void setScaleTarget(float value) {
        scale = value;
    }

    /**
     * Unlike setScaleTarget, applies the new value at once by running a tick.
     */
    public void setScale(float value) {
        scale = value;
        scaleUpdater.run();
    }

    /**
     * Keys match those read by restoreState, including the idea under "doc".
     */
    public void saveState(Bundle outState) {
        outState.putParcelable("doc", idea);
        outState.putInt("selection_id", selectionId);
        outState.putInt("selection_start", selectionStart);
        outState.putInt("selection_end", selectionEnd);
        outState.putParcelable("analytics_edit_detail", editDetail);
    }

    public void insertTextFrom(Context c, RequestType requestType, String text) {
        insertText(requestType, new SpannableStringBuilder(text));
    }

    public void bindViews(View view, Bundle state) {
        rootView = view;
        titleView = rootView.findViewById(R.id.title);
        contentView = rootView.findViewById(R.id.content);
    }

    /**
     * A null state leaves all fields as they were; missing selection keys fall back to -1, which
     * means append.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            idea = state.getParcelable("doc");
            selectionId = state.getInt("selection_id", -1);
            selectionStart = state.getInt("selection_start", -1);
            selectionEnd = state.getInt("selection_end", -1);
            editDetail = state.getParcelable("analytics_edit_detail");
        }
    }
}
