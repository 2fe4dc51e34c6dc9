/*
 * Shows a swipeable pager of idea documents alongside the vital documents they belong to, both
 * read from a view model that createIntent registers with the application and passes by id.
 * onCreate binds views and reads the intent flags, then observeDocuments feeds every combined
 * change of the model's two live data lists into bindDocuments, which swaps the lists and rebuilds
 * the pager adapter. Each IdeaFragment registers itself through addFragment and removeFragment
 * into a lock-guarded list, and fragmentAt looks pages up there by index. Actions such as copy,
 * delete, privacy, share, remember and alarm work on the pager's current item. They submit write
 * jobs through RequestManager and push changed lists back into the model, so the observer rebinds.
 * Edit mode is entered and left only through setEditing, and back navigation unwinds text size,
 * then editing, then the screen.
 */
package com.veldenex.activities.ideas;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import alarms.AlarmScheduler;
import app.config.AppConfig;
import app.dialogs.BottomDialog;
import app.dialogs.CenteredDialog;
import app.dialogs.SharePrivacyDialog;
import ideas.IdeaFragment;
import app.models.CombinedLiveData;
import app.vitals.RememberVitalModel;
import data.request.Request;
import data.request.RequestListener;
import data.request.RequestManager;
import app.session.SessionManager;
import toast.Toaster;
import app.ui2.BaseActivity;
import util.DeviceUtils;
import app.util.KeyboardUtils;
import app.util.ShareUtils;
import app.util.ViewUtils;
import app.vital.model.BaseDocumentsViewModel;
import app.vital.model.VitalActivityViewModel;

import com.veldenex.MainApplication;
import com.veldenex.activities.alarm.AlarmActivity;
import com.veldenex.activities.document_stats.DocumentStatsActivity;
import com.veldenex.activities.ideas_play.PlayIdeasActivity;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.activities.quote_new.params.QuoteParams;
import com.veldenex.activities.remember.RememberActivity;
import com.veldenex.activities.remember_vital.RememberVitalActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Alarm;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.Resource;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.veldenex.core.db.filters.BVFilterOutNotSaved;
import com.veldenex.core.multi_media.MediaPlaybackController;
import com.veldenex.views.ViewCustomViewPager;
import com.veldenex.views.remember.ViewContentHelper;
import com.veldenex.views.remember.ViewRememberBarLerp;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered as the pager's page change listener in bindDocuments, so scrolling drives the
 * remember bar and selection drives per-page setup.
 */
