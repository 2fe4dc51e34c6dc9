/*
 * Base editor for one highlight shown inside a host fragment: the host feeds it launch arguments,
 * the bound view and saved state, then forwards lifecycle, keyboard, scale and edit events to it.
 * Most hooks here are empty and exist for subclasses to override. The shared state is the
 * highlight, the read-only and shared flags, the scale and an analytics record of the input types
 * used. The one real behavior is onRequest, which logs the click, picks the permission set for
 * camera, gallery or microphone capture and, once the user grants it, starts text capture through
 * the host. readArguments and bindView must run before methods that touch the highlight or the
 * view.
 */
package app.highlight.edit;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.detail.edit.AnalyticsEditTextDetail;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.views.rich_edit.ViewRichEditText;
import com.underline.booktracker.R;

import app.dialogs.PermissionOpenDialog;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.util.KeyboardUtils;
import app.util.PermissionRequester;
import app.util.RequestType;
import app.util.TextCapture;

/**
 * Represents an adapter to handle specific Highlight display and edit behaviors.
 * Inheriting classes may handle specific highlight content views (ImageView, TextView) and their respective gestures.
 */
public class HighlightEditor implements ViewRichEditText.RichEditListener {
    BaseFragment host;
    /**
     * Set from the arguments, replaced by restoreState when a saved copy exists, and nulled by
     * clearHighlight, so code running after a clear must not assume it is present.
     */
    Highlight highlight;
    protected boolean readOnly;
    protected boolean shared;

    /**
     * baseScale keeps the value from the arguments, while scale follows later setScale calls.
     */
    float baseScale = 1;
    float scale = 1;

    /**
     * Collects the request types used for input during an edit; it is saved and restored with the
     * highlight, so the record survives recreation.
     */
    AnalyticsEditTextDetail analyticsDetail = new AnalyticsEditTextDetail(0, 0, 0);

    /**
     * Root view from bindView; onRequest needs it to hide the keyboard, so bindView must run
     * first.
     */
    View hostView;

    public HighlightEditor(BaseFragment host) {
        this.host = host;
    }

    public void readArguments(Bundle arguments, Bundle savedInstanceState) {
        highlight = arguments.getParcelable("highlight");
        readOnly = arguments.getBoolean("READ_ONLY");
        shared = arguments.getBoolean("shared");
        // Bundle.getFloat returns 0 when "scale" is absent, so in that case both scales start at 0
        // rather than 1.
        baseScale = scale = arguments.getFloat("scale");
    }

    public void bindView(View view, Bundle savedInstanceState) {
        this.hostView = view;
    }

    /**
     * Runs after readArguments, so a saved highlight, which may carry edits, replaces the one
     * passed in the arguments; with no saved state the argument values stay.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            highlight = savedInstanceState.getParcelable("doc");
            analyticsDetail = savedInstanceState.getParcelable("analytics_edit_detail");
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setEditEnabled(boolean edit) {

    }

    public void onKeyboardToggle(boolean visible, int height) {

    }

    /**
     * Keys must match those read in restoreState; renaming one side alone loses the state.
     */
    public void saveState(Bundle outState) {
        outState.putParcelable("doc", highlight);
        outState.putParcelable("analytics_edit_detail", analyticsDetail);
    }

    @Override
    public void onTextEdited(Editable editable) {

    }

    public boolean isEditable() {
        // Editing needs the read-only flag off and getKindle false; highlight must be non-null, so
        // this must not be called after clearHighlight.
        return !readOnly && !highlight.getKindle();
    }

    public void onBlur() {

    }

    public void onStartEdit() {

    }

    public void onEndEdit() {

    }

