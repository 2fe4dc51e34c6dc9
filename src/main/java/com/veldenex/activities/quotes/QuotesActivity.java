/*
 * Shows a swipeable pager of quotes, one page fragment per quote, fed by a documents view model
 * that is looked up by an id carried in the launching intent. newIntent registers the model and
 * stores the screen flags as extras. onCreate reads them, wires the header and option views, and
 * loadModel observes the model's quotes and vitals together so that setData rebuilds the adapter
 * and jumps to the start quote. Each action on the current quote (save a copy, delete, privacy,
 * share, reminder, stats) reads the quote and its vital at the pager's current position. Actions
 * that need an account start a login whose result resumes them in onActivityResult. addFragment
 * and removeFragment keep a lock-guarded list of page fragments that findFragment searches by page
 * index to drive the shown and hidden callbacks.
 */
package com.veldenex.activities.quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import app.session.SessionManager;
import app.dialogs.BottomDialog;
import app.dialogs.CenteredDialog;
import app.dialogs.SharePrivacyDialog;
import app.util.KeyboardUtils;
import app.util.ShareUtils;
import app.util.ViewUtils;
import app.vital.model.BaseDocumentsViewModel;
import app.vital.model.VitalActivityViewModel;
import toast.Toaster;
import alarms.AlarmScheduler;
import app.config.AppConfig;
import app.ui2.BaseActivity;
import app.ui2.PageFragment;
import data.request.Request;
import data.request.RequestListener;
import data.request.RequestManager;
import app.models.CombinedLiveData;

import com.veldenex.MainApplication;
import com.veldenex.activities.alarm.AlarmActivity;
import com.veldenex.activities.document_stats.DocumentStatsActivity;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Alarm;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.Resource;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.views.ViewCustomViewPager;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Listens to its own pager's page changes, but only onPageSelected does any work.
 */