public class IdeasActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Replaced as a whole in bindDocuments, never edited in place; copies are made with new
     * BVDocuments(ideas) before removing items so the model receives a new list.
     */
    private BVDocuments ideas = new BVDocuments();
    /**
     * Holds either one vital shared by every page or one vital per idea page; vitalAt resolves
     * which.
     */
    private BVDocuments vitals = new BVDocuments();

    private View editOptions;
    private View copyOptions;
    private CheckedTextView copyButton;
    private CheckedTextView rememberButton;

    /**
     * -1 means no page has been selected yet, so onPageSelected has no previous fragment to hide.
     */
    private int currentPage = -1;

    /**
     * In read-only mode a false value hides the copy button; defaults to true when the extra is
     * missing.
     */
    private boolean alien = false;
    /**
     * Changed only by setEditing; onBackPressed reads it to decide whether to prompt before
     * leaving.
     */
    boolean editing;
    
    ViewGroup optionsContainer;
    ViewRememberBarLerp rememberBar;
    View dismissView;
    View threeDotsFrame;
    View quoteButton;
    View shareButton;
    View share2Button;
    View saveView;
    View cancelView;
    CheckedTextView headsetButton;
    View titleFrame;
    TextView titleView;
    TextView ownerView;
    /**
     * Mirrors whether the current idea's remember is active; set in onPageSelected and after the
     * remember screen returns, and read for the remember button and the toast decision.
     */
    boolean rememberActive = false;

    ProgressBar progressBar;
    TextView pageNumberView;
    View infoContainer;
    CheckedTextView accessToggle;
    View accessContainer;

    /**
     * Defaults to true from the READ_ONLY extra; read-only hides editing, info and remember bar,
     * and shows the copy options for logged-in users.
     */
    boolean readOnly;
    /**
     * Filled from the shared extra, which createIntent writes from its fromDeepLinking argument.
     */
    boolean shared;
    boolean showRememberToast;

    ViewCustomViewPager pager;
    IdeasPagerAdapter pagerAdapter;
    AnalyticsContext childAnalyticsContext;
    View textSizeContainer;
    View textSizeFrame;
    SeekBar textSizeSeeker;
    /**
     * Only fragments currently attached to the pager; fragments add and remove themselves, and
     * onDestroy clears it.
     */
    List<IdeaFragment> pageFragments = new ArrayList<>();
    /**
     * Guards pageFragments for addFragment, removeFragment and fragmentAt.
     */
    ReentrantLock fragmentsLock = new ReentrantLock();
    /**
     * Id of the idea to land on; read from the intent in bindDocuments, from saved state on
     * restore, and updated after a delete.
     */
    String startDocumentId;
    String analyticsContent;
    /**
     * Key under which createIntent registered the view model; documentsModel looks it up and
     * filterSaved removes it.
     */
    String modelId;
    CombinedLiveData<BVDocuments> documentsLiveData;

    /**
     * Collects view analytics for the screen; reported in finish and carried across instance
     * state.
     */
    AnalyticsViewDetail viewDetail = new AnalyticsViewDetail();

    /**
     * Kept so a new page number can cancel the fade still running for the previous one.
     */
    ViewPropertyAnimator pageNumberAnimator;

    /**
     * Registered in onCreate and onResume, removed in onPause and set to null in onDestroy.
     */
    MediaPlaybackController.PlaybackListener playbackListener = new MediaPlaybackController.PlaybackListener() {
        @Override
        public void onPlaybackFinished() {

        }

        // Follows playback: when the playing document is one of these ideas, the pager moves to
        // its page; a document not in the list leaves the page unchanged.
        @Override
        public void onTrackChanged(BVDocument document, int playedSecondsWhilePlaying, int lastPosition) {
            if (!isAlive()) {
                return;
            }

            if (null == ideas) return;

            // Any Throwable from the lookup or page change is caught and dropped, so the playback
            // callback returns normally.
            try {
                int index = ideas.indexOf(document);
                if (index != -1) {
                    pager.setCurrentItem(index);
                }
            } catch (Throwable e) {}
        }

        @Override
        public void onProgressChanged2(BVDocument document, int position, int duration) {

        }
    };

    /**
     * Progress is one-based against the idea count, e.g. page index 2 of 5 ideas shows 3 of 5, and
     * the floating page number is placed to match.
     */
    private void updateProgress(int page) {
        progressBar.setMax(ideas.size());
        progressBar.setProgress(page + 1);
        updateScrubber(page, progressBar.getMax());
    }

    /**
     * Blends the remember state of the page being left and the next one by scroll offset; the
     * right index is clamped to the last page, e.g. 3 ideas at position 2 gives right index min(3,
     * 2) = 2, so both sides are the same idea.
     */
    private void updateBarLerp(int pagePosition, float lerp) {
        // The remember bar is hidden in read-only mode, so there is nothing to animate.
        if (readOnly) return;

        if (ideas.isEmpty()) return;

        Idea ideaLeft = (Idea) ideas.getAs(pagePosition);
        Idea ideaRight = (Idea) ideas.getAs(Math.min(pagePosition + 1, ideas.size() - 1));

        Remember rememberLeft = ideaLeft.getRemember();
        Remember rememberRight = ideaRight.getRemember();
        rememberBar.lerpRemembers(rememberLeft, rememberRight, lerp);
    }

    /**
     * Fills the read-only header: owner name from the idea and book title from its vital, with the
     * title left unchanged when no vital resolves.
     */
    private void updateSharedInfo(int index) {
        if (null == vitals) return;
        if (ideas.isEmpty()) return;


        BVSharableDocument idea = (Idea) ideas.getAs(index);
        BVSharableDocument vital = vitalAt(index);

        ownerView.setText(getString(R.string.user_name_shared, idea.getUserDisplayName(this)));
        if (null != vital) titleView.setText(vital.getBookTitle());
    }

    /**
     * Reuses the alarm the session scheduler already holds for the current idea, or builds a new
     * one under the user's path pointing at this idea as a resource, then opens the alarm screen
     * with the idea's vital.
     */
    private void openAlarm() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        SessionManager sessionManager = getMainApplication().getSessionManager();
        AlarmScheduler sessionTask = sessionManager.getSessionTask();

        Idea idea = (Idea) ideas.getAs(pager.getCurrentItem());
        Alarm alarm = sessionTask.getAlarm(idea);
        if (null == alarm) {
            alarm = new Alarm(sessionManager.getUserPath(), new Resource(ResourceType.Idea, idea.getDocumentId()));
        }

        Intent intent = AlarmActivity.createIntent(this, alarm, idea.getVital());
        startActivity(intent);
    }

    /**
     * Leaves edit mode on the current page, asking first when its fragment has unsaved edits, then
     * runs the given follow-up; the follow-up may be null, as the cancel button passes.
     */
    private void discardAndRun(Runnable runnable) {
        if (!isAlive()) return;

        // The discard step resumes the page timer, turns editing off and only then runs the
        // follow-up, so a follow-up such as onBackPressed sees editing already false.
        Runnable discardRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) return;
                if (null == pager) return;
                int currentPage = pager.getCurrentItem();
                IdeaFragment fragment = fragmentAt(currentPage);
                if (null == fragment) return;

                fragment.resumeTimer();

                setEditing(false);

                if (null != runnable) runnable.run();
            }
        };

        int currentPage = pager.getCurrentItem();
        IdeaFragment fragment = fragmentAt(currentPage);
        // A fragment that is not editing has nothing to lose, so the dialog is skipped and the
        // discard runs at once.
        if (!fragment.isEditing()) {
            discardRunnable.run();
            return;
        }

        final CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
                new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_discard, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
                new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0)
        };

        CenteredDialog dialog = new CenteredDialog(
                Analytics.Name.discard, getChildAnalyticsContext(), this, getContentView(), getString(R.string.discard_changes), getString(R.string.discard_changes_question), options,
                new CenteredDialog.OnCenteredOptionListener() {
                    @Override
                    public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {

                        if (!isAlive()) return;

                        if (null == option) return;
                        // Options are told apart by their text resource; only the yes_discard
                        // option proceeds, while cancel or a null option leaves editing on.
                        if (option.getTextRes() != R.string.yes_discard) return;

                        discardRunnable.run();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Copies the current idea into the user's own documents using the page's vital, writes the
     * result and offers a toast that opens the saved copy.
     */
    private void copyIdea() {
        if (!isAlive()) return;

        int currentPage = pager.getCurrentItem();
        Vital vital = vitalAt(currentPage);

        SessionManager sessionManager = getMainApplication().getSessionManager();

        BVDocument doc = ideas.get(currentPage);
        BVDocuments docs = DB.copy(doc, vital, sessionManager);
        // Nothing to write when DB.copy produced no documents.
        if (docs.isEmpty()) return;

        // When the copy yields more than one document, requireLoginToSave may start login and stop
        // here; a successful login re-enters copyIdea through onActivityResult action 0.
        if (docs.size() > 1) {
            if (requireLoginToSave()) return;
        }

        // The save_shared click is logged only for read-only ideas that did not come from a deep
        // link.
        if (readOnly && !shared) {
            Analytics.getInstance().logClick(Analytics.ClickId.save_shared, getChildAnalyticsContext());
        }

        RequestManager.getInstance().submit(docs.getWriteJob(getWatchDogName(), this));

        // The copied idea is picked from the written set so the toast action can link to the copy,
        // not to the original.
        final Idea idea = (Idea) DB.getCopyDocument(docs);
        sessionManager.copyDocument(doc);

        // Recomputes the save button through isSaveEnabled now that the session has recorded the
        // copy.
        updateActionButtons();

        // The toast sits 100 dp above the options row; its action opens the main screen on the
        // deep link of the copy with FLAG_ACTIVITY_CLEAR_TOP.
        Toaster.show(this, optionsContainer.getTop() - ViewUtils.dpToPx(this, 100), (ViewGroup) getContentView(), R.string.saved_to_my_books, new Toaster.ToastAction() {
            @Override
            public void onAction() {
                // open saved idea
                if (!isAlive()) return;

                String deepLink = DeepLinkRouter.ideaPath(idea.getVital(), idea.getDocumentId());
                startActivity(MainActivity.createIntent(IdeasActivity.this, deepLink, Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        showProgress();
    }

    /**
     * Asks for confirmation, then deletes the current idea, detaches its active remember from the
     * vital, and either rebinds the remaining ideas on a neighbouring page or leaves the screen
     * when it was the only one.
     */
    private void deleteIdea() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        final CenteredDialog.CenteredOption[] options = new CenteredDialog.CenteredOption[] {
                new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_delete, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
                new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.do_not_delete, R.style.link_blue, 0, 0)
        };

        CenteredDialog dialog = new CenteredDialog(
                Analytics.Name.delete, getChildAnalyticsContext(), this, getContentView(), getString(R.string.delete_idea), getString(R.string.delete_idea_question), options,
                new CenteredDialog.OnCenteredOptionListener() {
                    @Override
                    public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption option) {
                        if (!isAlive()) return;

                        if (null == option) return;
                        if (option.getTextRes() != R.string.yes_delete) return;

                        if (!isAlive()) return;

                        // Counted before anything is removed, so a count of 1 means this delete
                        // empties the screen.
                        boolean isSingle = 1 == pagerAdapter.getCount();
                        int currentPage = pager.getCurrentItem();

                        Idea idea = (Idea) ideas.getAs(currentPage);
                        {
                            // The fragment is marked so its revisit is not counted for an idea
                            // that is going away.
                            IdeaFragment fragment = fragmentAt(currentPage);
                            if (null != fragment) {
                                fragment.markRevisitSkipped();
                            }
                        }

                        // An active remember lives on the vital as well, so it is removed there
                        // and the vital written before the idea itself is deleted.
                        if (idea.getRemember() != null && idea.getRemember().getActive()) {
                            final Vital vital = vitalAt(currentPage);
                            vital.removeRemember(ResourceType.Idea, idea.getRemember());
                            RequestManager.getInstance().submit(vital.getWriteJob(getWatchDogName(), IdeasActivity.this));

                            // The model receives a duplicate of the updated vital rather than the
                            // instance held in vitals.
                            final Vital vitalDuplicate = DB.duplicate(vital);
                            documentsModel().setVital(vitalDuplicate);
                        }

                        RequestManager.getInstance().submit(idea.getDeleteJob(getWatchDogName(), IdeasActivity.this));

                        if (!isSingle) {
                            // Works on a copy so the current list stays intact until the model
                            // pushes the new one through bindDocuments.
                            BVDocuments ideasDuplicate = new BVDocuments(IdeasActivity.this.ideas);
                            ideasDuplicate.remove(currentPage);
                            // we must not go over last page, if we delete last we must go back 1
                            currentPage = currentPage > ideasDuplicate.size() - 1 ? ideasDuplicate.size() - 1 : currentPage;
                            startDocumentId = ideasDuplicate.get(currentPage).getDocumentId();
                            // bindDocuments reads the start document from the intent extra, so the
                            // extra is updated for the coming rebind to land on the chosen idea.
                            getIntent().putExtra("start_document", startDocumentId);

                            BaseDocumentsViewModel model = documentsModel();
                            model.setAnnotations(ideasDuplicate);
                        } else {
                            // With the last idea deleted there is nothing left to page through, so
                            // the normal back path runs, including filterSaved.
                            onBackPressed();
                        }
                    }
                }
        );
        dialog.show();
    }

    /**
     * Returns the model registered under modelId, or null when the store has none;
     * observeDocuments closes the screen in that case.
     */
    private BaseDocumentsViewModel documentsModel() {
        BaseDocumentsViewModel model = (BaseDocumentsViewModel) getStore(modelId);
        return model;
    }

    /**
     * Linear search for startDocumentId; when no idea matches, page 0 is returned.
     */
    private int findStartIndex() {
        int returnPage = 0;

        String seekDocumentId = startDocumentId;

        for (int i = 0; i < ideas.size(); ++i) {
            Idea idea = (Idea) ideas.getAs(i);
            if (TextUtils.equals(idea.getDocumentId(), seekDocumentId)) {
                returnPage = i;
                break;
            }
        }

        return returnPage;
    }

    /**
     * One vital is shared by every page when the list has a single entry; otherwise the vital is
     * taken at the same index as the idea. Returns null for an empty list.
     */
    private Vital vitalAt(int page) {
        if (vitals.size() == 0) return null;
        if (1 == vitals.size()) return (Vital) vitals.getAs(0);
        return (Vital) vitals.getAs(page);
    }

    /**
     * Returns true when saving must stop: with no user settings it stops without starting login,
     * and when the settings' save limit requires an account it starts login with action code 0.
     */
    private boolean requireLoginToSave() {
        AppConfig userSettings = getUserSettings();
        if (null == userSettings) return true;
        if (!userSettings.needsLoginToSaveDocumentWithLimit(getMainApplication())) return false;

        startLogin(R.string.save_book_note, R.string.to_save_more_need_account, R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister, new LoginActivity.LoginParams(0, 0, 0), getChildAnalyticsContext(), Analytics.RequestLoginType.save);

        return true;
    }

    /**
     * Watches the model's annotations and documents together; every change hands both current
     * values to bindDocuments, annotations first as ideas and documents second as vitals.
     */
    private void observeDocuments() {
        BaseDocumentsViewModel model = documentsModel();
        // The 50 ms post lets the activity finish from the main looper after onCreate returns, and
        // isAlive is rechecked before finishing.
        if (null == model) {
            // without a view model there is nothing to show, close the screen
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) return;

                    finish();
                }
            }, 50);

            return;
        }

        documentsLiveData = new CombinedLiveData<>(
                getWatchDogName(),
                new MutableLiveData[] {
                        model.getAnnotationsLiveDataPublic(),
                        model.getDocumentsLiveDataPublic()
                }
        );

        documentsLiveData.observe(this, new Observer<MutableLiveData<BVDocuments>[]>() {
            @Override
            public void onChanged(MutableLiveData<BVDocuments>[] pair) {
                MutableLiveData<BVDocuments> first = pair[0];
                MutableLiveData<BVDocuments> second = pair[1];
                bindDocuments(first.getValue(), second.getValue());
            }
        });
    }

    /**
     * Starts login and returns true when sharing needs an account; itemId travels as the first
     * login code so onActivityResult can resume the same action.
     */
    private boolean requireLoginToShare(int itemId) {
        AppConfig userSettings = getUserSettings();
        if (!userSettings.needsLoginToShareBook(getMainApplication())) return false;

        startLogin(R.string.share_book, R.string.login_for_share, R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister, new LoginActivity.LoginParams(itemId, 0, 0), getChildAnalyticsContext(), Analytics.RequestLoginType.share);

        return true;
    }

    /**
     * Saving is offered only in read-only mode and only while the session's document filter does
     * not yet contain the current idea.
     */
    private boolean isSaveEnabled() {
        if (!readOnly) {
            return false;
        }

        if (ideas.isEmpty()) return false;
        Idea idea = (Idea) ideas.getAs(pager.getCurrentItem());

        SessionManager sessionManager = getMainApplication().getSessionManager();
        return !sessionManager.getDocumentFilter().containsDocument(idea);
    }

    /**
     * Before leaving, ideas that fail BVFilterOutNotSaved are dropped from the model when any were
     * filtered out, then the model registered by createIntent is removed from the provider whether
     * or not it was found.
     */
    private void filterSaved() {
        BaseDocumentsViewModel model = documentsModel();
        if (null != model) {
            BVDocuments filteredDocuments = ideas.filterBy(new BVFilterOutNotSaved());
            if (filteredDocuments.size() != ideas.size()) {
                model.setAnnotations(filteredDocuments);
            }
        }

        getMainApplication().getViewModelProvider().remove(modelId);
    }

    /**
     * Counts must match exactly, e.g. 3 ideas with 3 vitals gives true, while 3 ideas with 1
     * shared vital gives false.
     */
    private boolean allVitalsLoaded() {
        return vitals.size() == ideas.size();
    }

    /**
     * Opens the vital screen for the current page's vital with a transition, doing nothing when
     * the counts differ or no vital resolves.
     */
    private void openVital() {
        if (!isAlive()) return;
        if (!allVitalsLoaded()) return;

        Vital vital = vitalAt(pager.getCurrentItem());

        if (null != vital) {
            VitalActivityViewModel vitalModel = new VitalActivityViewModel(vital, true);
            Intent intent = VitalActivity.createIntent(IdeasActivity.this, vitalModel, true, true, false, false, new VitalActivity.SelectInfo("page_ideas", null));
            startActivity(intent, VitalActivity.makeTransitionBundle(IdeasActivity.this));
        }
    }

    /**
     * Shows a bottom sheet for the current editable idea whose privacy and reminder icons reflect
     * its public flag and whether the scheduler has an active alarm for it, then dispatches on the
     * chosen label.
     */
    private void showIdeaOptions() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        int currentPage = pager.getCurrentItem();
        IdeaFragment fragment = fragmentAt(currentPage);
        if (null == fragment) return;

        BVSharableDocument idea = (Idea) ideas.getAs(currentPage);

        MainApplication mainApp = getMainApplication();
        AlarmScheduler scheduler = mainApp.getSessionManager().getSessionTask();
        // A null scheduler counts as no active alarm.
        boolean alarmEnabled = null != scheduler && scheduler.isAlarmActive(idea);

        boolean isPublicDoc = idea.getIsPublic();

        ArrayList<BottomDialog.BottomOption> options = new ArrayList<>();
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.stats, R.drawable.bottom_stats, R.string.saved_by));
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.privacy, isPublicDoc ? R.drawable.bottom_privacy_public : R.drawable.bottom_privacy_private, R.string.set_privacy));
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.alarm, alarmEnabled ? R.drawable.bottom_alarm_enabled : R.drawable.bottom_alarm_disabled, R.string.reminder));
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.edit, R.drawable.bottom_edit, R.string.edit));
        options.add(new BottomDialog.BottomOption(Analytics.ClickId.delete, R.drawable.bottom_delete, R.string.delete).withColor(R.color.red));

        BottomDialog dialog = new BottomDialog(
                Analytics.Name.hgh_options.name(), getChildAnalyticsContext(), this, options,
                new BottomDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(BottomDialog.BottomOption option) {
                        if (!isAlive()) return;

                        if (null == option) return;

                        // Options are matched by label resource, so the switch cases must use the
                        // same strings as the options built above.
                        switch (option.getLabelRes()) {
                            case R.string.saved_by:
                                openStats();
                                break;
                            case R.string.set_privacy:
                                showVisibilityDialog();
                                break;
                            case R.string.edit:
                                // Edit mode is entered 200 ms later on the main looper, rechecking
                                // isAlive before setEditing.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAlive()) return;

                                        setEditing(true);
                                    }
                                }, 200);

                                break;
                            case R.string.reminder:
                                openAlarm();
                                break;
                            case R.string.delete:
                                deleteIdea();
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
        dialog.show();
    }

    /**
     * Opens the privacy dialog for the current idea after the share login gate, which uses action
     * code 1 so a successful login reopens this dialog.
     */
    private void showVisibilityDialog() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        int loginAction = 1;
        if (requireLoginToShare(loginAction)) return;

        final int index = pager.getCurrentItem();
        BVSharableDocument idea = (BVSharableDocument) ideas.getAs(index);
        BVSharableDocument vital = vitalAt(index);

        // The note counts as public only when both the idea and its vital are public; the
        // non-short-circuit & evaluates both getters.
        boolean privacy = idea.getIsPublic() & vital.getIsPublic();

        SharePrivacyDialog dialog = new SharePrivacyDialog(this, getAnalyticsContext(), getContentView(), R.string.note_visibility, R.string.public_note_desc, R.string.private_note_desc, privacy, true, new SharePrivacyDialog.ShareChangeListener() {
            @Override
            public void onShareChanged(boolean shared) {
                // Uses the index captured when the dialog opened, so the change applies to that
                // page even if the pager has moved since.
                setIdeaPublic(index, shared);
            }
        });
        dialog.show();
    }

    /**
     * Opens the quote editor with the current idea's share content and its vital; nothing happens
     * when no vital resolves.
     */
    private void beautifyIdea() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        Analytics.getInstance().logClick(Analytics.ClickId.beautify, getChildAnalyticsContext());

        int currentPage = pager.getCurrentItem();
        Idea idea = (Idea) ideas.getAs(currentPage);
        Vital vital = vitalAt(currentPage);

        if (null == vital) return;

        QuoteParams quote = new QuoteParams(null, idea.getContentForShare());
        Intent intent = NewQuoteActivity.createIntent(this, vital, quote, true);
        startActivity(intent);
    }

    /**
     * Opens the remember screen for the current idea, logging a different click depending on
     * whether its remember is already active.
     */
    private void openRemember() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        int currentPage = pager.getCurrentItem();
        Idea idea = (Idea) ideas.getAs(currentPage);

        if (null != idea.getRemember() && idea.getRemember().getActive()) {
            Analytics.getInstance().logClick(Analytics.ClickId.list_activities, getChildAnalyticsContext());
        } else {
            Analytics.getInstance().logClick(Analytics.ClickId.remember, getChildAnalyticsContext());
        }

        // HTML content is preferred when the idea has it, so the preview keeps formatting.
        String content = idea.hasContentHtml() ? idea.getContentHtml() : idea.getContent();
        ViewContentHelper.Data data = new ViewContentHelper.Data(idea.getTitle(), content, "", "", 1, true).
                applyHighlight(this, getResources().getColor(R.color.rich_text_butter_milk));

        final Resource resource = new Resource(ResourceType.Idea, idea.getDocumentId());
        // An idea without a remember gets a fresh one with its days filled; the result returns
        // under request code 792, handled in onActivityResult.
        final Intent intent = RememberActivity.createIntent(this, idea.getRemember() == null ? new Remember().fillDays() : idea.getRemember(), idea.getVital(), resource, data);
        startActivityForResult(intent, 792, RememberActivity.createOpenBundle(this));
    }

    /**
     * Switches the current page into or out of edit mode, swapping the page chrome for save and
     * cancel with a fade, freezing paging while editing, and pausing the page timer on entry.
     */
    public void setEditing(final boolean isEditingNow) {
        // Calls that are not resumed, read-only, empty or already in the requested state do
        // nothing, so repeated keyboard events cannot restart the animations.
        if (!isAlive()) return;
        if (!isActivityResumed()) return;
        if (readOnly) return;
        if (ideas.isEmpty()) return;
        if (isEditingNow == editing) return;

        // Stored before any view work so a reentrant call during the transition sees the new state
        // and returns.
        editing = isEditingNow;

        optionsContainer.setVisibility(isEditingNow ? View.GONE : View.VISIBLE);
        rememberBar.setVisibility(!editing ? View.VISIBLE : View.GONE);

        int index = pager.getCurrentItem();
        IdeaFragment fragment = fragmentAt(index);
        // Without an attached fragment the flag and container visibility change but the animations
        // and pager freeze do not run.
        if (null == fragment) return;
        Idea idea = (Idea) ideas.getAs(index);

        if (isEditingNow) {
            fragment.pauseTimer();
        }

        if (!isEditingNow) {
            // Leaving edit mode with the keyboard open only hides the keyboard here.
            if (isKeyboardVisible()) {
                KeyboardUtils.hideKeyboard(getContentView());
            }
            else {
                optionsContainer.setVisibility(View.VISIBLE);
                rememberBar.setVisibility(View.VISIBLE);
            }
        }

        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        // Frozen while editing so a swipe cannot move to another page mid edit.
        pager.setFreeze(isEditingNow);

        // All animated views are made visible first so both fades can be seen; their final
        // visibility is set when the cancel fade ends.
        progressBar.setVisibility(View.VISIBLE);
        dismissView.setVisibility(View.VISIBLE);
        threeDotsFrame.setVisibility(View.VISIBLE);
        textSizeFrame.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);

        // Start alphas are set explicitly so alphaBy lands exactly on 0 or 1, e.g. entering edit
        // mode the progress bar goes from 1 by -1 to 0 while save goes from 0 by 1 to 1.
        progressBar.setAlpha(isEditingNow ? 1 : 0);
        dismissView.setAlpha(isEditingNow ? 1 : 0);
        threeDotsFrame.setAlpha(isEditingNow ? 1 : 0);
        textSizeFrame.setAlpha(isEditingNow ? 1 : 0);
        cancelView.setAlpha(isEditingNow ? 0 : 1);
        saveView.setAlpha(isEditingNow ? 0 : 1);

        progressBar.animate().alphaBy(isEditingNow ? -1 : 1).setDuration(KeyboardUtils.animationDuration).setInterpolator(interpolator).start();
        dismissView.animate().alphaBy(isEditingNow ? -1 : 1).setDuration(KeyboardUtils.animationDuration).setInterpolator(interpolator).start();
        threeDotsFrame.animate().alphaBy(isEditingNow ? -1 : 1).setDuration(KeyboardUtils.animationDuration).setInterpolator(interpolator).start();
        textSizeFrame.animate().alphaBy(isEditingNow ? -1 : 1).setDuration(KeyboardUtils.animationDuration).setInterpolator(interpolator).start();
        saveView.animate().alphaBy(isEditingNow ? 1 : -1).setDuration(KeyboardUtils.animationDuration).setInterpolator(interpolator).start();
        // Only the cancel fade carries the listener, and its end settles the visibility of all six
        // views at once.
        cancelView.animate().alphaBy(isEditingNow ? 1 : -1).setDuration(KeyboardUtils.animationDuration).
                setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isAlive()) return;

                progressBar.setVisibility(isEditingNow ? View.INVISIBLE : View.VISIBLE);
                dismissView.setVisibility(isEditingNow ? View.INVISIBLE : View.VISIBLE);
                threeDotsFrame.setVisibility(isEditingNow ? View.INVISIBLE : View.VISIBLE);
                textSizeFrame.setVisibility(isEditingNow ? View.INVISIBLE : View.VISIBLE);
                cancelView.setVisibility(isEditingNow ? View.VISIBLE : View.INVISIBLE);
                saveView.setVisibility(isEditingNow ? View.VISIBLE : View.INVISIBLE);
                // After leaving edit mode the action buttons are refreshed for the current idea.
                if (!isEditingNow) updateActionButtons();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setInterpolator(interpolator).start();

        // Leaving edit mode on an idea that has never been stored closes the screen.
        if (!isEditingNow) {
            if (!idea.isDocumentInDatabase()) {
                onBackPressed();
            }
        }

    }

    public AnalyticsViewDetail getViewDetail() {
        return viewDetail;
    }

    /**
     * Taken from the current page's fragment on selection, or from saved instance state after a
     * restore.
     */
    public AnalyticsContext getChildAnalyticsContext() {
        return childAnalyticsContext;
    }

    /**
     * Stops the page timer, unlike discard which resumes it, then leaves edit mode.
     */
    private void saveEdit() {
        if (!isAlive()) return;

        int page = pager.getCurrentItem();
        IdeaFragment fragment = fragmentAt(page);

        if (null == fragment) {
            return;
        }

        fragment.stopTimer();
        setEditing(false);
    }

    /**
     * Finds the attached fragment whose page index matches, under the lock; returns null when that
     * page has no fragment yet or it lies beyond the retained offscreen range.
     */
    public IdeaFragment fragmentAt(int index) {
        try {
            fragmentsLock.lock();

            for (IdeaFragment fragment : pageFragments) {
                if (fragment.getPageIndex() == index) {
                    return fragment;
                }
            }

            return null;
        }
        finally {
            fragmentsLock.unlock();
        }
    }

    /**
     * Opens or closes the text size panel; on open it records the starting fraction, on close it
     * logs the end and start fractions, and the current page is read-only while the panel is open.
     */
    void setTextSizeVisible(boolean open) {
        if (!isAlive()) return;

        boolean current = isTextSizeVisible();
        if (current == open) return;

        textSizeSeeker.setEnabled(open);

        float progress = textSizeSeeker.getProgress();
        float max = textSizeSeeker.getMax();

        // The fraction is progress over the bar's max, e.g. progress 45 of a max of 100 gives
        // 0.45.
        float percent = progress / max;
        if (open) {
            textSizeStart = percent;
        } else {
            Analytics.getInstance().log(Analytics.TextSizeEvent.text_size, getChildAnalyticsContext(), percent, textSizeStart);
        }

        textSizeContainer.setVisibility(open ? View.VISIBLE : View.GONE);

        fragmentAt(pager.getCurrentItem()).setReadOnly(open);
    }

    /**
     * Set when the panel opens and read when it closes.
     */
    float textSizeStart = 0;

    // maps seek bar progress (0..100) to a text scale
    private float toScale(float progress) {
        // Progress 30 maps to scale 1.0, which matches the default and snap value of 30 used
        // elsewhere; 0 gives 0.7 and 100 gives 1.7.
        return progress / 100.0f - 0.3f + 1.0f;
    }

    /**
     * Places the floating page number above the progress fill and fades it out a second after it
     * changes.
     */
    private void updateScrubber(int page, int maxPage) {
        float screenWidth = ViewUtils.getScreenWidth(this) - ViewUtils.dpToPx(this, 5);
        float progressWidth = screenWidth;
        // For a 1000 px track, a 40 px label and page index 4 of 10, the fill ends at 0.5 * 1000 =
        // 500 and the label is centred there at 480, then clamped between 0 and 960.
        float perPageWidth = (float) (page + 1) / maxPage * progressWidth;
        perPageWidth -= pageNumberView.getMeasuredWidth() * 0.5f;
        if (perPageWidth < 0) perPageWidth = 0;
        if (perPageWidth > screenWidth - pageNumberView.getMeasuredWidth()) perPageWidth = screenWidth - pageNumberView.getMeasuredWidth();
        pageNumberView.setX(perPageWidth);

        String newPageNumber = Integer.toString((page + 1));
        // An unchanged number keeps its current fade, so scrolling within a page does not flash
        // the label again.
        if (TextUtils.equals(newPageNumber, pageNumberView.getText().toString())) return;

        pageNumberView.setText(newPageNumber);

        if (null != pageNumberAnimator) {
            pageNumberAnimator.cancel();
        }

        pageNumberView.setAlpha(1);
        // Fully visible again, then fades over 300 ms after a 1000 ms delay.
        pageNumberAnimator = pageNumberView.animate().
                alphaBy(-1).setDuration(300).setInterpolator(new DecelerateInterpolator()).setStartDelay(1000);
        pageNumberAnimator.start();
    }

    /**
     * The access toggle shows public only when both the idea and its vital are public.
     */
    private void updateAccessToggle() {
        if (ideas.isEmpty()) return;

        int currentPage = pager.getCurrentItem();
        BVSharableDocument idea = (Idea) ideas.getAs(currentPage);
        BVSharableDocument vital = vitalAt(currentPage);

        boolean privacy = idea.getIsPublic() & vital.getIsPublic();

        accessToggle.setChecked(privacy);
        accessToggle.setText(privacy ? R.string.access_public : R.string.access_private);
    }

    /**
     * Read-only pages show save state, owner and title, and enable the headset only on phones for
     * ideas with a media URL; editable pages show the remember button for stored ideas only,
     * labelled by rememberActive, and refresh the access toggle.
     */
    private void updateActionButtons() {
        if (ideas.isEmpty()) return;

        int currentPage = pager.getCurrentItem();
        Idea idea = (Idea) ideas.getAs(currentPage);

        if (readOnly) {
            boolean saveEnabled = isSaveEnabled();
            copyButton.setChecked(saveEnabled);

            copyButton.setText(saveEnabled ? R.string.save : R.string.saved);
            updateSharedInfo(currentPage);

            //headset button
            boolean isTablet = DeviceUtils.isTablet(this);
            headsetButton.setChecked(!isTablet && !TextUtils.isEmpty(idea.getMediaUrl()));
        } else {
            rememberButton.setVisibility(idea.isDocumentInDatabase() ? View.VISIBLE : View.INVISIBLE);
            rememberButton.setChecked(rememberActive);
            rememberButton.setText(rememberActive ? R.string.see_activities : R.string.remember);
            updateAccessToggle();
        }
    }

    @Override
    public String getScreenId() {
        return "ideas";
    }

    @Override
    public String getAnalyticsScreenName() {
        // The analytics_content extra, when not empty, names the screen for analytics.
        if (TextUtils.isEmpty(analyticsContent)) {
            return super.getAnalyticsScreenName();
        }

        return analyticsContent;
    }

    @Override
    public String getAnalyticsTag() {
        // The tag is the current idea's vital value, or null when there are no ideas.
        if (ideas.isEmpty()) return null;

        Idea idea = (Idea) ideas.getAs(pager.getCurrentItem());

        return idea.getVital();
    }

    /**
     * Called by each IdeaFragment once attached; the lock is released before onPageSelected, which
     * takes it again through fragmentAt.
     */
    public void addFragment(IdeaFragment fragment) {
        fragmentsLock.lock();
        pageFragments.add(fragment);
        fragmentsLock.unlock();

        // Page selection can fire before this page's fragment has attached, and onPageSelected returns early
        // when fragmentAt finds nothing. Running it again here sets up the current page once its
        // fragment exists.
        if (pager.getCurrentItem() == fragment.getPageIndex()) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    public void removeFragment(IdeaFragment fragment) {
        fragmentsLock.lock();
        pageFragments.remove(fragment);
        fragmentsLock.unlock();
    }

    /**
     * Only RESULT_OK results are handled; cancelled login or remember screens change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 796:
                // resume the action that required a login
                int action = parseLoginRequest(returnIntent).getFirstCode();
                // Codes match what the login requests in this class passed: 0 from
                // requireLoginToSave on copy, 1 from showVisibilityDialog, 2 from openShare.
                switch (action) {
                    case 0:
                        copyIdea();
                        break;
                    case 1:
                        showVisibilityDialog();
                        break;
                    case 2:
                        openShare();
                        break;
                }
                break;

            case 792:
                int currentPage = pager.getCurrentItem();
                // Only a remember screen that reports changes updates the idea, and only while
                // ideas exist.
                if (RememberActivity.isDirty(returnIntent) && !ideas.isEmpty()) {
                    Remember remember = RememberActivity.getRemember(returnIntent);
                    Idea idea = (Idea) ideas.getAs(currentPage);
                    Vital vital = vitalAt(currentPage);
                    if (null == vital) return;

                    // The toast appears only when the caller asked for it and the remember's
                    // active state actually changed. rememberActive is updated from the returned
                    // remember in every case.
                    if (showRememberToast && rememberActive != remember.getActive()) {
                        rememberActive = remember.getActive();
                        int message = remember.getActive() ? R.string.added_to_remember : R.string.disabled_remember;
                        Toaster.show(this, optionsContainer.getTop() - ViewUtils.dpToPx(this, 100), (ViewGroup) getContentView(), message, new Toaster.ToastAction() {
                            @Override
                            public void onAction() {
                                if (!isAlive()) return;

                                RememberVitalActivity.SelectInfo selectInfo = new RememberVitalActivity.SelectInfo("page_ideas", null);

                                Intent intent = RememberVitalActivity.newIntent(IdeasActivity.this, new RememberVitalModel(vital), selectInfo);
                                startActivity(intent, RememberVitalActivity.makeTransitionBundle(IdeasActivity.this));
                            }
                        });
                    }

                    // The returned remember replaces the idea's own, is written to storage, and
                    // the buttons and bar are refreshed for the current page at offset 0.
                    idea.setRemember(remember);
                    rememberActive = remember.getActive();
                    RequestManager.getInstance().submit(idea.getWriteJob(getWatchDogName(), this));

                    updateActionButtons();
                    updateBarLerp(currentPage, 0);
                }
                break;
        }
    }

    /**
     * Back closes the text size panel first, then prompts to discard edits and calls back again
     * once editing is off, and only otherwise filters unsaved ideas and leaves.
     */
    @Override
    public void onBackPressed() {
        if (isTextSizeVisible()) {
            setTextSizeVisible(false);
        } else if (editing){
            discardAndRun(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        } else {
            filterSaved();
            super.onBackPressed();
        }
    }

    /**
     * A keyboard opening enters edit mode on editable pages and is hidden again on read-only ones;
     * the current fragment gets the visibility and height difference in both directions.
     */
    @Override
    public void onKeyboardToggled(boolean visible, int difference) {
        if (visible) {
            if (readOnly) {
                KeyboardUtils.hideKeyboard(getContentView());
            } else {
                setEditing(true);
            }
        }

        int currentPage = pager.getCurrentItem();
        // The index is checked against the list before looking up the fragment, since the pager
        // may still be empty.
        if (0 <= currentPage && currentPage < ideas.size()) {
            IdeaFragment fragment = fragmentAt(currentPage);

            if (null != fragment) {
                fragment.setRecallState(visible, difference);
            }
        }
    }

    /**
     * Binds views, reads the intent flags, wires the click handlers and finally starts observing
     * the documents.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dismissView = findViewById(R.id.dismiss);
        threeDotsFrame = findViewById(R.id.three_dots_frame);
        pager = (ViewCustomViewPager) findViewById(R.id.ideas);
        saveView = findViewById(R.id.save);
        cancelView = findViewById(R.id.cancel);
        headsetButton = (CheckedTextView) findViewById(R.id.headset);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        pageNumberView = (TextView) findViewById(R.id.floating_page_number);
        infoContainer = findViewById(R.id.info_container);
        accessToggle = (CheckedTextView) findViewById(R.id.access);
        accessContainer = findViewById(R.id.access_container);
        optionsContainer = (ViewGroup) findViewById(R.id.options);
        editOptions = findViewById(R.id.edit_options);
        quoteButton = findViewById(R.id.quote);
        shareButton = findViewById(R.id.share);
        share2Button = findViewById(R.id.share_2);
        rememberButton = (CheckedTextView) findViewById(R.id.remember);
        rememberBar = (ViewRememberBarLerp) findViewById(R.id.remember_bar_lerp);
        copyOptions = findViewById(R.id.copy_options);
        copyButton = (CheckedTextView) findViewById(R.id.copy);
        textSizeFrame = findViewById(R.id.text_size_frame);
        textSizeContainer = findViewById(R.id.text_size_container);
        textSizeSeeker = (SeekBar) findViewById(R.id.text_size_seeker);

        titleFrame = findViewById(R.id.title_frame);
        titleView = (TextView) findViewById(R.id.title);
        ownerView = (TextView) findViewById(R.id.owner);

        // Defaults differ by flag: READ_ONLY and alien default to true, the toast and shared flags
        // to false.
        showRememberToast = getIntent().getBooleanExtra("show_remember_toast", false);
        readOnly = getIntent().getBooleanExtra("READ_ONLY", true);
        shared = getIntent().getBooleanExtra("shared", false);
        alien = getIntent().getBooleanExtra("alien", true);
        analyticsContent = getIntent().getStringExtra("analytics_content");
        modelId = getIntent().getStringExtra("model_id");

        MainApplication mainApplication = getMainApplication();
        // A logged-in user is required for the copy options shown in read-only mode.
        boolean logged = null != mainApplication.getCurrentUser();

        quoteButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                beautifyIdea();
            }
        });

        rememberButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openRemember();
            }
        });

        dismissView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) return;

                onBackPressed();
            }
        });

        accessContainer.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showVisibilityDialog();
            }
        });

        cancelView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                discardAndRun(null);
            }
        });

        saveView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                saveEdit();
            }
        });

        threeDotsFrame.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showIdeaOptions();
            }
        });

        threeDotsFrame.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        editOptions.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        infoContainer.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        // Copy options appear only for read-only pages viewed by a logged-in user.
        copyOptions.setVisibility(readOnly && logged ? View.VISIBLE : View.GONE);

        if (readOnly && !alien) {
            copyButton.setVisibility(View.INVISIBLE);
        }

        rememberBar.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        // A tap on the pager closes the text size panel when it is open.
        pager.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (isTextSizeVisible()) {
                    setTextSizeVisible(false);
                }
            }
        });

        // Live text size changes scale the current page; progress within 10 of 30 snaps to 30,
        // e.g. 25 or 39 become 30 while 40 stays 40.
        textSizeSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isAlive()) return;

                int defaultZoom = 30;
                int elastic = Math.abs(progress - defaultZoom);
                if (elastic < 10) {
                    // Setting the progress here re-enters this listener with 30, where the
                    // distance is 0 and no further snap happens.
                    textSizeSeeker.setProgress(defaultZoom);
                    progress = defaultZoom;
                }

                int currentPage = pager.getCurrentItem();
                IdeaFragment fragment = fragmentAt(currentPage);
                if (null != fragment) {
                    fragment.setProgress(toScale(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The scale is stored only when the drag ends, so it is written once per gesture.
                saveScale(textSizeSeeker.getProgress());
            }
        });

        copyButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The copy button acts only while checked, which updateActionButtons sets from
                // isSaveEnabled.
                if (copyButton.isChecked()) {
                    copyIdea();
                }
            }
        });

        titleFrame.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openVital();
            }
        });

        headsetButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!isAlive()) return;
                if (ideas.isEmpty()) return;

                int currentPage = pager.getCurrentItem();
                Idea idea = (Idea) ideas.getAs(pager.getCurrentItem());

                Vital vital = vitalAt(currentPage);
                // The player opens with every idea, starting at the current one, only while the
                // button is checked; the click is logged either way.
                if (headsetButton.isChecked()) {
                    Intent intent = PlayIdeasActivity.createIntent(IdeasActivity.this, vital, ideas.getAsArrayList(), idea.getDocumentId());
                    startActivity(intent);
                }

                Analytics.getInstance().logClick(Analytics.ClickId.headsets, getChildAnalyticsContext());
            }
        });

        getMainApplication().getMediaManager().addListener(playbackListener);

        // Runs once after the first layout, when the label's measured width is known, so the
        // scrubber can place it correctly.
        pageNumberView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pageNumberView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateScrubber(pager.getCurrentItem(), progressBar.getMax());
            }
        });

        shareButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.inner_share, getChildAnalyticsContext());
                openShare();
            }
        });

        share2Button.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openShare();
            }
        });

        textSizeFrame.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                setTextSizeVisible(!isTextSizeVisible());
            }
        });

        // the title frame is only shown for read-only ideas that are not shared
        titleFrame.setVisibility(!readOnly || shared ? View.GONE : View.VISIBLE);

        // Started last so every view and flag is set before the first bindDocuments can run.
        observeDocuments();
    }

    @Override
    protected void initViews() {
        // Inflated without a parent, so the layout's root is not attached here.
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    /**
     * Drops view references, empties the adapter and the fragment list, and releases the playback
     * listener after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        optionsContainer = null;
        editOptions = null;
        threeDotsFrame = null;
        quoteButton = null;
        shareButton = null;
        rememberButton = null;
        dismissView = null;
        saveView = null;
        cancelView = null;
        headsetButton = null;
        progressBar = null;
        pageNumberView = null;
        textSizeFrame = null;
        textSizeContainer = null;
        textSizeSeeker = null;
        copyOptions = null;
        copyButton = null;
        pager = null;

        if (null != pagerAdapter) {
            pagerAdapter.setIdeas(null);
            pagerAdapter = null;
        }

        if (null != pageFragments) {
            pageFragments.clear();
        }

        playbackListener = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Scroll offset drives the remember bar blend between the page and the next one.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateBarLerp(position, positionOffset);
    }

    /**
     * Hides the previously shown fragment when the position changes, then sets up the new page
     * once its fragment exists; addFragment calls this again for a late fragment, when the
     * position already equals currentPage.
     */
    @Override
    public void onPageSelected(final int position) {
        if (position != currentPage) {
            if (currentPage != -1) {
                IdeaFragment fragment = fragmentAt(currentPage);
                if (fragment != null) {
                    fragment.onPageHidden();
                }
            }

            currentPage = position;
        }

        IdeaFragment fragment = fragmentAt(position);
        if (fragment == null || ideas.isEmpty()) return;

        KeyboardUtils.hideKeyboard(getContentView());

        // The page gets the scale from the seek bar, so text size carries across pages.
        fragment.setScore(toScale(textSizeSeeker.getProgress()));
        childAnalyticsContext = fragment.getAnalyticsContext();
        fragment.onPageShown();

        Idea idea = (Idea) ideas.getAs(position);
        // Read from the idea so the remember button and the later toast check start from the
        // page's real state.
        rememberActive = idea.getRemember() != null && idea.getRemember().getActive();
        updateActionButtons();
        updateProgress(position);
    }

    /**
     * Returns the stored seek bar progress, defaulting to 30, which toScale maps to 1.0.
     */
    int loadScale() {
        if (!isAlive()) return 30;
        SharedPreferences sharedPrefs = getSharedPreferences("view_ideas", Context.MODE_PRIVATE);
        return sharedPrefs.getInt("scale", 30);
    }

    /**
     * Written asynchronously with apply under the same preference file and key that loadScale
     * reads.
     */
    void saveScale(int progress) {
        if (!isAlive()) return;
        SharedPreferences sharedPrefs = getSharedPreferences("view_ideas", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putInt("scale", progress);
        edit.apply();
    }

    /**
     * On the first finish call only, the current page is hidden and the view detail reported
     * before the activity finishes.
     */
    @Override
    public void finish() {
        if (!isFinishing()) {
            IdeaFragment fragment = fragmentAt(pager.getCurrentItem());
            if (null != fragment) {
                fragment.onPageHidden();
                viewDetail.report(getAnalyticsContext());
            }
        }

        super.finish();
    }

    /**
     * Reports false once the activity is no longer alive.
     */
    boolean isTextSizeVisible() {
        if (!isAlive()) return false;
        return textSizeContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shares the current idea after the share login gate with action code 2; an editable idea that
     * is not fully public is made public first, and a working indicator shows while sharing runs.
     */
    private void openShare() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        int loginAction = 2;
        if (requireLoginToShare(loginAction)) return;

        int currentPage = pager.getCurrentItem();

        BVSharableDocument idea = (BVSharableDocument) ideas.getAs(currentPage);
        BVSharableDocument vital = vitalAt(currentPage);

        boolean isPublic = idea.getIsPublic() & vital.getIsPublic();

        if (!isPublic && !readOnly) {
            setIdeaPublic(currentPage, true);
        }

        ShareUtils.shareDocument(this, this, getChildAnalyticsContext(), idea, 3, new ShareUtils.ShareResultListener() {
            @Override
            public void onStarted() {
                if (!isAlive()) return;
                setWorkingVisible(true);
            }

            @Override
            public void onFinished(boolean updatedPrivacy) {
                if (!isAlive()) return;
                setWorkingVisible(false);
            }
        });
    }

    /**
     * Opens the stats screen for the current idea with its content used as the title.
     */
    private void openStats() {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        Idea idea = (Idea) ideas.getAs(pager.getCurrentItem());

        Intent intent = DocumentStatsActivity.newIntent(this, idea, false, DB.getContentAsTitle(this, idea));
        startActivity(intent, DocumentStatsActivity.openAnimationBundle(this));
    }

    /**
     * Applies a new public flag to the idea at index, also making its vital public when going
     * public, then writes the changed documents in one job and refreshes the access toggle.
     */
    private void setIdeaPublic(int index, boolean isPublic) {
        if (!isAlive()) return;
        if (ideas.isEmpty()) return;

        final User user = getMainApplication().getSessionManager().getUser();
        // Nothing changes without a signed-in user, since the documents cache that user's details.
        if (null == user) return;

        final BVSharableDocument idea = (Idea) ideas.getAs(index);
        final Vital vital = vitalAt(index);
        BVDocuments saveList = new BVDocuments();

        // Making the idea public also makes a private vital public and marks it as once public;
        // making it private leaves the vital as it is.
        if (isPublic && !vital.getIsPublic()) {
            vital.setIsPublic(true);
            vital.setWasPublic(true);
            vital.updateUserCacheFrom(user);
            saveList.add(vital);

            Vital vitalDuplicate = DB.duplicate(vital);
            documentsModel().setVital(vitalDuplicate);

            Analytics.getInstance().logShareVital(vital, getChildAnalyticsContext(), false);
        }

        // Only an actual change is written; the idea's user and book caches are refreshed from the
        // user and the vital first.
        if (idea.getIsPublic() != isPublic) {
            idea.setIsPublic(isPublic);

            idea.updateUserCacheFrom(user);
            idea.updateBookCacheFrom(vital);
            saveList.add(idea);

            BVDocuments ideasDuplicate = new BVDocuments(IdeasActivity.this.ideas);
            BaseDocumentsViewModel model = documentsModel();
            model.setAnnotations(ideasDuplicate);

            // The data store may return no upload request, in which case only the document write
            // is submitted.
            Request<BVDocument> request = getMainApplication().getDataStore().createFileUpload(this, idea);
            if (null != request) {
                RequestManager.getInstance().submit(request);
            }
        }

        // Nothing is written when neither document changed; on success the privacy change is
        // announced for the vital.
        if (!saveList.isEmpty()) {
            RequestManager.getInstance().submit(saveList.getWriteJob(getWatchDogName(), this).addListener(new RequestListener<BVDocuments>() {
                @Override
                public void onSuccess(BVDocuments response) {
                    ShareUtils.notifyPrivacyChanged(vital);
                }
            }));

            updateAccessToggle();
        }

    }

    /**
     * After the keyboard animation duration, a stored idea hides the keyboard while a new,
     * unstored idea resets its page timer instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        getMainApplication().getMediaManager().addListener(playbackListener);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) return;

                if (ideas.isEmpty()) return;

                int currentPage = pager.getCurrentItem();
                BVDocument doc = ideas.getAs(currentPage);
                if (null == doc || doc.isDocumentInDatabase()) {
                    KeyboardUtils.hideKeyboard(getContentView());
                } else {
                    IdeaFragment fragment = fragmentAt(currentPage);
                    if (null != fragment) {
                        fragment.resetTimer();
                    }
                }
            }
        }, KeyboardUtils.animationDuration);
    }


    /**
     * Stops playback callbacks while paused; onResume registers the listener again.
     */
    @Override
    public void onPause() {
        super.onPause();

        MainApplication mainApplication = getMainApplication();
        if (null != mainApplication) {
            mainApplication.getMediaManager().removeListener(playbackListener);
        }
    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    @Override
    public String getWatchDogPrefix() {
        return "IdeasActivity";
    }

    /**
     * Saves the current idea's id rather than the page index, so restore finds it even if order
     * changes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("child_analytics_context", childAnalyticsContext);
        outState.putString("start_doc", ideas.get(pager.getCurrentItem()).getDocumentId());
        outState.putParcelable("save_view_detail", viewDetail);
    }

    /**
     * Restores analytics state and moves the pager to the saved idea, falling back to page 0 when
     * it is not in the current list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            childAnalyticsContext = savedInstanceState.getParcelable("child_analytics_context");

            startDocumentId = savedInstanceState.getString("start_doc");
            viewDetail = savedInstanceState.getParcelable("save_view_detail");

            pager.setCurrentItem(findStartIndex());
        }

    }


    /**
     * Rebinds the pager when the model's lists change; an empty ideas or vitals list leaves the
     * screen 50 ms later on the main looper.
     */
    private void bindDocuments(BVDocuments allAnnotations, BVDocuments allVitals) {
        if (allAnnotations.size() == 0 || allVitals.size() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) return;

                    // nothing to show, leave the screen
                    onBackPressed();
                }
            }, 50);

            return;
        }

        // The two list comparisons are combined, and an Equal result skips the rebuild so an
        // unchanged emission keeps the current page.
        BVDocuments.CompareResult result = BVDocuments.CompareResult.add(this.ideas.compare(allAnnotations), this.vitals.compare(allVitals));
        if (result == BVDocuments.CompareResult.Equal) {
            return;
        }

        this.ideas = allAnnotations;
        this.vitals = allVitals;

        // A new adapter is built on each real change and fed the new list.
        pagerAdapter = new IdeasPagerAdapter(getSupportFragmentManager(), analyticsContent);
        pager.setAdapter(pagerAdapter);
        // ViewPager keeps up to 4 pages on each side alive, so fragmentAt can find neighbours
        // within that range.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(this);

        // The target page comes from the intent extra, which deleteIdea updates before pushing its
        // new list.
        startDocumentId = getIntent().getStringExtra("start_document");
        int page = findStartIndex();

        // restore text scale
        int progress = loadScale();
        // The saved scale is applied to the seek bar and to the adapter so newly built pages start
        // at that size.
        textSizeSeeker.setProgress(progress);
        pagerAdapter.setScale(toScale(progress));

        pagerAdapter.setIdeas(ideas.getAsArrayList());
        pager.setCurrentItem(page);
    }

    protected int getLayoutId() {
        return R.layout.activity_ideas;
    }

    /**
     * Builds one IdeaFragment per idea, passing the idea, page index, mode flags, scale and
     * analytics content as arguments.
     */
    class IdeasPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<Idea> ideaList;
        float scale;
        String analyticsContent;

        public IdeasPagerAdapter(FragmentManager fm, String analyticsContent) {
            super(fm);

            this.analyticsContent = analyticsContent;
        }

        @Override
        public int getCount() {
            // A null list, as set in onDestroy, reports zero pages.
            return ideaList == null ? 0 : ideaList.size();
        }

        @Override
        public Fragment getItem(int pageIndex) {
            Idea idea = ideaList.get(pageIndex);

            IdeaFragment fragment = new IdeaFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("page_index", pageIndex);
            bundle.putParcelable("idea", idea);
            bundle.putBoolean("READ_ONLY", readOnly);
            bundle.putBoolean("shared", shared);
            bundle.putFloat("scale", scale);
            bundle.putString("analytics_content", analyticsContent);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // The id hash fills the high 32 bits and the position the low bits, e.g. hash 5 at
            // position 2 gives 5 * 4294967296 + 2 = 21474836482, so moving an idea to a new
            // position yields a new item id.
            return ((long) ideaList.get(position).getDocumentId().hashCode() << 32) | position;
        }

        public void setIdeas(List<Idea> ideas) {
            // The list is copied so later changes to the caller's list do not reach the adapter.
            this.ideaList = ideas != null ? new ArrayList<>(ideas) : null;
            notifyDataSetChanged();
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    /**
     * Registers the model with the application so the new activity can find it by id, and packs
     * the start document and flags; filterSaved removes the model when the screen is left by back.
     */
    public static Intent createIntent(Context context, BaseDocumentsViewModel model, String documentId, boolean showRememberToast, boolean readOnly, boolean fromDeepLinking, boolean alien,
                                      String analyticsContent) {
        MainApplication mainApplication = (MainApplication) context.getApplicationContext();
        mainApplication.getViewModelProvider().addModel(model);

        Intent intent = new Intent(context, IdeasActivity.class);
        intent.putExtra("model_id", model.getId());
        intent.putExtra("start_document", documentId);
        intent.putExtra("show_remember_toast", showRememberToast);
        intent.putExtra("alien", alien);
        intent.putExtra("READ_ONLY", readOnly);
        intent.putExtra("shared", fromDeepLinking);
        intent.putExtra("analytics_content", analyticsContent);
        return intent;
    }

}
