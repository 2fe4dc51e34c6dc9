/*
 * Shows one highlight as a page inside the highlights activity and forwards lifecycle, keyboard,
 * scaling and edit calls to a HighlightEditor built by createPresenter. While the page is shown it
 * times the visit. On hiding, it reports the view ratio to the activity and may count a revisit
 * toward the highlight's remember progress, saving the highlight and, on completion, its vital.
 * The edit session flag and the analytics context survive recreation through the saved-state
 * bundle. Most lifecycle overrides return early when wasHidden() is true, which skips
 * registration, binding and state handling.
 */
package highlights;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veldenex.MainApplication;
import com.veldenex.activities.highlights.HighlightsActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.underline.booktracker.R;

import app.highlight.edit.HighlightEditor;
import app.highlight.edit.TextHighlightEditor;
import app.ui2.PageFragment;
import app.util.RequestType;
import data.request.RequestManager;

public class HighlightTextFragment extends PageFragment {
    /**
     * Set from saved state when the page was editing; onResume consumes it once to put the
     * activity back into edit mode.
     */
    boolean editSession;

    /**
     * Timestamp taken in onPageShown; checkRevisit measures the visit length from it.
     */
    long resumeTime;
    /**
     * Title taken from the "analytics_content" argument; when it is empty, getPageName falls back
     * to the superclass name.
     */
    String titleOverride;

    /**
     * Created during field initialization, before any constructor body runs, so an overriding
     * createPresenter cannot rely on the subclass's own fields.
     */
    HighlightEditor presenter = createPresenter();
    /**
     * Once markDone sets this, checkRevisit stops counting revisits for this page.
     */
    boolean doneFlag;

    public HighlightTextFragment() {
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        final HighlightsActivity hostActivity = (HighlightsActivity) getHostActivity();
        if (hostActivity != null) {
            // Reports how much of the highlight was viewed, keyed by its document id, before the
            // revisit check reads the same ratio.
            hostActivity.getAnalyticsViewDetail().update(presenter.getHighlight().getDocumentDbId(), presenter.getViewRatio2());
        }
        checkRevisit();
    }

    @Override
    public void onPageShown() {
        // Clears the analytics context before the superclass shows the page, then restarts the
        // visit timer.
        clearAnalyticsContext();
        super.onPageShown();
        resumeTime = System.currentTimeMillis();
        presenter.onBlur();
    }

	public void pausePresenter () {
        presenter.onStartEdit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pages that were hidden skip clearing the editor's highlight.
        if (wasHidden())
            return;

        presenter.clearHighlight();
    }

	public void resumePresenter () {
        presenter.onEndEdit();
    }

	public void stopPresenter () {
        presenter.commitEdit();
    }

	public boolean isPresenterActive () {
        return presenter.hasUnsavedChanges();
    }

	protected HighlightEditor createPresenter () {
        return new TextHighlightEditor(this);
    }

	public void updatePresenterState (final boolean keyboardActive, final int keyboardHeight) {
        presenter.onKeyboardToggle(keyboardActive, keyboardHeight);
    }

    /**
     * A revisit counts only when all of these hold: the page is editable and not marked done, the
     * highlight has a remember record, the visit lasted at least the revisit time derived from the
     * content, more than 80% was viewed, and remember.revisit() accepts it. A view ratio of
     * exactly 0.8 does not qualify.
     */
    void checkRevisit() {
        if (doneFlag || presenter.isReadOnly())
            return;

        final long length = System.currentTimeMillis() - resumeTime;
        final Highlight highlight = presenter.getHighlight();

        final Remember remember = highlight.getRemember();
        if (remember == null)
            return;

        // Completion state before this revisit, so the vital is credited only on the change from
        // not completed to completed and not on later revisits.
        final boolean doneBase = remember.isCompleted();

        if (length >= Remember.getRevisitTime(presenter.getHighlight().getContent()) &&
            presenter.getViewRatio2() > 0.8f &&
            remember.revisit()) {

            remember.updateDone();
            // Saves the highlight on every counted revisit, whether or not that revisit completes
            // it.
            RequestManager.getInstance().submit(highlight.getWriteJob(getInstanceName(), false));

            if (!doneBase && remember.isCompleted()) {
                final MainApplication mainApplication = getMainApplication();

                final Vital vital = mainApplication.getSessionManager().getVital(presenter.getHighlight().getVital());
                // If the session has no vital for this highlight, the completion is neither
                // counted nor logged.
                if (vital != null) {
                    final ResourceType type = ResourceType.Highlight;

                    vital.addCompleted(type);

                    Analytics.getInstance().log(Analytics.RememberEvent.remember_activity_done, "revisit", type, getAnalyticsContext());
                    RequestManager.getInstance().submit(vital.getWriteJob(getInstanceName(), mainApplication));
                }
            }
        }
    }

	public void setEditing (final boolean enabled) {
        presenter.setEditEnabled(enabled);
    }

	public void markDone () {
        this.doneFlag = true;
    }

	public void setProgress (final float progress) {
        presenter.onScaleChanged(progress);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wasHidden())
            return;

        // Unregisters from the activity, mirroring the registration done in onResume.
        final HighlightsActivity activity = (HighlightsActivity) getHostActivity();
        if (activity != null)
            activity.unregisterPage(this);
    }

	public void setScrollProgress (final float progress) {
        presenter.setScale(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden())
            return;

        final HighlightsActivity activity = (HighlightsActivity) getHostActivity();
        if (activity != null) {
            activity.registerPage(this);
            if (editSession) {
                // Cleared before entering edit mode, so a later resume does not reopen edit mode.
                editSession = false;
                activity.setEditMode(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (wasHidden())
            return;

        // These keys must match the ones onViewStateRestored reads back.
        outState.putParcelable("analytics_context", analyticsContextValue);
        // Stores whether the editor is editing, so after recreation onResume can restore edit mode
        // from editSession.
        outState.putBoolean("edit_session", presenter.isEditing());

        presenter.saveState(outState);
    }

    @Override
    public void onTextRecognized(Context context, RequestType requestType, String input) {
        presenter.recordInput(context, requestType, input);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (wasHidden())
            return;

        presenter.bindView(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (wasHidden())
            return;

        // Null on first creation; the fields then keep their defaults, and the editor still
        // receives the null bundle.
        if (savedInstanceState != null) {
            analyticsContextValue = (AnalyticsContext) savedInstanceState.getParcelable("analytics_context");
            editSession = savedInstanceState.getBoolean("edit_session");
        }

        presenter.restoreState(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.highlight_text;
    }

    @Override
    public String getPageName() {
        if (TextUtils.isEmpty(titleOverride))
            return super.getPageName();

        return titleOverride;
    }

    @Override
    public Boolean getAnalyticsFlag() {
        // True only for read-only highlights that are not shared.
        return presenter.isReadOnly() &&
                !presenter.isShared();
    }

    @Override
    public String getAnalyticsSubtype() {
        return Analytics.getId(presenter.getHighlight());
    }

    @Override
    public String getScreenName() {
        return Analytics.HighlightScreenName.txt_hgh.name();
    }

    @Override
    public String getAnalyticsExtra() {
        return presenter.getHighlight().getVital();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden())
            return;

        // Runs after onViewCreated, so the editor is already bound to its view before it reads the
        // fragment arguments and saved state.
        titleOverride = getArguments().getString("analytics_content");
        presenter.readArguments(getArguments(), savedInstanceState);
    }

    @Override
    public String getFragmentName() {
        return "PageHighlightText";
    }

}