public class QuotesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ViewCustomViewPager quotesPager;

    View headerView;
    TextView floatingPageNumber;
    View dismissView;
    View threeDotsFrame;
    TextView titleView;
    TextView ownerView;
    View titleFrame;

    View optionsView;
    View editOptionsView;
    View shareView;
    View shareSecondaryView;

    CheckedTextView alarmCheck;

    View copyOptionsView;
    CheckedTextView copyCheck;

    View accessContainer;
    CheckedTextView accessCheck;

    View infoContainer;
    ProgressBar progressBar;

    ViewPropertyAnimator pageNumberAnimator;

    /**
     * documents holds the current quotes. vitals holds either one vital shared by every quote or
     * one per quote at the same index, which is how getVital reads it. setData replaces both.
     */
    BVDocuments documents;
    BVDocuments vitals;

    /**
     * Analytics context of the page last handled in onPageSelected. It stays null until a page
     * fragment has been found for the current position, and getAnalyticsContext5 returns it.
     */
    AnalyticsContext analyticsContext4;
    String analyticsContent;

    /**
     * Last selected pager position. It starts at -1 so that the first call to onPageSelected has
     * no previous page to hide.
     */
    int currentPosition = -1;

    QuotesPagerAdapter pagerAdapter;

    /**
     * Id of the quote to open on. It is read from the intent and replaced after a delete so that
     * the next setData lands on a neighbouring quote.
     */
    String startDocumentId;

    boolean alien;
    boolean shared;
    boolean readOnly;

    /**
     * Key under which newIntent registered the view model in the application's provider. getModel
     * looks the model up by it and releaseModel removes it.
     */
    String modelId;
    CombinedLiveData<BVDocuments> modelLiveData;
    /**
     * Guards fragments, because addFragment and removeFragment change the list while findFragment
     * iterates over it.
     */
    ReentrantLock fragmentsLock = new ReentrantLock();
    List<QuotePageFragment> fragments = new ArrayList<>();
    AnalyticsViewDetail analyticsViewDetail = new AnalyticsViewDetail();

    public QuotesActivity() {
        documents = new BVDocuments();
        vitals = new BVDocuments();
    }

    /**
     * Opens the reminder editor for the current quote. It passes the scheduler's existing alarm
     * or, when there is none, a new alarm on the user's path that points at the quote's document
     * id.
     */
    private void openAlarm() {
        if (documents.isEmpty()) return;
        SessionManager man = getMainApplication().getSessionManager();
        AlarmScheduler ta = man.getSessionTask();
        Quote quote = (Quote) documents.getAs(quotesPager.getCurrentItem());
        Alarm alarm = ta.getAlarm(quote);
        startActivity(AlarmActivity.createIntent(this, (alarm == null) ? new Alarm(man.getUserPath(), new Resource(ResourceType.Quote, quote.getDocumentId())) : alarm, quote.getVital()));
    }

    /**
     * Copies the current quote into the user's own documents and submits the write. It then marks
     * the source as copied, refreshes the labels and shows a toast whose action opens the copy on
     * the main screen.
     */
    private void saveCopy() {

        if (!isAlive()) return;
        int currentItem = quotesPager.getCurrentItem();
        Vital vit = getVital(currentItem);
        SessionManager manager = getMainApplication().getSessionManager();
        BVDocument quote = documents.get(currentItem);
        final BVDocuments saveAsPrivateList = DB.copy(quote, vit, manager);
        // An empty copy list means there is nothing to save. A copy of more than one document goes
        // through the login check, which can stop here and later resume with action 0 in
        // onActivityResult.
        if (saveAsPrivateList.isEmpty()) return;
        if (saveAsPrivateList.size() > 1) {
            if (requireLoginForSave()) return;
        }
        // The save_shared click is logged only for read-only pages that were not opened as shared.
        if (readOnly && !shared) {
            Analytics.getInstance().logClick(
                    Analytics.ClickId.save_shared,
                    getAnalyticsContext5());
        }
        RequestManager.getInstance().submit(saveAsPrivateList.getWriteJob(getWatchDogName(), this));
        // The copy is pulled out of the list before the toast because the toast action builds its
        // deep-link path from the copy's vital and document id.
        final Quote copiedQuote = (Quote) DB.getCopyDocument(saveAsPrivateList);
        manager.copyDocument(quote);
        // Refreshes the save, owner, progress and access labels for the current page.
        updateCopyState();

        // The toast sits 100 dp above the top of the options bar inside the content view.
        Toaster.show(this, optionsView.getTop() - ViewUtils.dpToPx(this, 100.0F), (ViewGroup) getContentView(), R.string.saved_to_my_books, new Toaster.ToastAction() {
            @Override
            public void onAction() {
                if (!isAlive()) return;
                String path = DeepLinkRouter.quotePath(copiedQuote.getVital(), copiedQuote.getDocumentId());
                startActivity(MainActivity.createIntent(QuotesActivity.this, path, Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
        });
        showProgress();
    }

    /**
     * Asks for confirmation before deleting the current quote. On yes it submits the delete job.
     * If other quotes remain, the model gets the list without this quote; if it was the only one,
     * the screen closes.
     */
    private void deleteQuote() {
        if (!isAlive()) return;
        // The quote to delete is captured when the dialog opens.
        final Quote quote = pagerAdapter.getQuote(quotesPager.getCurrentItem());
        String title = getString(R.string.delete_quote);
        String question = getString(R.string.delete_quote_question);
        CenteredDialog.CenteredOption[] op =
                new CenteredDialog.CenteredOption[]{
                        new CenteredDialog.CenteredOption(
                                Analytics.ClickId.yes,
                                R.string.yes_delete,
                                R.style.button_text_normal,
                                R.drawable.button_salmon,
                                R.drawable.centered_delete),
                        new CenteredDialog.CenteredOption(
                                Analytics.ClickId.no,
                                R.string.do_not_delete,
                                R.style.link_blue,
                                0,
                                0)
                };
        new CenteredDialog(
                Analytics.Name.delete,
                getAnalyticsContext5(), this,
                getContentView(),
                title,
                question,
                op,
                new CenteredDialog.OnCenteredOptionListener() {
                    @Override
                    public void onOptionSelected(
                            CenteredDialog dialog,
                            CenteredDialog.CenteredOption option) {
                        if (!isAlive()) return;
                        // Only the option whose text is yes_delete deletes. The other option, or a
                        // null one, does nothing.
                        if (option != null && option.getTextRes() == R.string.yes_delete) {
                            if (!isAlive()) return;
                            boolean lastQuote = 1 == pagerAdapter.getCount();
                            int currentItem = quotesPager.getCurrentItem();
                            RequestManager.getInstance().submit(quote.getDeleteJob(getWatchDogName(), QuotesActivity.this));
                            if (!lastQuote) {
                                BVDocuments remaining = new BVDocuments(documents);
                                remaining.remove(currentItem);
                                // Keeps the same position, or moves to the new last one when the
                                // last position was deleted. With 3 quotes and position 2 deleted,
                                // remaining has 2 entries and index becomes 1.
                                int index = (currentItem > remaining.size() - 1) ? remaining.size() - 1 : currentItem;
                                startDocumentId = remaining.get(index).getDocumentId();
                                // The new start id is also written into the intent, which onCreate
                                // reads again if the activity is recreated.
                                getIntent().putExtra("start_document", startDocumentId);
                                // Hands the shortened list to the model. Its annotations live data
                                // is one of the two sources that loadModel observes.
                                getModel().setAnnotations(remaining);
                            } else {
                                onBackPressed();
                            }
                        }
                    }
                })

                .show();
    }

    /**
     * Returns null when nothing is registered under modelId; loadModel reacts to that by
     * finishing.
     */
    private BaseDocumentsViewModel getModel() {
        return (BaseDocumentsViewModel) getStore(modelId);
    }

    /**
     * Linear search for startDocumentId. When no quote has that id, it falls back to 0 and the
     * pager opens on the first quote.
     */
    private int findStartIndex() {
        int index = 0;
        for (int i = 0; i < documents.size(); i++) {
            if (TextUtils.equals(((Quote) documents.getAs(i)).getDocumentId(), startDocumentId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private Vital getVital(int position) {
        if (documents.isEmpty()) return null;
        // A single vital serves every quote. Otherwise vitals is indexed like documents. The
        // result is null when there are no quotes.
        return (1 == vitals.size()) ? (Vital) vitals.getAs(0) : (Vital) vitals.getAs(position);
    }

    /**
     * Returns true when the save must stop: when there are no settings, or after a login has been
     * started. Returns false, and the save goes ahead, when needsLoginToSaveDocumentWithLimit is false.
     */
    private boolean requireLoginForSave() {
        AppConfig settings = getUserSettings();
        if (settings == null) return true;
        if (!settings.needsLoginToSaveDocumentWithLimit(getMainApplication())) {
            return false;
        }
        startLogin(R.string.save_book_note, R.string.to_save_more_need_account,
                R.string.login_or_signup_with_email_button_title, LoginActivity.LoginMode.LoginOrRegister,
                new LoginActivity.LoginParams(0, 0, 0),
                getAnalyticsContext5(), Analytics.RequestLoginType.share);
        return true;
    }

    private void loadModel() {
        BaseDocumentsViewModel model = getModel();
        // With no model under modelId, the activity finishes after 50 ms on the main looper,
        // checking isAlive first.
        if (model == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) return;
                    finish();
                }
            }, 50);
            return;
        }

        // Combines the annotations and documents live data so that one observer receives both. The
        // array order fixes the roles: index 0 holds the quotes and index 1 their vitals.
        modelLiveData = new CombinedLiveData<>(getWatchDogName(),
                new MutableLiveData[]{model.getAnnotationsLiveDataPublic(),
                        model.getDocumentsLiveDataPublic()});
        modelLiveData.observe(
                this,
                new Observer<MutableLiveData<BVDocuments>[]>() {
                    @Override
                    public void onChanged(
                            MutableLiveData<BVDocuments>[] liveDatas) {
                        BVDocuments value = liveDatas[0].getValue();
                        BVDocuments vitals = liveDatas[1].getValue();
                        setData(value, vitals);
                    }
                });
    }

    /**
     * Same contract as requireLoginForSave: true stops the caller. The action code travels in
     * LoginParams and comes back in onActivityResult, where 1 resumes showVisibilityDialog and 2
     * resumes toggleShare.
     */
    private boolean requireLoginForShare(int action) {
        AppConfig settings = getUserSettings();
        if (settings == null) return true;
        if (!settings.needsLoginToShareBook(getMainApplication())) {
            return false;
        }
        startLogin(R.string.share_book,
                R.string.login_for_share,
                R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister,
                new LoginActivity.LoginParams(action, 0, 0),
                getAnalyticsContext5(),
                Analytics.RequestLoginType.share);
        return true;
    }

    private boolean isUnsaved() {
        // Only read-only pages can be unsaved. A page counts as unsaved when the session's
        // document filter does not contain the current quote.
        if (!readOnly) return false;
        boolean unsaved = false;
        if (!documents.isEmpty()) {
            Quote doc = (Quote) documents
                    .getAs(quotesPager.getCurrentItem());
            unsaved = !getMainApplication().getSessionManager().getDocumentFilter().containsDocument(doc);
        }
        return unsaved;
    }

    private void releaseModel() {
        // Removes the model from the application-wide provider. After this, getModel returns
        // whatever is registered under the id, which may be nothing.
        getMainApplication().getViewModelProvider().remove(modelId);
    }

    /**
     * Only the counts are compared. openVital refuses to open unless there is one vital per quote.
     */
    private boolean allVitalsPresent() {
        return (vitals.size() == documents.size());
    }

    /**
     * Opens the vital of the current quote, with the transition bundle from VitalActivity. It does
     * nothing when the vitals don't match the quotes one to one.
     */
    private void openVital() {
        if (!isAlive()) return;
        if (!allVitalsPresent()) {
            return;
        }
        Vital vital = getVital(quotesPager.getCurrentItem());
        if (vital == null) {
            return;
        }
        startActivity(VitalActivity.createIntent(
                this,
                new VitalActivityViewModel(vital, true),
                true, true, false, false,
                new VitalActivity.SelectInfo("page_quotes", null)),
                VitalActivity.makeTransitionBundle(this));
    }

    /**
     * Builds the bottom sheet with stats, privacy, reminder and delete. The icons reflect the
     * current quote's public flag and whether its alarm is active.
     */
    private void showOptions() {
        if (!isAlive()) return;
        if (documents.isEmpty()) return;
        BVSharableDocument doc = (Quote) documents.getAs(quotesPager.getCurrentItem());
        AlarmScheduler ta = getMainApplication().getSessionManager().getSessionTask();
        // A missing scheduler counts as no active alarm.
        boolean alarmActive = (ta != null && ta.isAlarmActive(doc));
        // The privacy icon uses only the quote's flag, while the access label and
        // showVisibilityDialog require both the quote and its vital to be public.
        boolean shared = doc.getIsPublic();

        ArrayList<BottomDialog.BottomOption> options = new ArrayList<>();

        options.add(
                new BottomDialog.BottomOption(
                        Analytics.ClickId.stats, R.drawable.bottom_stats, R.string.saved_by));

        options.add(
                new BottomDialog.BottomOption(Analytics.ClickId.privacy,
                        shared ? R.drawable.bottom_privacy_public : R.drawable.bottom_privacy_private,
                        R.string.set_privacy));

        options.add(
                new BottomDialog.BottomOption(
                        Analytics.ClickId.alarm, alarmActive ? R.drawable.bottom_alarm_enabled : R.drawable.bottom_alarm_disabled, R.string.reminder));

        options.add(
                new BottomDialog.BottomOption(Analytics.ClickId.delete, R.drawable.bottom_delete, R.string.delete).withColor(R.color.red));

        new BottomDialog(
                Analytics.Name.hgh_options.name(),
                getAnalyticsContext5(), this, options,
                new BottomDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(BottomDialog.BottomOption option) {
                        if (!isAlive()) return;
                        if (option != null) {
                            // The choice is dispatched by label resource, so each label has to
                            // stay unique among the options.
                            switch (option.getLabelRes()) {
                                case R.string.delete:
                                    deleteQuote();
                                    break;
                                case R.string.reminder:
                                    openAlarm();
                                    break;
                                case R.string.saved_by:
                                    openStats();
                                    break;
                                case R.string.set_privacy:
                                    showVisibilityDialog();
                                    break;
                            }

                        }
                    }
                })
                .show();
    }

    /**
     * Shows the public/private dialog for the current quote after the share login check. The
     * dialog starts checked only when both the quote and its vital are public.
     */
    private void showVisibilityDialog() {
        if (!isAlive()) return;
        if (documents.isEmpty()) return;
        if (requireLoginForShare(1)) return;
        final int index = quotesPager.getCurrentItem();
        BVSharableDocument doc = (BVSharableDocument) documents.getAs(index);
        BVSharableDocument vital = getVital(index);
        boolean shared = doc.getIsPublic() & vital.getIsPublic();
        new SharePrivacyDialog(this, getAnalyticsContext(),
                getContentView(),
                R.string.note_visibility,
                R.string.public_note_desc,
                R.string.private_note_desc, shared,
                true,
                new SharePrivacyDialog.ShareChangeListener() {
                    @Override
                    public void onShareChanged(boolean newValue) {
                        // index was captured when the dialog opened, so the change applies to that
                        // quote.
                        setPublic(index, newValue);
                    }
                })
                .show();
    }

    /**
     * true hides the header and the options bar. The pager's click handler passes
     * !isOptionsHidden(), so each tap toggles them. The page number is repositioned afterwards.
     */
    private void setOptionsVisible(boolean hide) {
        headerView.setVisibility(hide ? View.GONE : View.VISIBLE);
        optionsView.setVisibility(hide ? View.GONE : View.VISIBLE);
        showPageNumber(quotesPager.getCurrentItem(), documents.size());
    }

    /**
     * Builds the launch intent. Only scalar flags and ids go into extras.
     */
    public static Intent newIntent(
            Context ctx,
            BaseDocumentsViewModel model,
            String startDocId,
            boolean readOnly,
            boolean shared,
            boolean alien,
            String analyticsContent
    ) {
        MainApplication app = (MainApplication) ctx.getApplicationContext();
        // The model itself is not placed in the intent. It is registered in the application's
        // provider and only its id travels, so onCreate depends on that registration still being
        // there.
        app.getViewModelProvider().addModel(model);
        Intent intent = new Intent(ctx, QuotesActivity.class);

        intent.putExtra("model_id", model.getModelId());
        intent.putExtra("start_document", startDocId);
        intent.putExtra("alien", alien);
        intent.putExtra("READ_ONLY", readOnly);
        intent.putExtra("shared", shared);
        intent.putExtra("analytics_content", analyticsContent);
        return intent;
    }

    /**
     * Applies a new pair of quote and vital lists from the model. It rebuilds the pager adapter
     * and selects the start quote.
     */
    private void setData(BVDocuments annotations, BVDocuments vitals) {
        // If either list is empty, the screen closes through onBackPressed after 50 ms, which also
        // releases the model.
        if (annotations.size() == 0 || vitals.size() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) return;
                    onBackPressed();
                }
            }, 50);
            return;
        }
        // Returns early when both comparisons come back Equal. An unchanged emission therefore
        // doesn't rebuild the adapter or reset the current page.
        if (BVDocuments.CompareResult.add(
                documents.compare(annotations),
                this.vitals.compare(vitals)) == BVDocuments.CompareResult.Equal) return;
        this.documents = annotations;
        this.vitals = vitals;
        final int splittedIndex = findStartIndex();
        // A one-shot layout listener: once the label has been measured, its width is known and the
        // page number can be centred correctly. The listener removes itself so it runs once.
        floatingPageNumber.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                floatingPageNumber.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Uses the progress bar's max, which updateProgress sets to the quote count below,
                // before the layout pass runs.
                showPageNumber(quotesPager.getCurrentItem(), progressBar.getMax());
            }
        });
        // A fresh adapter is built on every real change, taking the read-only, shared and
        // analytics flags from the intent.
        this.pagerAdapter = new QuotesPagerAdapter(getSupportFragmentManager(), readOnly, shared, analyticsContent);
        this.pagerAdapter.setQuotes(this.documents.getAsArrayList());

        this.quotesPager.setAdapter(pagerAdapter);
        this.quotesPager.setCurrentItem(splittedIndex);
        // Runs selection handling for the start page directly instead of relying on a listener
        // callback from setCurrentItem.
        onPageSelected(this.quotesPager.getCurrentItem());
        updateProgress(splittedIndex);
    }

    /**
     * Shares the current quote through ShareUtils after the share login check, showing progress
     * between the start and finish callbacks.
     */
    private void toggleShare() {
        if (!isAlive()) return;
        if (documents.isEmpty()) return;
        if (requireLoginForShare(2)) return;
        int item = quotesPager.getCurrentItem();
        BVSharableDocument doc = (BVSharableDocument) documents.getAs(item);
        BVSharableDocument vital = getVital(item);
        boolean shared = doc.getIsPublic() & vital.getIsPublic();
        // An editable private quote is made public before sharing. A read-only one is shared as it
        // is.
        if (!shared && !readOnly) {
            setPublic(item, true);
        }


        // The doc passed here is the same instance setPublic may have just flagged as public.
        ShareUtils.shareDocument(this, this,
                getAnalyticsContext5(), doc, 3, new ShareUtils.ShareResultListener() {
                    @Override
                    public void onFinished(boolean privacyChanged) {
                        if (!isAlive()) return;
                        showProgress(false);
                    }

                    @Override
                    public void onStarted() {
                        if (!isAlive()) return;
                        showProgress(true);
                    }
                });
    }

    /**
     * Opens the stats screen for the current quote, titled with the quote's content, using the
     * stats screen's opening animation.
     */
    private void openStats() {
        if (!isAlive()) return;
        if (documents.isEmpty()) return;
        Quote doc = (Quote) documents.getAs(quotesPager.getCurrentItem());
        Intent intent = DocumentStatsActivity.newIntent(this, doc, false, DB.getContentAsTitle(this, doc));
        startActivity(intent, DocumentStatsActivity.openAnimationBundle(this));
    }

    /**
     * Sets the public flag of the quote at item, publishing its vital first when needed, then
     * writes every changed document in one job. It needs a signed-in user.
     */
    private void setPublic(
            final int item,
            final boolean publish
    ) {
        if (!isAlive()) return;
        if (documents.isEmpty()) return;
        SessionManager man = getMainApplication().getSessionManager();
        User user = man.getUser();
        if (user == null) return;


        BVSharableDocument quote = (Quote) documents.getAs(item);
        Vital vital = getVital(item);
        BVDocuments livesToWrite = new BVDocuments();
        // Publishing a quote whose vital is private makes the vital public too and sets wasPublic.
        // Unpublishing leaves the vital as it is.
        if (publish && !vital.getIsPublic()) {
            vital.setIsPublic(true);
            vital.setWasPublic(true);
            vital.updateUserCacheFrom(user);
            livesToWrite.add(vital);
            // The model receives a duplicate of the vital, not the instance being written.
            Vital new_vital = DB.duplicate(vital);
            getModel().setVital(new_vital);
            Analytics.getInstance().logShareVital(vital, getAnalyticsContext5(), false);
        }
        // The quote is written only when its flag actually changes. In that case the model is
        // refreshed with a copy of the list, and a file upload is submitted if the data store
        // returns a request.
        if (quote.getIsPublic() != publish) {
            quote.setIsPublic(publish);
            quote.updateUserCacheFrom(user);
            quote.updateBookCacheFrom(vital);
            livesToWrite.add(quote);

            BVDocuments quotes = new BVDocuments(documents);
            getModel().setAnnotations(quotes);

            Request<BVDocument> request = getMainApplication().getDataStore().createFileUpload(this, quote);
            if (request != null) RequestManager.getInstance().submit(request);
        }
        // The vital and the quote go out in one write job, and privacy-change listeners are
        // notified only when it succeeds. The access label updates at once, without waiting for
        // the write.
        if (!livesToWrite.isEmpty()) {

            RequestManager.getInstance().submit(livesToWrite.getWriteJob(
                    getWatchDogName(), this)
                    .addListener(new RequestListener<BVDocuments>() {
                        @Override
                        public void onSuccess(BVDocuments results) {
                            ShareUtils.notifyPrivacyChanged(vital);
                        }
                    }));
            updateAccessLabel();
        }
    }

    /**
     * Slides the floating number along the screen width in proportion to position over count and
     * clamps it to the screen. When the number changes, it shows the label and fades it out.
     */
    private void showPageNumber(int position, int count) {
        try {
            float maxPos = ViewUtils.getScreenWidth(this) - ViewUtils.dpToPx(this, 5.0F);
            // Centres the label over its share of the width. For example, with maxPos 1070,
            // position 4, count 10 and a label 80 px wide, x = 0.5 × 1070 − 40 = 495. The first
            // and last pages are then clamped into view.
            float x = ((float) (position + 1) / (float) count) * maxPos - floatingPageNumber.getMeasuredWidth() * 0.5F;
            if (x < 0F) {
                x = 0F;
            }
            if (x > maxPos - floatingPageNumber.getMeasuredWidth()) {
                x = maxPos - floatingPageNumber.getMeasuredWidth();
            }

            floatingPageNumber.setX(x);
            String number = Integer.toString(position + 1);
            // When the number is unchanged, only the position is updated, so a re-layout doesn't
            // restart the fade.
            if (TextUtils.equals(number, floatingPageNumber.getText().toString())) return;

            floatingPageNumber.setText(number);
            // Any running fade is cancelled so that the new number starts at full opacity. It
            // fades over 300 ms after a 1 second delay.
            if (pageNumberAnimator != null) pageNumberAnimator.cancel();
            floatingPageNumber.setAlpha(1F);
            pageNumberAnimator = floatingPageNumber.animate()
                    .alphaBy(-1F)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .setStartDelay(1000);
            pageNumberAnimator.start();
        } catch (Throwable e) {

        }
    }

    /**
     * Shows the current page as public only when both the quote and its vital are public.
     */
    private void updateAccessLabel() {
        if (documents.isEmpty()) return;
        int position = quotesPager.getCurrentItem();
        BVSharableDocument quote = (Quote) documents.getAs(position);
        BVSharableDocument vital = getVital(position);
        boolean shared = quote.getIsPublic() & vital.getIsPublic();
        accessCheck.setChecked(shared);
        accessCheck.setText(shared ? R.string.access_public : R.string.access_private);
    }

    private void updateCopyState() {
        // On read-only pages, the copy check is checked while the quote is unsaved, which is what
        // lets a tap on it call saveCopy. The owner label is refreshed too.
        if (readOnly) {
            boolean unsaved = isUnsaved();
            copyCheck.setChecked(unsaved);
            copyCheck.setText(unsaved ? R.string.save : R.string.saved);
            updateOwnerLabel();
        } else {
            SessionManager man = getMainApplication().getSessionManager();
            // In edit mode, the alarm check shows whether the scheduler has an active alarm for
            // the current quote.
            boolean copied = man.getSessionTask().isAlarmActive(
                    documents.get(quotesPager.getCurrentItem()));
            alarmCheck.setChecked(copied);
        }
        updateProgress(quotesPager.getCurrentItem());
        updateAccessLabel();
    }

    /**
     * Progress counts from 1, so position 0 of 5 quotes shows 1 of 5. The page number uses the
     * same max.
     */
    private void updateProgress(int position) {
        progressBar.setMax(documents.size());
        progressBar.setProgress(position + 1);
        showPageNumber(position, progressBar.getMax());
    }

    /**
     * Shows the owner's display name and, when the quote has a vital, the book title.
     */
    private void updateOwnerLabel() {
        if (documents.isEmpty()) return;
        int item = quotesPager.getCurrentItem();
        BVSharableDocument quote = (Quote) documents.getAs(item);
        Vital vit = getVital(item);
        ownerView.setText(getString(R.string.user_name_shared, quote.getUserDisplayName(this)));
        if (vit != null) titleView.setText(vit.getBookTitle());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Calls onPageHidden on the previously selected page's fragment and records the new position.
     * It then shows the new page, takes its analytics context and refreshes the labels.
     */
    @Override
    public void onPageSelected(int position) {
        if (position != currentPosition) {
            if (currentPosition != -1) {
                PageFragment fragment = findFragment(currentPosition);
                if (fragment != null) {
                    fragment.onPageHidden();
                }
            }
            currentPosition = position;
        }
        QuotePageFragment fragment = findFragment(position);
        // Nothing more happens until the page's fragment has registered; addFragment runs this
        // method again when it does.
        if (fragment != null && !documents.isEmpty()) {
            analyticsContext4 = fragment.getAnalyticsContext();
            fragment.onPageShown();
            updateCopyState();
        }
    }

    /**
     * Runs again the action that was waiting for a login, but only when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // Resume the action that required a login
            case 796: {
                // The first code is the action that was put into LoginParams: 0 by
                // requireLoginForSave, 1 by showVisibilityDialog and 2 by toggleShare.
                int action = parseLoginRequest(data).getFirstCode();
                switch (action) {
                    case 0:
                        saveCopy();
                        break;
                    case 1: {
                        showVisibilityDialog();
                    }
                    break;
                    case 2: {
                        toggleShare();
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Reads the header's visibility, which setOptionsVisible keeps in step with the options bar.
     */
    boolean isOptionsHidden() {
        return headerView.getVisibility() != View.VISIBLE;
    }

    @Override
    public String getAnalyticsScreenName() {
        // The analytics content from the intent, when it is not empty, replaces the default screen
        // name.
        return TextUtils.isEmpty(analyticsContent) ? super.getAnalyticsScreenName() : analyticsContent;
    }

    /**
     * Returns the context set in onPageSelected, which is null until the first page has been
     * shown.
     */
    public AnalyticsContext getAnalyticsContext5() {
        return analyticsContext4;
    }

    @Override
    public String getAnalyticsTag() {
        // Tags analytics with the vital id of the current quote, or null when there are no quotes.
        if(documents.size()==0){
            return null;
        }
        else{
            return ((Quote)documents.getAs(quotesPager.getCurrentItem())).getVital();
        }
    }

    /**
     * Registers a page fragment. If it belongs to the current page, the selection is handled
     * again, because the page may have been selected before the fragment existed.
     */
    public void addFragment(QuotePageFragment fragment) {
        try {
            fragmentsLock.lock();
            fragments.add(fragment);
        } finally {
            fragmentsLock.unlock();
        }
        // This check runs after the lock is released, because onPageSelected takes the lock itself
        // through findFragment.
        if (quotesPager.getCurrentItem() == fragment.getPageIndex()) {
            onPageSelected(quotesPager.getCurrentItem());
        }
    }

    public AnalyticsViewDetail getAnalyticsDetail() {
        return analyticsViewDetail;
    }

    /**
     * Returns the first registered fragment whose page index matches, or null when none does.
     */
    public QuotePageFragment findFragment(int position) {
        try {
            fragmentsLock.lock();
            for (QuotePageFragment fragment : fragments) {
                if (fragment.getPageIndex() == position) return fragment;
            }
        } finally {
            fragmentsLock.unlock();
        }
        return null;
    }

    @Override
    protected void initViews() {
        // Inflates the layout from getLayoutId without a parent and keeps it as contentView.
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    protected int getLayoutId() {
        return R.layout.activity_quotes;
    }

    /**
     * Unregisters a page fragment under the same lock as addFragment.
     */
    public void removeFragment(QuotePageFragment fragment) {
        try {
            fragmentsLock.lock();
            fragments.remove(fragment);
        } finally {
            fragmentsLock.unlock();
        }

    }

    @Override
    public void finish() {
        // Only the first finish call reports: the current page gets onPageHidden and the
        // view-detail analytics are reported once.
        if (!isFinishing()) {
            PageFragment currentFragment = findFragment(quotesPager.getCurrentItem());
            if (currentFragment != null) {
                currentFragment.onPageHidden();
                analyticsViewDetail.report(getAnalyticsContext());
            }
        }
        super.finish();
    }

    /**
     * Binds the views and reads the flags from the intent. It then wires the click handlers, sets
     * what the mode shows and finally starts observing the model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quotesPager = (ViewCustomViewPager) findViewById(R.id.quotes);
        headerView = findViewById(R.id.header);
        titleFrame = findViewById(R.id.title_frame);
        titleView = (TextView) findViewById(R.id.title);
        ownerView = (TextView) findViewById(R.id.owner);
        threeDotsFrame = findViewById(R.id.three_dots_frame);
        dismissView = findViewById(R.id.dismiss);
        optionsView = findViewById(R.id.options);
        editOptionsView = findViewById(R.id.edit_options);
        shareView = findViewById(R.id.share);
        shareSecondaryView = findViewById(R.id.share_2);
        alarmCheck = (CheckedTextView) findViewById(R.id.alarm);
        copyOptionsView = findViewById(R.id.copy_options);
        copyCheck = (CheckedTextView) findViewById(R.id.copy);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        floatingPageNumber = (TextView) findViewById(R.id.floating_page_number);
        infoContainer = findViewById(R.id.info_container);
        accessCheck = (CheckedTextView) findViewById(R.id.access);
        accessContainer = findViewById(R.id.access_container);
        startDocumentId = getIntent().getStringExtra("start_document");
        // Missing extras default to read-only and alien, and to not shared.
        readOnly = getIntent().getBooleanExtra("READ_ONLY", true);
        shared = getIntent().getBooleanExtra("shared", false);
        alien = getIntent().getBooleanExtra("alien", true);
        analyticsContent =  getIntent().getStringExtra("analytics_content");
        modelId = getIntent().getStringExtra("model_id");
        // Whether a user is signed in is sampled once, here. It decides whether the copy option is
        // offered on read-only pages.
        boolean connectedAtStart = getMainApplication().getCurrentUser() != null;

        dismissView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) return;
                onBackPressed();
            }
        });
        shareView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(
                        Analytics.ClickId.inner_share,
                        getAnalyticsContext5());
                toggleShare();
            }
        });
        shareSecondaryView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                toggleShare();
            }
        });
        alarmCheck.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openAlarm();
            }
        });
        copyCheck.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The copy check is checked only while the quote is unsaved, so tapping a saved
                // quote does nothing.
                if (copyCheck.isChecked()) saveCopy();
            }
        });
        titleFrame.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openVital();
            }
        });
        // A tap on the pager toggles the header and the options bar.
        quotesPager.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!isAlive()) return;
                setOptionsVisible(!isOptionsHidden());
            }
        });
        accessContainer.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showVisibilityDialog();
            }
        });
        quotesPager.setOnPageChangeListener(this);
        threeDotsFrame.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showOptions();
            }
        });

        // Read-only pages hide the info, edit and overflow controls. They show the copy option
        // only to a signed-in user, and make the copy check invisible when the page is not alien.
        infoContainer.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        editOptionsView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        threeDotsFrame.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        copyOptionsView.setVisibility(readOnly && connectedAtStart ? View.VISIBLE : View.GONE);
        if (readOnly && !alien) copyCheck.setVisibility(View.INVISIBLE);
        // The title frame, which opens the vital, is shown only on read-only pages that are not
        // shared.
        titleFrame.setVisibility(!readOnly || shared ? View.GONE : View.VISIBLE);

        // Runs last because setData, reached through the observer, uses the views and flags set
        // above.
        loadModel();
    }

    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The model is released only when finishing, so a configuration change keeps it registered
        // for the recreated activity.
        if (isFinishing()) releaseModel();
        quotesPager = null;
        if (pagerAdapter != null) {
            // Clears the adapter's quotes and notifies the pager before the references are
            // dropped.
            pagerAdapter.setQuotes(null);
        }
        copyOptionsView = null;
        copyCheck = null;
        pagerAdapter = null;
        dismissView = null;
        shareView = null;
        startDocumentId = null;
        documents = null;
    }

    @Override
    public void onBackPressed() {
        // Releases the model before leaving. The empty-data path in setData and the
        // delete-last-quote path also close through here.
        releaseModel();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard 100 ms after resuming, once the content view is back on screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(getContentView());
            }
        }, 100);
    }

    @Override
    public String getScreenId() {
        return "quotes";
    }

    @Override
    public String getWatchDogPrefix() {
        return "QuotesActivity";
    }

    /**
     * Builds one QuotePageFragment per quote, passing the page index that findFragment and
     * addFragment match on.
     */
    static class QuotesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        ArrayList<Quote> quotes;
        boolean shared;
        boolean readOnly;
        String analyticsContent;

        public QuotesPagerAdapter(FragmentManager fm, boolean readOnly, boolean shared,
                                  String analyticsContent) {
            super(fm);
            this.readOnly = readOnly;
            this.shared = shared;
            this.analyticsContent = analyticsContent;
        }

        @Override
        public int getCount() {
            // No quotes yet, or cleared in onDestroy, means zero pages.
            if (quotes == null) return 0;
            return quotes.size();
        }

        @Override
        public Fragment getItem(int position) {
            return QuotePageFragment.newInstance(quotes.get(position), readOnly, shared,
                    position, analyticsContent);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its fragments by this id, so the id mixes the document
            // id's hash (high 32 bits) with the position (low 32 bits). For example, hash 5 at
            // position 3 gives 5 × 4294967296 + 3 = 21474836483, so a different quote at the same
            // position gets a new fragment.
            return ((long) quotes.get(position).getDocumentId().hashCode() << 32) | position;
        }

        public Quote getQuote(int position) {
            return quotes.get(position);
        }

        /**
         * Replaces the list and notifies the pager. null empties it.
         */
        public void setQuotes(ArrayList<Quote> quotes) {
            this.quotes = quotes;
            notifyDataSetChanged();
        }
    }
}