    @Override
    public void onRequest(RequestType requestType, EditText editor, int selectionStart, int selectionEnd) {
        // Without an attached activity there is nothing to show a permission dialog on, so the
        // request is dropped before any analytics.
        BaseActivity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        // The keyboard is hidden and subclasses are told it closed, with height 0, before any
        // dialog or capture screen appears.
        KeyboardUtils.hideKeyboard(hostView);
        onKeyboardToggle(false, 0);

        // Click analytics cover only the three capture types; any other type is not logged and
        // returns at the next switch.
        switch (requestType) {
            case S2T_FROM_CAMERA:
            case S2T_FROM_GALLERY:
                Analytics.getInstance().logClick(Analytics.ClickId.s2t, host.getAnalyticsContext());

                break;
            case V2T_FROM_LIVE:
                Analytics.getInstance().logClick(Analytics.ClickId.v2t, host.getAnalyticsContext());

                break;
            default:
                break;
        }

        String[] permissions;
        PermissionOpenDialog.PermissionContent content;
        Analytics.Name name;
        Analytics.Name explain;
        String type = null;
        // These start with the camera strings, but every case that goes on to the permission
        // request overwrites them.
        int titleId = R.string.permission_camera_title;
        int descriptionId = R.string.permission_camera_description;
        switch (requestType) {
            case S2T_FROM_CAMERA:
                // Camera capture asks for camera and storage write together; gallery asks only for
                // storage write, and live voice only for audio recording.
                permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                content = new PermissionOpenDialog.PermissionContent(
                        R.string.permission_camera_title,
                        R.string.permission_camera_description,
                        R.string.permission_camera_action,
                        R.drawable.open_camera);
                name = Analytics.Name.perm_camera;
                explain = Analytics.Name.perm_camera_explain;
                type = "camera";
                titleId = R.string.permission_camera_title;
                descriptionId = R.string.permission_camera_description;
                break;
            case S2T_FROM_GALLERY:
                permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                content = new PermissionOpenDialog.PermissionContent(
                        R.string.permission_photo_library_title,
                        R.string.permission_photo_library_description,
                        R.string.permission_photo_library_action,
                        R.drawable.open_gallery);
                name = Analytics.Name.perm_gallery;
                explain = Analytics.Name.perm_gallery_explain;
                type = "gallery";
                titleId = R.string.permission_photo_library_title;
                descriptionId= R.string.permission_photo_library_description;
                break;
            case V2T_FROM_LIVE:
                permissions = new String[] {Manifest.permission.RECORD_AUDIO};
                content = new PermissionOpenDialog.PermissionContent(
                        R.string.permission_mic_title,
                        R.string.permission_mic_description,
                        R.string.permission_mic_action,
                        R.drawable.open_microphone);
                name = Analytics.Name.perm_speech;
                explain = Analytics.Name.perm_speech_explain;
                type = "microphone";
                titleId = R.string.permission_mic_title;
                descriptionId = R.string.permission_mic_description;
                break;
            default:
                return;
        }

        // All per-type values go to the host's permission handler; capture starts only from
        // onAccepted, and denial does nothing.
        host.getPermissionHandler().requestWithRationale(
                name,
                host.getAnalyticsContext(),
                activity,
                host,
                permissions,
                content,
                type,
                titleId,
                explain,
                descriptionId,
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onAccepted() {
                        // The activity is fetched again because the callback can arrive after the
                        // host lost its activity while the dialog was open.
                        BaseActivity activity = host.getHostActivity();
                        if (activity == null) {
                            return;
                        }
                        try {
                            // Any failure to start capture is swallowed, leaving the editor as it
                            // was.
                            TextCapture.start(host.getFragmentTag(),
                                    host.getAnalyticsContext(),
                                    activity,
                                    requestType,
                                    host,
                                    host);
                        }
                        catch (Throwable ignored) {

                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });

    }

    public void commitEdit() {

    }

    /**
     * The base only records the input type; TextHighlightEditor also writes the data into its
     * editor.
     */
    public void recordInput(Context context, RequestType requestType, String data) {
        analyticsDetail.add(requestType);
    }

    public boolean hasUnsavedChanges() {
        return false;
    }

    public boolean isEditing() {
        return false;
    }

    public void clearHighlight() {
        highlight = null;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    /**
     * The base has no view to measure and throws, so callers rely on a subclass override.
     */
    public float getViewRatio2() {
        throw new NullPointerException();
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void onScaleChanged(float scale) {

    }

}
