/*
 * Displays one idea as a page and hands almost all lifecycle, state and editing calls to an
 * IdeaEditor delegate. Most lifecycle overrides return early when wasHidden() is true, which skips
 * the delegate work. Android calls onViewCreated, then onActivityCreated, then
 * onViewStateRestored, so the delegate receives bindViews, init and restoreState in that order.
 * onPageShown starts a visibility interval. onPageHidden reports the view ratio to the host
 * IdeasActivity, then runs checkRememberRevisit, which may mark a revisit and submit write jobs
 * through RequestManager. The analytics getters derive their values from the delegate's idea.
 */
package ideas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veldenex.MainApplication;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.underline.booktracker.R;

import app.idea.edit.IdeaEditor;
import app.ui2.PageFragment;
import app.util.RequestType;
import data.request.RequestManager;

public class IdeaFragment extends PageFragment {
    /**
     * Created together with the fragment and passed the fragment itself; it holds the idea and the
     * bound views.
     */
    IdeaEditor ideaDelegate = new IdeaEditor(this);

    /**
     * Read from the "analytics_content" argument; when it is non-empty it replaces the default
     * page name.
     */
    String analyticsContent;
    /**
     * Set in onPageShown; checkRememberRevisit measures the time on screen from this value.
     */
    long startTimeMillis;
    /**
     * Once set by markRevisitSkipped, checkRememberRevisit does nothing for the rest of this
     * instance's life.
     */
    boolean revisitSkipped;

    @Override
    protected int getLayoutId() {
        return R.layout.idea;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ideaDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getAnalyticsCategory() {
        BVSharableDocument idea = ideaDelegate.getIdea();
        // Strips the "book/" prefix, so "book/abc" becomes "abc"; gives null when there is no idea
        // or no book.
        return idea == null || idea.getBook() == null ? null : idea.getBook().replace("book/", "");
    }

    @Override
    public String getScreenName() {
        return "idea";
    }

    @Override
    public String getAnalyticsSubtype() {
        return Analytics.getId(ideaDelegate.getIdea());
    }

    @Override
    public Boolean getAnalyticsFlag() {
        // True only for an idea that is read-only and not shared.
        return ideaDelegate.isReadOnly() && !ideaDelegate.isShared();
    }

    @Override
    public String getAnalyticsExtra() {
        return ideaDelegate.getIdea().getVital();
    }

    @Override
    public String getPageName() {
        // Falls back to the superclass name when the argument was null or empty.
        return TextUtils.isEmpty(analyticsContent) ? super.getPageName() : analyticsContent;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // The cast assumes the host is an IdeasActivity; null means the fragment is not attached.
        IdeasActivity ideasActivity = (IdeasActivity) getHostActivity();
        if (ideasActivity != null) {
            ideasActivity.getViewDetail().update(ideaDelegate.getIdea().getDocumentDbId(), ideaDelegate.getViewRatio3());
        }
        // Runs after the view detail update, using the same view ratio.
        checkRememberRevisit();
    }

    @Override
    public String getFragmentName() {
        return "PageIdea";
    }

    public void pauseTimer() {
        ideaDelegate.onHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hidden instances skip delegate release, as they skip the other delegate setup.
        if (wasHidden()) return;
        ideaDelegate.release();
    }

    public void resumeTimer() {
        ideaDelegate.refreshFromIdea();
    }

    public void stopTimer() {
        ideaDelegate.saveIdea();
    }

    public void resetTimer() {
        ideaDelegate.focusTitle();
    }

    public boolean isEditing() {
        return ideaDelegate.hasChanges();
    }

    public void setRecallState(boolean inRecallView, int mode) {
        ideaDelegate.setEditMode(inRecallView, mode);
    }

    // Counts a revisit once the idea stayed on screen long enough and was mostly viewed.
    public void checkRememberRevisit() {
        // Skipped and read-only ideas never count as revisits.
        if (revisitSkipped) return;
        if (ideaDelegate.isReadOnly()) return;
        // If onPageShown never ran, startTimeMillis is 0 and this becomes the full epoch time.
        long timeMillis = System.currentTimeMillis() - startTimeMillis;
        Idea idea = ideaDelegate.getIdea();
        Remember remember = idea.getRemember();
        if (remember == null) return;
        // Captured before revisit() and updateDone so the change to completed can be detected
        // afterwards.
        boolean statusCompleteBefore = remember.isCompleted();
        // Short-circuiting means revisit() is called only when the time and ratio checks pass; a
        // ratio of 0.85 passes, while exactly 0.80 fails.
        if (timeMillis > Remember.getRevisitTime(ideaDelegate.getIdea().getContentForShare())
                && ideaDelegate.getViewRatio3() > 0.80F && remember.revisit()) {
            remember.updateDone();
            // The idea is written back with the fragment tag after updateDone.
            RequestManager.getInstance().submit(idea.getWriteJob(getFragmentTag(), false));
            // The vital is credited only on the transition from incomplete to completed, not on
            // later revisits.
            if (!statusCompleteBefore && remember.isCompleted()) {
                MainApplication mainApplication = getMainApplication();
                Vital vital = mainApplication.getSessionManager().getVital(ideaDelegate.getIdea().getVital());
                // Without a vital there is no count, no analytics event and no vital write.
                if (vital != null) {
                    vital.addCompleted(ResourceType.Idea);
                    Analytics.getInstance().log(Analytics.RememberEvent.remember_activity_done
                            , "revisit", ResourceType.Idea, getAnalyticsContext());
                    RequestManager.getInstance().submit(vital.getWriteJob(getFragmentTag(), mainApplication));
                }
            }
        }

    }

    public void setReadOnly(boolean readOnly) {
        // The delegate takes editability, so the flag is inverted.
        ideaDelegate.setEditable(!readOnly);
    }

    public void markRevisitSkipped() {
        revisitSkipped = true;
    }

    public void setProgress(float progress) {
        ideaDelegate.setScaleTarget(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) return;
        IdeasActivity ideasActivity = (IdeasActivity) getHostActivity();
        if (ideasActivity != null) {
            // Registers with the host; onDetach removes the registration again.
            ideasActivity.addFragment(this);
        }
        ideaDelegate.onResumed();
    }

    public void setScore(float score) {
        ideaDelegate.setScale(score);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (wasHidden()) return;
        IdeasActivity ideasActivity = (IdeasActivity) getHostActivity();
        if (ideasActivity != null) {
            ideasActivity.removeFragment(this);
        }
        ideaDelegate.refreshScale();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (wasHidden()) return;
        // Stored under "analytics_context" and read back in onViewStateRestored.
        outState.putParcelable("analytics_context", analyticsContextValue);
        ideaDelegate.saveState(outState);
    }

    @Override
    public void onTextRecognized(Context context, RequestType requestType, String text) {
        ideaDelegate.insertTextFrom(context, requestType, text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (wasHidden()) return;
        // Assumes arguments were set when the fragment was created.
        analyticsContent = getArguments().getString("analytics_content");
        ideaDelegate.bindViews(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (wasHidden()) return;
        // The bundle is null on first creation; restoreState still receives it.
        if (savedInstanceState != null) {
            analyticsContextValue = savedInstanceState.getParcelable("analytics_context");
        }
        ideaDelegate.restoreState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) return;
        ideaDelegate.init(getArguments(), savedInstanceState);
        // Hints are applied after init so that they act on the initialised editor.
        ideaDelegate.setContentHint(R.string.idea_content_hint);
        ideaDelegate.setTitleHint(R.string.idea_title_hint);
    }
}
