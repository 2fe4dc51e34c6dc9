/*
 * Shows one vital's notes as tabbed pages and drives selecting, deleting, reordering, privacy and
 * sharing of those notes. createIntent registers a VitalActivityViewModel under an id, and the
 * activity looks it up again through that id. Observers on the model fill pageAdapters with one
 * DocumentList per document type. Once every type has reported, updatePages picks a page set and
 * setPages builds the pager and tabs from it. Page fragments added through registerFragment
 * receive the list for their type, and selection counts come back through the setSelected methods.
 * The mode field switches the header between its normal, select-and-delete and share layouts, and
 * two locks guard the lists and the fragment registry, taken adapters-first when nested.
 */
package com.veldenex.activities.vital;

import actionsmodel.ActionsDocumentModel;
import app.pages.ActionsPage;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.PageFragment;
import app.bitmapcache.SavedBitmap;
import app.config.AppConfig;
import app.dialogs.BottomDialog;
import app.dialogs.CenteredDialog;
import app.dialogs.RequestLoginDialog;
import app.dialogs.ShareOverviewDialog;
import app.dialogs.SharePrivacyDialog;
import app.documents.list.DocumentItem;
import app.documents.list.DocumentList;
import app.highlights2.VitalHighlightsModel;
import app.highlights.HighlightsFragment;
import ideas.model.IdeasDocumentModel;
import ideaspage.IdeasFragment;
import data.request.Request;
import data.request.RequestListener;
import data.request.RequestManager;
import quotesmodel.QuotesDocumentModel;
import quotespage.QuotesFragment;
import app.session.DocumentIndex;
import app.session.SessionManager;
import summary.SummaryFragment;
import app.tasks.ParallelTask;
import app.util.ShareUtils;
import app.util.ViewUtils;
import app.vital.model.VitalActivityViewModel;
import app.vital.model.VitalViewModel;
import ui.vital.BaseDocumentsFragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.veldenex.MainApplication;
import com.veldenex.activities.actions.ActionsActivity;
import com.veldenex.activities.books.book_profile.BookProfileActivity;
import com.veldenex.activities.document_stats.DocumentStatsActivity;
import com.veldenex.activities.highlight2idea.Highlight2IdeaActivity;
import com.veldenex.activities.highlights.HighlightsActivity;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.quotes.QuotesActivity;
import com.veldenex.activities.vital_create.ManualVitalActivity;
import com.veldenex.activities.vital_create.SelectVitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Book;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem;
import com.veldenex.views.ViewCustomViewPager;
import com.veldenex.views.font.AssetFontButton;
import com.google.android.material.tabs.TabLayout;
import com.underline.booktracker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class VitalActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    View multiSelectClose;
    View highlightsContainer;
    View ideasContainer;
    View quotesContainer;
    View actionsContainer;
    TextView highlightsCount;
    TextView ideasCount;
    TextView quotesCount;
    TextView actionsCount;
    /**
     * Selected counts per type, set only through the setSelected methods and reset by exitMode;
     * their sum drives the selection icon and button dimming.
     */
    int selectedHighlights;
    int selectedIdeas;
    int selectedQuotes;
    int selectedActions;
    View selectAllButton;
    ImageView statusIcon;
    View multiSelectMenu;
    View deleteButton;
    View privacyButton;
    AssetFontButton publishButton;
    View emptyState;
    TextView emptyText;
    /**
     * Reorders made in this session, pending until saveOrder writes them into the vital on pause;
     * null means no pending reorder, so the vital's saved order applies.
     */
    ArrayList<String> highlightsOrder;
    ArrayList<String> ideasOrder;
    ArrayList<String> quotesOrder;
    ArrayList<String> actionsOrder;
    /**
     * Id under which createIntent registered the view model; getModel and releaseModel both use
     * it.
     */
    String modeId;
    /**
     * When set, only pages whose type has documents are shown; otherwise a fixed page set is used.
     */
    boolean detectPages;
    /**
     * Read from the READ_ONLY extra, which defaults to true when absent; it hides the add and
     * share buttons and changes which item actions show.
     */
    boolean readOnly;
    /**
     * True when the vital belongs to someone other than the session user, or when no user is
     * signed in; readIntent works it out.
     */
    boolean isAlien;
    boolean isShared;
    Vital vital;
    /**
     * A locked vital opens only its first page; tapping other tabs, share or more shows the login
     * prompt instead.
     */
    boolean locked;
    boolean pageSummary;
    boolean lockedDialogShown;
    /**
     * Set when showLockedDialog opens and cleared when the user answers, so repeated taps do not
     * stack several prompts.
     */
    ViewCustomViewPager pager;
    /**
     * Captured when the summary page is shown; finish reports viewDetail against it if it is set.
     */
    AnalyticsContext summaryAnalyticsContext;
    TabLayout tabLayout;
    /**
     * Page and document to open first; setPages consumes the page key and the pager adapter
     * consumes the document id, each only once.
     */
    SelectInfo selectInfo;
    VitalPagerAdapter pagerAdapter;
    TextView accessText;
    TextView ownerText;
    View titleFrame;
    TextView titleText;
    View addButton;
    float addButtonY;
    TextView addText;
    View backButton;
    View moreFrame;
    View shareFrame;
    /**
     * One list per document type, indexed by DocumentType ordinal; an entry stays null until that
     * type's first delivery from the model, which is how allPagesLoaded tells loading apart from
     * an empty type.
     */
    DocumentList[] pageAdapters = new DocumentList[VitalViewModel.DocumentType.values().length];
    /**
     * Guards pageAdapters. Being reentrant, it lets getDocumentCount and updateCopiedState run
     * from inside onDocumentsChanged while it is already held.
     */
    ReentrantLock adaptersLock = new ReentrantLock();
    // Caption of the add button for each document type
    int[] addTitles = {R.string.add_highlight, R.string.add_idea, R.string.add_quote, R.string.add_action};
    /**
     * Header layout state: None for browsing, Options for select-and-delete, Share for picking
     * notes to publish.
     */
    ViewMode mode = ViewMode.None;
    SelectionState selectionState = SelectionState.None;
    /**
     * Index of the page last reported by onPageSelected, or -1 before any, so the first selection
     * has no previous page to hide.
     */
    int currentPage = -1;
    /**
     * Fragments currently attached to the pager, guarded by fragmentsLock; getFragment finds a
     * page's fragment by its page index here.
     */
    List<BaseDocumentsFragment> pageFragments = new ArrayList<>();
    ReentrantLock fragmentsLock = new ReentrantLock();
    AnalyticsViewDetail viewDetail = new AnalyticsViewDetail();

    /**
     * Lets every registered page react to a change in the vital itself, such as a new privacy flag
     * or a fresh vital from the model.
     */
    private void notifyVitalChanged() {
        fragmentsLock.lock();
        for (BaseDocumentsFragment fragment : pageFragments) {
            fragment.notifyDocumentsChanged();
        }
        fragmentsLock.unlock();
    }

    /**
     * Removes the model that createIntent registered from the application's provider; done when
     * leaving by back press and when the vital becomes null.
     */
    private void releaseModel() {
        getApp().getViewModelProvider().remove(modeId);
    }

    /**
     * Switches the header to share mode, where the multi-select menu shows only the publish
     * button. publishTitle is either the publish or the update string; the publish click listener
     * compares the caption against the publish string to choose ShareFlow.Share or EndFlow.
     * Share-begin is logged here only while the vital is still private.
     */
    private void enterShareMode(int publishTitle) {
        if (!vital.getIsPublic()) {
            Analytics.getInstance().logShareBegin(vital.getIsPublic(), getAnalyticsContext());
        }
        mode = ViewMode.Share;
        backButton.setVisibility(View.GONE);
        addButton.setVisibility(addButtonVisibility());
        moreFrame.setVisibility(View.GONE);
        shareFrame.setVisibility(shareFrameVisibility());
        multiSelectClose.setVisibility(View.VISIBLE);
        multiSelectMenu.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        privacyButton.setVisibility(View.GONE);
        publishButton.setVisibility(View.VISIBLE);
        setSelectionState(SelectionState.None);
        highlightsContainer.setVisibility(View.GONE);
        ideasContainer.setVisibility(View.GONE);
        quotesContainer.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        // Starts at the dimmed alpha; getPublishAlpha raises it once any selected count becomes
        // nonzero.
        publishButton.setAlpha(0.3F);
        publishButton.setText(publishTitle);
        adaptersLock.lock();
        // Pre-select the notes that are already public
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[type.ordinal()];
            if (list != null) {
                for (DocumentItem item : list) {
                    // The cast requires every document in every loaded list to be a
                    // BVSharableDocument.
                    item.setSelected(((BVSharableDocument) item.getDocument()).getIsPublic());
                }
            }
        }
        adaptersLock.unlock();
        fragmentsLock.lock();
        for (BaseDocumentsFragment fragment : pageFragments) {
            fragment.logMultiSelect(Analytics.MultiSelectSource.share);
        }
        fragmentsLock.unlock();
    }

    /**
     * Sum of the counters reported through the setSelected methods, not a scan of the lists.
     */
    private int getSelectedCount() {
        return selectedHighlights + selectedIdeas + selectedQuotes + selectedActions;
    }

    /**
     * Marks every item on every loaded page as selected, then asks each page to log the
     * multi-select. Types that have not loaded yet are skipped. This method leaves the selected
     * counters untouched.
     */
    private void selectAll() {
        adaptersLock.lock();
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[type.ordinal()];
            if (list != null) {
                if (type == VitalViewModel.DocumentType.Highlights && getMode() == ViewMode.Options) {
                    // Kindle highlights are left out of the selection
                    for (DocumentItem item : list) {
                        if (!((Highlight) item.getDocument()).getKindle()) {
                            item.setSelected(true);
                        }
                    }
                } else {
                    list.selectAll();
                }
            }
        }
        adaptersLock.unlock();
        fragmentsLock.lock();
        for (BaseDocumentsFragment fragment : pageFragments) {
            fragment.logMultiSelect(null);
        }
        fragmentsLock.unlock();
    }

    /**
     * Clears the selection on every loaded list and asks each page to log it; the select-all
     * button calls this when the state is already All.
     */
    private void clearAll() {
        adaptersLock.lock();
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[type.ordinal()];
            if (list != null) {
                list.deselectAll();
            }
        }
        adaptersLock.unlock();
        fragmentsLock.lock();
        for (BaseDocumentsFragment fragment : pageFragments) {
            fragment.logMultiSelect(null);
        }
        fragmentsLock.unlock();
    }

    /**
     * Chooses what the body shows; onDocumentsChanged calls it once every type has reported. A
     * shared, read-only vital with no notes is treated as withdrawn: the shared list is fetched
     * again, and 1.5 s later, if still active, a toast shows and the screen closes. That branch
     * does not return, so the layout below is still applied in the meantime.
     */
    private void updatePages() {
        if (readOnly && isShared && getDocumentCount() == 0) {
            SessionManager session = getApp().getSessionManager();
            session.getSharedVitals().fetchDocuments(session.getUser().getSharedVitals(), true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActive()) {
                        return;
                    }
                    Toast.makeText(VitalActivity.this, R.string.shared_book_no_longer_available, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }, 1500L);
        }
        // Example: with detectPages set and only ideas and actions present, getNonEmptyPages
        // yields {Ideas, Actions}. Without detectPages, pageSummary swaps Highlights for Summary
        // in the fixed four-page set.
        if (detectPages) {
            showPages(getNonEmptyPages());
        } else if (getDocumentCount() != 0) {
            Page[] pages = {Page.Highlights, Page.Ideas, Page.Quotes, Page.Actions};
            Page[] summaryPages = {Page.Summary, Page.Ideas, Page.Quotes, Page.Actions};
            showPages(pageSummary ? summaryPages : pages);
        } else {
            showEmptyState();
        }
    }

    /**
     * Observer target for one document type, ignored while vital is null. The first delivery
     * creates the type's DocumentList in the pending or saved order; later deliveries refill that
     * same instance, so pages already holding it keep a valid reference. Every registered page of
     * that type then gets the list again.
     */
    private void onDocumentsChanged(VitalViewModel.DocumentType type, BVDocuments documents) {
        if (vital == null) {
            return;
        }
        try {
            adaptersLock.lock();
            int ordinal = type.ordinal();
            DocumentList list = pageAdapters[ordinal];
            if (list == null) {
                pageAdapters[ordinal] = new DocumentList(documents, getOrder(type));
            } else {
                list.replaceDocumentsOrdered(documents, getOrder(type));
            }
            // Refreshes item action visibility for the new items, because the session's document
            // filter may cover documents that were not present before.
            updateCopiedState(type);
            if (allPagesLoaded()) {
                updatePages();
            }
            // fragmentsLock is taken while adaptersLock is held. The other methods that use both
            // take them one after the other, never in the reverse nesting.
            fragmentsLock.lock();
            for (BaseDocumentsFragment fragment : pageFragments) {
                if (fragment.getSelectionCallback() == type) {
                    fragment.setDocumentItems(pageAdapters[ordinal]);
                }
            }
            fragmentsLock.unlock();
        } finally {
            adaptersLock.unlock();
        }
    }

    /**
     * Prompts a locked vital's viewer to log in. Accepting leads to account creation. Declining
     * sets the pager and the tabs back to the first page, the only one open while locked.
     */
    private void showLockedDialog() {
        if (isActive() && !lockedDialogShown) {
            lockedDialogShown = true;
            new RequestLoginDialog(getAnalyticsContext(), this, getContentRoot(), new RequestLoginDialog.LoginCallback() {
                @Override
                public void onLoginResult(boolean accepted) {
                    if (!isActive()) {
                        return;
                    }
                    lockedDialogShown = false;
                    if (accepted) {
                        openCreateAccount();
                    } else {
                        pager.setCurrentItem(0);
                        tabLayout.getTabAt(0).select();
                    }
                }
            }).show();
        }
    }

    /**
     * Builds the owner's bottom sheet. Select, book profile and privacy appear only when the vital
     * has notes; stats, edit and delete always appear. The chosen option is dispatched by its
     * label resource, not by its click id.
     */
    private void showMoreOptions() {
        Analytics.getInstance().logClick(Analytics.ClickId.vital_more, getAnalyticsContext());
        boolean isPublic = vital.getIsPublic();
        boolean hasDocuments = getDocumentCount() != 0;
        ArrayList<BottomDialog.BottomOption> list = new ArrayList<>();
        if (hasDocuments) {
            list.add(new BottomDialog.BottomOption(Analytics.ClickId.select, R.drawable.bottom_select, R.string.select));
        }
        list.add(new BottomDialog.BottomOption(Analytics.ClickId.stats, R.drawable.bottom_book_stats, R.string.book_analytics));
        if (hasDocuments) {
            list.add(new BottomDialog.BottomOption(Analytics.ClickId.book_profile, R.drawable.bottom_book_profile,
                    R.string.book_profile));
        }
        if (hasDocuments) {
            list.add(new BottomDialog.BottomOption(Analytics.ClickId.privacy,
                    isPublic ? R.drawable.bottom_privacy_public : R.drawable.bottom_privacy_private,
                    R.string.book_privacy));
        }
        list.add(new BottomDialog.BottomOption(Analytics.ClickId.edit, R.drawable.bottom_edit, R.string.edit_book));
        list.add(new BottomDialog.BottomOption(Analytics.ClickId.delete, R.drawable.bottom_delete, R.string.delete_book)
                .withColor(R.color.red));
        new BottomDialog(Analytics.Name.hgh_options.toString(), getAnalyticsContext(), this, list,
                new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(BottomDialog.BottomOption item) {
                if (isActive() && item != null) {
                    switch (item.getLabelRes()) {
                        case R.string.book_analytics:
                            openStats();
                            break;
                        case R.string.book_privacy:
                            showVitalPrivacyDialog(true);
                            break;
                        case R.string.book_profile:
                            openBookProfile();
                            break;
                        case R.string.delete_book:
                            deleteVital();
                            break;
                        case R.string.edit_book:
                            editVital();
                            break;
                        case R.string.select:
                            // A null type with position 0 preselects nothing, because no list's
                            // type equals null.
                            enterSelectMode(null, 0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }).show();
    }

    /**
     * For a vital shared with this user, the sheet offers only removing it from the user's shared
     * list.
     */
    private void showSharedOptions() {
        Analytics.getInstance().logClick(Analytics.ClickId.vital_more, getAnalyticsContext());
        ArrayList<BottomDialog.BottomOption> list = new ArrayList<>();
        list.add(new BottomDialog.BottomOption(Analytics.ClickId.remove_shared, R.drawable.bottom_delete,
                R.string.remove_shared));
        new BottomDialog(Analytics.Name.hgh_options.toString(), getAnalyticsContext(), this, list,
                new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(BottomDialog.BottomOption item) {
                if (isActive() && item != null && item.getLabelRes() == R.string.remove_shared) {
                    removeSharedVital();
                }
            }
        }).show();
    }

    /**
     * When every type has loaded and none has documents, the empty state is showing, so add means
     * a new highlight. Otherwise the fragment of the current pager page handles the click. Before
     * all types have loaded, even an empty vital takes the fragment branch, which does nothing if
     * no fragment is registered for that index.
     */
    private void onAddButtonClicked() {
        if (allPagesLoaded() && getDocumentCount() == 0) {
            addHighlight();
        } else {
            BaseDocumentsFragment fragment = getFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.onAddClicked();
            }
        }
    }

    /**
     * Opens the privacy dialog for the selected notes. Its initial state is worked out from counts
     * of the selected public and private notes. A change is applied through setNotesPublic without
     * touching the vital's own flag; then, 50 ms later and only if still active, select mode ends
     * and the pages are notified.
     */
    private void showNotesPrivacyDialog() {
        if (!isActive()) {
            return;
        }
        adaptersLock.lock();
        int publicCount = 0;
        int privateCount = 0;
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[type.ordinal()];
            if (list != null) {
                for (DocumentItem item : list) {
                    if (!item.isSelected()) {
                        continue;
                    }
                    if (((BVSharableDocument) item.getDocument()).getIsPublic()) {
                        publicCount++;
                        continue;
                    }
                    privateCount++;
                }
            }
        }
        adaptersLock.unlock();
        // Example: 3 selected public and 2 private on a public vital starts as public. The same
        // notes on a private vital, or a 2 to 2 tie, start as private.
        boolean isPublic = publicCount > privateCount && vital.getIsPublic();
        Analytics.getInstance().logShareBegin(vital.getIsPublic(), getAnalyticsContext());
        new SharePrivacyDialog(this, getAnalyticsContext(), getContentRoot(), R.string.note_visibility,
                R.string.public_notes_desc, R.string.private_notes_desc, isPublic, true,
                new SharePrivacyDialog.ShareChangeListener() {
            @Override
            public void onShareChanged(boolean makePublic) {
                if (!isActive()) {
                    return;
                }
                ShareCounts counts = new ShareCounts();
                setNotesPublic(makePublic, false, counts);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActive()) {
                            return;
                        }
                        exitMode();
                        notifyVitalChanged();
                    }
                }, 50L);
                Analytics.getInstance().logShareVital(vital, getAnalyticsContext(), false);
            }
        }).show();
    }

    /**
     * Acts only when removeSharedVital on the user reports a change. In that case the user
     * document is written, and the screen closes 300 ms later if still active.
     */
    private void removeSharedVital() {
        if (!isActive()) {
            return;
        }
        User user = getApp().getSessionManager().getUser();
        if (user.removeSharedVital(vital.getDocumentDbId())) {
            RequestManager.getInstance().submit(user.getWriteJob(getDb(), this));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActive()) {
                        return;
                    }
                    onBackPressed();
                }
            }, 300L);
        }
    }

    /**
     * Request code 790 sends the input screen's result to onHighlightInput through
     * onActivityResult.
     */
    private void addHighlight() {
        if (!isActive()) {
            return;
        }
        Analytics.getInstance().logClick(Analytics.ClickId.add_highlight, getAnalyticsContext());
        startActivityForResult(InputActivity.createIntent(this, getScreenId(), vital), 790,
                InputActivity.createOptionsBundle(this));
    }

    /**
     * Handles the result of the input screen, using the vital that screen returns rather than this
     * screen's field. Without a returned vital nothing happens. With text, the text and its HTML
     * form open Highlight2IdeaActivity; with no text, the image kept by the input screen's helper
     * is loaded and saved as a new highlight.
     */
    private void onHighlightInput(Intent intent) {
        String text = InputActivity.parseReturnText(intent);
        String note = InputActivity.parseReturnTextHtml(intent);
        Vital inputVital = InputActivity.parseReturnVital(intent);
        if (inputVital == null) {
            return;
        }
        Analytics.getInstance().logAddHighlight(inputVital, InputActivity.parseHighlightPath(intent));
        if (text == null) {
            // No text was entered, the highlight is saved from the captured image
            InputActivity.getReturnImageHelper().fetch(this, new SavedBitmap.BitmapListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, int flags) {
                    if (!isActive()) {
                        return;
                    }
                    RequestManager.getInstance()
                            .submit(Highlight.getSaveJob(getDb(), getApp(), inputVital, null, null, bitmap, false));
                }
            });
        } else {
            startActivity(Highlight2IdeaActivity.createIntent(this, text, note, inputVital.getDocumentId(), false));
        }
    }

    /**
     * True once every document type has delivered at least once. An empty delivery still counts,
     * because the observers turn null into an empty BVDocuments.
     */
    private boolean allPagesLoaded() {
        try {
            adaptersLock.lock();
            for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
                if (pageAdapters[type.ordinal()] == null) {
                    return false;
                }
            }
            return true;
        } finally {
            adaptersLock.unlock();
        }
    }

    /**
     * Registers the model in the application's provider before building the intent, because the
     * activity receives only the model's id and looks the model up through getStore. The entry
     * stays until releaseModel. The extra keys must match the ones readIntent reads.
     */
    public static Intent createIntent(Context context, VitalActivityViewModel model, boolean readOnly,
            boolean detectPages, boolean locked, boolean pageSummary, SelectInfo selectInfo) {
        ((MainApplication) context.getApplicationContext()).getViewModelProvider().addModel(model);
        Intent intent = new Intent(context, VitalActivity.class);
        intent.putExtra("mode_id", model.getId());
        intent.putExtra("READ_ONLY", readOnly);
        intent.putExtra("detect_pages", detectPages);
        intent.putExtra("page_summary", pageSummary);
        intent.putExtra("locked", locked);
        intent.putExtra("select_info", selectInfo);
        return intent;
    }

    /**
     * Loads the vital's book once and opens its profile: the listener clears the query on its
     * first callback. An error or a missing book just hides the progress indicator, and nothing
     * happens at all when the vital has no book.
     */
    private void openBookProfile() {
        if (isActive()) {
            Vital current = vital;
            if (current != null && !TextUtils.isEmpty(current.getBook())) {
                showProgress(true);
                BVDocument.Query query = BVDocument.getQuery(getDb(), vital.getBook(), false, Book.class);
                query.addListener(new BVDocument.Query.Listener() {
                    @Override
                    public void onDocumentChange(Throwable error, BVDocument document) {
                        query.clear();
                        if (!isActive()) {
                            return;
                        }
                        showProgress(false);
                        if (error != null || document == null) {
                            return;
                        }
                        DiscoverItem item = ((Book) document).makeItem();
                        // Carries the vital's book keys over to the discover item, so the profile
                        // opens with the keys held by this vital.
                        item.setBook_keys(vital.getBook_keys());
                        startActivity(BookProfileActivity.makeIntent(VitalActivity.this, item),
                                BookProfileActivity.makeBundle(VitalActivity.this));
                    }
                });
            }
        }
    }

    /**
     * Maps counts to a state. Example: 3 of 10 gives Custom, 10 of 10 gives All and 0 of 10 gives
     * None; with 0 documents, 0 equals 0 and the state is All.
     */
    private void updateSelectionState(int selected, int total) {
        SelectionState state = SelectionState.None;
        if (selected == total) {
            state = SelectionState.All;
        } else if (selected > 0) {
            state = SelectionState.Custom;
        }
        setSelectionState(state);
    }

    /**
     * Collects the selected documents from every loaded list; with none selected it only leaves
     * select mode. Otherwise a confirmation appears, singular for one item and plural with the
     * count otherwise (3 selected gives the plural question with 3). On confirmation, active
     * reminders of deleted highlights and ideas are removed from the vital, the documents are
     * deleted in one job, and the vital is written only if a reminder was removed.
     */
    private void deleteSelected() {
        BVDocuments selected = new BVDocuments();
        adaptersLock.lock();
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[type.ordinal()];
            if (list != null) {
                for (DocumentItem item : list) {
                    if (item.isSelected()) {
                        selected.add(item.getDocument());
                    }
                }
            }
        }
        adaptersLock.unlock();
        int count = selected.size();
        if (selected.size() == 0) {
            exitMode();
            return;
        }
        CenteredDialog.CenteredOption[] buttons = {new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_delete,
                R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
                new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.do_not_delete, R.style.link_blue, 0, 0)};
        new CenteredDialog(Analytics.Name.delete, getAnalyticsContext(), this, getContentRoot(),
                getString(count > 1 ? R.string.delete_items : R.string.delete_item),
                count > 1 ? getString(R.string.delete_items_question, Integer.valueOf(count))
                : getString(R.string.delete_item_question), buttons, new CenteredDialog.OnCenteredOptionListener() {
            @Override
            public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption button) {
                if (isActive() && button != null && button.getTextRes() == R.string.yes_delete) {
                    // Active reminders of deleted notes are removed from the vital
                    boolean vitalChanged = false;
                    for (BVDocument document : selected) {
                        if (document instanceof Highlight) {
                            Highlight highlight = (Highlight) document;
                            if (highlight.getRemember() == null || !highlight.getRemember().getActive()) {
                                continue;
                            }
                            vital.removeRemember(ResourceType.Highlight, highlight.getRemember());
                        } else {
                            if (!(document instanceof Idea)) {
                                continue;
                            }
                            Idea idea = (Idea) document;
                            if (idea.getRemember() == null || !idea.getRemember().getActive()) {
                                continue;
                            }
                            vital.removeRemember(ResourceType.Idea, idea.getRemember());
                        }
                        vitalChanged = true;
                    }
                    Analytics.getInstance().logMultiSelectDelete(getAnalyticsContext(), count, count);
                    // Share visibility is recomputed here while mode is still Options, so it is
                    // GONE until exitMode recomputes it.
                    shareFrame.setVisibility(shareFrameVisibility());
                    RequestManager.getInstance().submit(selected.getDeleteJob(getDb(), VitalActivity.this));
                    if (vitalChanged) {
                        RequestManager.getInstance().submit(vital.getWriteJob(getDb(), VitalActivity.this));
                    }
                    exitMode();
                }
            }
        }).show();
    }

    /**
     * The icon array is indexed by SelectionState ordinal, so it must list icons in None, Custom,
     * All order; Custom, ordinal 1, picks the custom icon.
     */
    private void setSelectionState(SelectionState state) {
        statusIcon.setImageDrawable(getResources().getDrawable((new int[]{R.drawable.multi_select_status_none,
                R.drawable.multi_select_status_custom, R.drawable.multi_select_status_all})[state.ordinal()]));
        selectionState = state;
    }

    /**
     * After confirmation the delete job is submitted and, 300 ms later, the model's vital is set
     * to null. The vital observer answers null by releasing the model and finishing the screen.
     */
    private void deleteVital() {
        if (!isActive()) {
            return;
        }
        CenteredDialog.CenteredOption[] buttons = {new CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_delete,
                R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
                new CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.do_not_delete, R.style.link_blue, 0, 0)};
        new CenteredDialog(Analytics.Name.delete, getAnalyticsContext(), this, getContentRoot(),
                getString(R.string.delete_book), getString(R.string.delete_book_question), buttons,
                new CenteredDialog.OnCenteredOptionListener() {
            @Override
            public void onOptionSelected(CenteredDialog dialog, CenteredDialog.CenteredOption button) {
                if (isActive() && button != null && button.getTextRes() == R.string.yes_delete) {
                    RequestManager.getInstance().submit(vital.getDeleteJob(getDb(), VitalActivity.this));
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getModel().setVital(null);
                        }
                    }, 300L);
                }
            }
        }).show();
    }

    /**
     * Manual vitals open their own editor under request code 788 and the rest open the selection
     * editor under 787. onActivityResult turns either result into a new vital for the model.
     */
    private void editVital() {
        if (!isActive()) {
            return;
        }
        if (vital.getManualEntry()) {
            startActivityForResult(ManualVitalActivity.createIntent(this, vital, null, null, null), 788);
        } else {
            Vital current = vital;
            startActivityForResult(SelectVitalActivity.createIntent(this, current, null, null, null,
                    current.getDocumentId(), null), 787);
        }
    }

    /**
     * Decides per item whether its actions show. On a read-only screen of one's own vital they
     * show for every item; in any other case only for documents that the session's document filter
     * contains. Every document must be a BVCopyableDocument.
     */
    private void updateCopiedState(VitalViewModel.DocumentType type) {
        adaptersLock.lock();
        DocumentIndex copied = getApp().getSessionManager().getDocumentFilter();
        if (pageAdapters[type.ordinal()] != null) {
            for (DocumentItem item : pageAdapters[type.ordinal()]) {
                BVCopyableDocument document = (BVCopyableDocument) item.getDocument();
                if (readOnly && !isAlien) {
                    item.setActionsVisible(true);
                    continue;
                }
                item.setActionsVisible(copied.containsDocument(document));
            }
        }
        adaptersLock.unlock();
    }

    /**
     * A pending reorder wins over the vital's saved order. If reading the vital throws, for
     * instance while vital is null, the result is null.
     */
    private ArrayList<String> getActionsOrder() {
        try {
            ArrayList<String> order = this.actionsOrder;
            if (order != null) {
                return order;
            }
            return vital.getActionsOrder();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
     */
    private int addButtonVisibility() {
        return !readOnly && mode == ViewMode.None ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * The selected tab gets the summary color on both its plain and locked titles. The other tabs
     * get the action color while locked and the normal color otherwise. Any failure, such as a tab
     * without the expected custom view, is swallowed.
     */
    private void updateTabColors(int selected) {
        try {
            int selectedColor = getResources().getColor(R.color.color_tab_summary);
            int normalColor;
            if (locked) {
                normalColor = getResources().getColor(R.color.color_action);
            } else {
                normalColor = getResources().getColor(R.color.color_tab_normal);
            }
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TextView title = (TextView) tabLayout.getTabAt(i).getCustomView()
                        .findViewById(R.id.title);
                TextView lockedTitle = (TextView) tabLayout.getTabAt(i).getCustomView()
                        .findViewById(R.id.title_locked);
                title.setTextColor(i == selected ? selectedColor : normalColor);
                lockedTitle.setTextColor(i == selected ? selectedColor : normalColor);
            }
            tabLayout.setSelectedTabIndicatorColor(selectedColor);
        } catch (Throwable ignored) {}
    }

    /**
     * Hides the tabs and the pager and shows the empty view. The add caption is set to the
     * highlight title, matching the highlight branch of onAddButtonClicked.
     */
    public void showEmptyState() {
        moreFrame.setVisibility(View.VISIBLE);
        accessText.setVisibility(View.VISIBLE);
        shareFrame.setVisibility(View.GONE);
        emptyState.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        addButton.setVisibility(addButtonVisibility());
        addText.setText(addTitles[0]);
        updateTitle();
    }

    /**
     * Same lookup as getActionsOrder, for highlights.
     */
    private ArrayList<String> getHighlightsOrder() {
        try {
            ArrayList<String> order = this.highlightsOrder;
            if (order != null) {
                return order;
            }
            return vital.getHighlightsOrder();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same lookup as getActionsOrder, for ideas.
     */
    private ArrayList<String> getIdeasOrder() {
        try {
            ArrayList<String> order = this.ideasOrder;
            if (order != null) {
                return order;
            }
            return vital.getIdeasOrder();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Read-only vitals that are not shared keep the more button invisible; shared ones show it,
     * for the removal sheet. setPages runs last, after the visibility changes.
     */
    private void showPages(Page[] pages) {
        moreFrame.setVisibility(readOnly && !isShared ? View.INVISIBLE : View.VISIBLE);
        accessText.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        shareFrame.setVisibility(shareFrameVisibility());
        emptyState.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        addButton.setVisibility(addButtonVisibility());
        updateTitle();
        setPages(pages);
    }

    /**
     * Entry point for sharing, checked in order. A locked vital gets the login prompt, and a user
     * whose settings require login gets the login screen. An already public vital is published
     * straight into the overview dialog, and a private one enters share mode so notes can be
     * picked first.
     */
    private void share() {
        if (locked) {
            showLockedDialog();
            return;
        }
        if (getUserSettings().needsLoginToShareBook(getApp())) {
            startLogin(R.string.share_book, R.string.login_for_share,
                    R.string.login_or_signup_with_email_button_title,
                    LoginActivity.LoginMode.LoginOrRegister, new LoginActivity.LoginParams(0, 0, 0),
                    getAnalyticsContext(), Analytics.RequestLoginType.share);
            return;
        }
        if (vital.getIsPublic()) {
            publish(ShareFlow.Overview);
        } else {
            enterShareMode(R.string.publish);
        }
    }

    /**
     * Only a real change is written. The privacy-changed notice waits for the write to succeed,
     * while the title and pages update at once. The title reads the flag that was set before the
     * write completes.
     */
    private void showVitalPrivacyDialog(boolean fromMenu) {
        if (!isActive()) {
            return;
        }
        Analytics.getInstance().logShareBegin(vital.getIsPublic(), getAnalyticsContext());
        new SharePrivacyDialog(this, getAnalyticsContext(), getContentRoot(), R.string.book_visibility,
                R.string.public_book_desc, R.string.private_book_desc, vital.getIsPublic(), fromMenu,
                new SharePrivacyDialog.ShareChangeListener() {
            @Override
            public void onShareChanged(boolean makePublic) {
                if (!isActive()) {
                    return;
                }
                if (vital.getIsPublic() != makePublic) {
                    vital.setIsPublic(makePublic);
                    RequestManager.getInstance().submit(vital.getWriteJob(getDb(), VitalActivity.this)
                            .addListener(new RequestListener<BVDocument>() {
                        @Override
                        public void onSuccess(BVDocument document) {
                            ShareUtils.notifyPrivacyChanged(vital);
                        }
                    }));
                    updateTitle();
                    notifyVitalChanged();
                    Analytics.getInstance().logShareVital(vital, getAnalyticsContext(), false);
                }
            }
        }).show();
    }

    /**
     * Runs the document share for the vital, showing progress from the start callback until the
     * finish callback; both callbacks do nothing once the activity is inactive.
     */
    private void shareVital() {
        ShareUtils.shareDocument(this, this, getAnalyticsContext(), vital, 3, new ShareUtils.ShareResultListener() {
            @Override
            public void onFinished(boolean shared) {
                if (!isActive()) {
                    return;
                }
                showProgress(false);
            }

            @Override
            public void onStarted() {
                if (!isActive()) {
                    return;
                }
                showProgress(true);
            }
        });
    }

    /**
     * Makes every selected note public along with the vital, then ends share mode 50 ms later.
     * Nothing happens without a session user. setNotesPublic fills counts before it returns, so
     * the overview dialog can show the numbers at once. Share opens the share sheet directly,
     * Overview shows counts with share, privacy and edit choices, and EndFlow stops after
     * publishing.
     */
    private void publish(ShareFlow flow) {
        if (!isActive()) {
            return;
        }
        if (getApp().getSessionManager().getUser() == null) {
            return;
        }
        new BVDocuments();
        new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED);
        ShareCounts counts = new ShareCounts();
        setNotesPublic(true, true, counts);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive()) {
                    return;
                }
                exitMode();
            }
        }, 50L);
        switch (flow) {
            case Share:
                shareVital();
                break;
            case Overview:
                {
                    // Counts include every selected note, including notes that were already
                    // public, so they describe what is published rather than what changed.
                    ShareOverviewDialog.ShareParams data = new ShareOverviewDialog.ShareParams(counts.highlights, counts.ideas,
                            counts.quotes, counts.actions, vital.getBookThumbnailUrl());
                    new ShareOverviewDialog(this, getAnalyticsContext(), getContentRoot(), data,
                            new ShareOverviewDialog.ShareListener() {
                        @Override
                        public void onShare() {
                            if (!isActive()) {
                                return;
                            }
                            shareVital();
                        }

                        @Override
                        public void onPrivacy() {
                            if (!isActive()) {
                                return;
                            }
                            showVitalPrivacyDialog(false);
                        }

                        @Override
                        public void onEdit() {
                            if (!isActive()) {
                                return;
                            }
                            // Edit goes back into share mode with the update caption, so a later
                            // publish click takes the EndFlow branch.
                            enterShareMode(R.string.update);
                        }

                        @Override
                        public void onDismissed() {}
                    }).show();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Example: in share mode with nothing selected the button dims to 0.3; with one note selected,
     * or in any other mode, it is fully opaque.
     */
    private float getPublishAlpha(int selectedCount) {
        return mode == ViewMode.Share && selectedCount == 0 ? 0.3F : 1.0F;
    }

    private SelectionState getSelectionState() {
        return selectionState;
    }

    /**
     * Total of all loaded lists; a type that has not loaded counts as zero. The per-type overload
     * takes the same lock again, which the reentrant lock allows.
     */
    private int getDocumentCount() {
        int count;
        try {
            adaptersLock.lock();
            VitalViewModel.DocumentType[] types = VitalViewModel.DocumentType.values();
            int length = types.length;
            count = 0;
            for (int i = 0; i < length; i++) {
                count += getDocumentCount(types[i]);
            }
        } finally {
            adaptersLock.unlock();
        }
        return count;
    }

    private int getDocumentCount(VitalViewModel.DocumentType type) {
        try {
            adaptersLock.lock();
            return pageAdapters[type.ordinal()] == null ? 0 : pageAdapters[type.ordinal()].size();
        } finally {
            adaptersLock.unlock();
        }
    }

    /**
     * Request code 797 lets onActivityResult start sharing when the stats screen returns a share
     * intent.
     */
    private void openStats() {
        boolean isPrivate = !vital.getIsPublic();
        Vital current = vital;
        startActivityForResult(DocumentStatsActivity.newIntent(this, current, isPrivate, current.getBookTitle()),
                797, DocumentStatsActivity.openAnimationBundle(this));
    }

    /**
     * Builds the page array in two passes under one lock: the first counts non-empty types to size
     * the array, and the second fills it in DocumentType order. Example: with Ideas and Actions
     * non-empty, the array has length 2.
     */
    private Page[] getNonEmptyPages() {
        Page[] pages;
        try {
            adaptersLock.lock();
            VitalViewModel.DocumentType[] types = VitalViewModel.DocumentType.values();
            int length = types.length;
            int nonEmpty = 0;
            for (int i = 0; i < length; i++) {
                VitalViewModel.DocumentType type = types[i];
                if (pageAdapters[type.ordinal()] != null && pageAdapters[type.ordinal()].size() != 0) {
                    nonEmpty++;
                }
            }
            pages = new Page[nonEmpty];
            VitalViewModel.DocumentType[] allTypes = VitalViewModel.DocumentType.values();
            int index = 0;
            for (int i = 0; i < allTypes.length; i++) {
                VitalViewModel.DocumentType type = allTypes[i];
                if (pageAdapters[type.ordinal()] != null && pageAdapters[type.ordinal()].size() != 0) {
                    // Pages follow the document types after the summary page
                    pages[index] = Page.values()[type.ordinal() + 1];
                    index++;
                }
            }
        } finally {
            adaptersLock.unlock();
        }
        return pages;
    }

    private ArrayList<String> getQuotesOrder() {
        try {
            ArrayList<String> order = this.quotesOrder;
            if (order != null) {
                return order;
            }
            return vital.getQuotesOrder();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Needs a non-null vital. The access caption and its color both follow the vital's public
     * flag.
     */
    private void updateTitle() {
        titleText.setText(vital.getBookTitle());
        accessText.setText(vital.getIsPublic() ? R.string.access_public : R.string.access_private);
        accessText.setTextColor(vital.getIsPublic() ? -6436025 : -8023389);
    }

    /**
     * GONE rather than INVISIBLE, so the share button gives up its space outside normal mode and
     * on read-only screens.
     */
    private int shareFrameVisibility() {
        return !readOnly && mode == ViewMode.None ? View.VISIBLE : View.GONE;
    }

    /**
     * Opening animation for callers; finish plays the matching closing animation.
     */
    public static Bundle makeTransitionBundle(Context context) {
        return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle();
    }

    /**
     * Waits 500 ms, then opens the main screen on its create-account route with CLEAR_TOP and
     * closes this screen; it skips everything if the activity is no longer active.
     */
    private void openCreateAccount() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive()) {
                    return;
                }
                startActivity(MainActivity.createIntent(VitalActivity.this, ".Main/welcome/create_account",
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                onBackPressed();
            }
        }, 500L);
    }

    /**
     * Reads the extras and starts the observers, which also load the vital. Without a vital it
     * stops early, leaving the owner flags unset. Ownership: with no current user the vital is
     * alien and not shared. With one, it is alien only when a session user exists and differs from
     * the vital's user, and it is shared when that user's shared list holds the vital's id.
     */
    private void readIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        modeId = extras.getString("mode_id");
        detectPages = extras.getBoolean("detect_pages", false);
        locked = extras.getBoolean("locked", false);
        pageSummary = extras.getBoolean("page_summary", false);
        selectInfo = (SelectInfo) extras.getParcelable("select_info");
        readOnly = extras.getBoolean("READ_ONLY", true);
        initObservers();
        Vital current = vital;
        if (current == null) {
            return;
        }
        isAlien = true;
        if (getApp().getCurrentUser() != null) {
            isAlien = false;
            User user = getApp().getSessionManager().getUser();
            isAlien = user != null && !TextUtils.equals(current.getUser(), user.getDocumentId());
            isShared = user != null && user.getSharedVitals() != null
                    && user.getSharedVitals().contains(current.getDocumentDbId());
        }
        // Removed so that the same Intent, read again, does not reopen the same page and document.
        intent.removeExtra("select_info");
        ownerText.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        if (!readOnly) {
            // Remember where the add button rests, it slides away while paging
            addButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    // Unregistered after the first layout, so positions later shifted by
                    // onPageScrolled never overwrite the resting position.
                    addButton.removeOnLayoutChangeListener(this);
                    addButtonY = addButton.getY();
                }
            });
        } else {
            ownerText.setText(getString(R.string.user_name_shared, current.getUserDisplayName(this)));
        }
    }

    /**
     * Reads the current vital synchronously, so readIntent can use it before any observer fires. A
     * null vital from the observer means the vital is gone: the model is released and the screen
     * finishes. Each document type gets its own observer, and a null delivery becomes an empty
     * collection so that type still counts as loaded.
     */
    private void initObservers() {
        VitalViewModel model = getModel();
        if (model == null) {
            return;
        }
        vital = getModel().getVital();
        model.observeVital(this, new Observer<Vital>() {
            @Override
            public void onChanged(Vital changed) {
                vital = changed;
                if (changed == null) {
                    releaseModel();
                    finish();
                } else {
                    updateTitle();
                    notifyVitalChanged();
                }
            }
        });
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            model.observeDocuments(type, this, new Observer<BVDocuments>() {
                @Override
                public void onChanged(BVDocuments documents) {
                    onDocumentsChanged(type, documents == null ? new BVDocuments() : documents);
                }
            });
        }
    }

    /**
     * Enters select-and-delete mode. When a type and an in-range position are given, that one item
     * starts selected; for example, a type of Ideas with position 2 selects the third idea after
     * clearing everything else. Delete and privacy start dimmed until a count arrives.
     */
    public void enterSelectMode(VitalViewModel.DocumentType type, int position) {
        mode = ViewMode.Options;
        accessText.setVisibility(View.GONE);
        titleText.setText(R.string.select_notes);
        backButton.setVisibility(View.GONE);
        addButton.setVisibility(addButtonVisibility());
        moreFrame.setVisibility(View.GONE);
        shareFrame.setVisibility(shareFrameVisibility());
        multiSelectClose.setVisibility(View.VISIBLE);
        multiSelectMenu.setVisibility(View.VISIBLE);
        highlightsContainer.setVisibility(View.GONE);
        ideasContainer.setVisibility(View.GONE);
        quotesContainer.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        privacyButton.setVisibility(View.VISIBLE);
        publishButton.setVisibility(View.GONE);
        setSelectionState(SelectionState.None);
        deleteButton.setAlpha(0.3F);
        privacyButton.setAlpha(0.3F);
        adaptersLock.lock();
        for (VitalViewModel.DocumentType listType : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[listType.ordinal()];
            if (list != null) {
                list.deselectAll();
                if (listType == type && position >= 0 && position < list.size()) {
                    list.get(position).setSelected(true);
                }
            }
        }
        adaptersLock.unlock();
        fragmentsLock.lock();
        for (BaseDocumentsFragment fragment : pageFragments) {
            fragment.logMultiSelect(Analytics.MultiSelectSource.delete);
        }
        fragmentsLock.unlock();
    }

    /**
     * Does nothing when already in None. The analytics source is taken before mode is reset. The
     * counters are zeroed directly, without the setters, so the next nonzero count from a page is
     * not swallowed by the setters' equality check; the count views keep their old text meanwhile.
     */
    public void exitMode() {
        ViewMode none = ViewMode.None;
        if (none == mode) {
            return;
        }
        accessText.setVisibility(View.VISIBLE);
        updateTitle();
        Analytics.MultiSelectSource source = mode == ViewMode.Options ? Analytics.MultiSelectSource.delete
                : Analytics.MultiSelectSource.share;
        mode = none;
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(addButtonVisibility());
        moreFrame.setVisibility(View.VISIBLE);
        shareFrame.setVisibility(shareFrameVisibility());
        multiSelectClose.setVisibility(View.GONE);
        multiSelectMenu.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        privacyButton.setVisibility(View.GONE);
        fragmentsLock.lock();
        for (BaseDocumentsFragment fragment : pageFragments) {
            fragment.logMultiSelect(source);
        }
        fragmentsLock.unlock();
        selectedActions = 0;
        selectedQuotes = 0;
        selectedIdeas = 0;
        selectedHighlights = 0;
    }

    /**
     * Uses the vital's document id, or null before the vital is known.
     */
    @Override
    public String getAnalyticsTag() {
        Vital current = vital;
        return current != null ? current.getDocumentId() : null;
    }

    /**
     * Only a changed count does any work. Example: 2 actions and 3 ideas selected out of 10
     * documents gives Custom and full-alpha buttons; when the count drops back to 0 and nothing
     * else is selected, the state is None and the buttons dim again.
     */
    public void setSelectedActions(int count) {
        if (count == selectedActions) {
            return;
        }
        selectedActions = count;
        actionsCount.setText(Integer.toString(count));
        int selected = getSelectedCount();
        updateSelectionState(selected, getDocumentCount());
        actionsContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        deleteButton.setAlpha(getActionAlpha(selected));
        privacyButton.setAlpha(getActionAlpha(selected));
        publishButton.setAlpha(getPublishAlpha(selected));
    }

    /**
     * Same flow as setSelectedActions. Example: 4 highlights selected out of 4 documents gives
     * All, and the highlight counter shows 4.
     */
    public void setSelectedHighlights(int count) {
        if (count == selectedHighlights) {
            return;
        }
        selectedHighlights = count;
        highlightsCount.setText(Integer.toString(count));
        int selected = getSelectedCount();
        updateSelectionState(selected, getDocumentCount());
        highlightsContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        deleteButton.setAlpha(getActionAlpha(selected));
        privacyButton.setAlpha(getActionAlpha(selected));
        publishButton.setAlpha(getPublishAlpha(selected));
    }

    /**
     * Same flow as setSelectedActions, for the ideas counter and its container.
     */
    public void setSelectedIdeas(int count) {
        if (count == selectedIdeas) {
            return;
        }
        selectedIdeas = count;
        ideasCount.setText(Integer.toString(count));
        int selected = getSelectedCount();
        updateSelectionState(selected, getDocumentCount());
        ideasContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        deleteButton.setAlpha(getActionAlpha(selected));
        privacyButton.setAlpha(getActionAlpha(selected));
        publishButton.setAlpha(getPublishAlpha(selected));
    }

    /**
     * Same flow as setSelectedActions, for the quotes counter and its container.
     */
    public void setSelectedQuotes(int count) {
        if (count == selectedQuotes) {
            return;
        }
        selectedQuotes = count;
        quotesCount.setText(Integer.toString(count));
        int selected = getSelectedCount();
        updateSelectionState(selected, getDocumentCount());
        quotesContainer.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        deleteButton.setAlpha(getActionAlpha(selected));
        privacyButton.setAlpha(getActionAlpha(selected));
        publishButton.setAlpha(getPublishAlpha(selected));
    }

    public boolean isSelecting() {
        return mode != ViewMode.None;
    }

    /**
     * Requires the Actions list to have loaded, since it is read without a null check. The new
     * action is appended to a fresh collection built from the current list, that collection is
     * handed to the model, and the editor opens on the new id. pageAdapters is not changed here.
     */
    public void addAction() {
        if (!isActive()) {
            return;
        }
        SessionManager session = getApp().getSessionManager();
        BVDocument document = new Action(session.getUserPath(), vital.getDocumentId());
        BVDocuments documents = new BVDocuments(
                pageAdapters[VitalViewModel.DocumentType.Actions.ordinal()].toDocuments());
        documents.add(document);
        getModel().setActions(documents);
        openActions(document.getDocumentId());
    }

    /**
     * Any exception is swallowed, including the one raised after onDestroy has cleared the lock
     * and the list.
     */
    public void unregisterFragment(BaseDocumentsFragment fragment) {
        try {
            fragmentsLock.lock();
            pageFragments.remove(fragment);
            fragmentsLock.unlock();
        } catch (Throwable ignored) {}
    }

    /**
     * Same flow as addAction for ideas, opening the editor in edit mode; it requires the Ideas
     * list to have loaded.
     */
    public void addIdea() {
        if (!isActive()) {
            return;
        }
        SessionManager session = getApp().getSessionManager();
        BVDocument document = new Idea(session.getUserPath(), vital.getDocumentId());
        BVDocuments documents = new BVDocuments(
                pageAdapters[VitalViewModel.DocumentType.Ideas.ordinal()].toDocuments());
        documents.add(document);
        getModel().setIdeas(documents);
        openIdeas(document.getDocumentId(), true);
    }

    /**
     * Inflated without a parent, so layout parameters come from wherever contentView is attached
     * later.
     */
    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(getLayoutResID(), null);
    }

    /**
     * Adds the fragment, then hands it its type's list if one has loaded; fragments attached later
     * get theirs from onDocumentsChanged. If the fragment sits on the current page, onPageSelected
     * runs again so it receives onPageShown even though the pager already selected that page.
     */
    public void registerFragment(BaseDocumentsFragment fragment) {
        try {
            fragmentsLock.lock();
            pageFragments.add(fragment);
            fragmentsLock.unlock();
            adaptersLock.lock();
            VitalViewModel.DocumentType type = fragment.getSelectionCallback();
            if (type != null && pageAdapters[type.ordinal()] != null) {
                fragment.setDocumentItems(pageAdapters[type.ordinal()]);
            }
            adaptersLock.unlock();
            if (fragment.getPageIndex() == pager.getCurrentItem()) {
                onPageSelected(pager.getCurrentItem());
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Copies pending orders into the vital, writes it once if anything changed, and pushes the
     * vital back into the model. A null pending order is never written, and a pending order whose
     * hashCode matches the saved one counts as unchanged. Example: saved [a,b,c] and pending
     * [c,a,b] hash differently, so the vital is written. The pending fields are then cleared, so
     * later reads fall back to the vital.
     */
    public void saveOrder() {
        try {
            boolean changed = false;
            ArrayList<String> savedHighlightsOrder = vital.getHighlightsOrder();
            if (savedHighlightsOrder == null && highlightsOrder != null
                    || savedHighlightsOrder != null && highlightsOrder != null
                    && savedHighlightsOrder.hashCode() != highlightsOrder.hashCode()) {
                vital.setHighlightsOrder(highlightsOrder);
                changed = true;
            }
            ArrayList<String> savedIdeasOrder = vital.getIdeasOrder();
            if (savedIdeasOrder == null && ideasOrder != null
                    || savedIdeasOrder != null && ideasOrder != null
                    && savedIdeasOrder.hashCode() != ideasOrder.hashCode()) {
                vital.setIdeasOrder(ideasOrder);
                changed = true;
            }
            ArrayList<String> savedQuotesOrder = vital.getQuotesOrder();
            if (savedQuotesOrder == null && quotesOrder != null
                    || savedQuotesOrder != null && quotesOrder != null
                    && savedQuotesOrder.hashCode() != quotesOrder.hashCode()) {
                vital.setQuotesOrder(quotesOrder);
                changed = true;
            }
            ArrayList<String> savedActionsOrder = vital.getActionsOrder();
            if (savedActionsOrder == null && actionsOrder != null
                    || savedActionsOrder != null && actionsOrder != null
                    && savedActionsOrder.hashCode() != actionsOrder.hashCode()) {
                vital.setActionsOrder(actionsOrder);
                changed = true;
            }
            if (changed) {
                RequestManager.getInstance().submit(vital.getWriteJob(getDb(), false));
                getModel().setVital(vital);
                Analytics.getInstance().log(Analytics.OrderEvent.order_content);
            }
            highlightsOrder = null;
            ideasOrder = null;
            quotesOrder = null;
            actionsOrder = null;
        } catch (Throwable ignored) {}
    }

    /**
     * Keeps the pager in step with tab taps. The pager change is skipped when it is already on
     * that page, which stops the pager and tab listeners from calling each other endlessly.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the first page is open while the vital is locked
        if (locked && tab.getPosition() != 0) {
            showLockedDialog();
            return;
        }
        int position = tab.getPosition();
        updateTabColors(position);
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
    }

    /**
     * Reorders the loaded list at once and keeps the order pending. onDocumentsChanged reuses it
     * for new deliveries until saveOrder stores it on pause.
     */
    public void setActionsOrder(ArrayList<String> order) {
        adaptersLock.lock();
        DocumentList list = pageAdapters[VitalViewModel.DocumentType.Actions.ordinal()];
        if (list != null) {
            list.reorderByIds(order);
        }
        adaptersLock.unlock();
        this.actionsOrder = order;
    }

    /**
     * Same as setActionsOrder, for highlights.
     */
    public void setHighlightsOrder(ArrayList<String> order) {
        adaptersLock.lock();
        DocumentList list = pageAdapters[VitalViewModel.DocumentType.Highlights.ordinal()];
        if (list != null) {
            list.reorderByIds(order);
        }
        adaptersLock.unlock();
        this.highlightsOrder = order;
    }

    /**
     * Same as setActionsOrder, for ideas.
     */
    public void setIdeasOrder(ArrayList<String> order) {
        adaptersLock.lock();
        DocumentList list = pageAdapters[VitalViewModel.DocumentType.Ideas.ordinal()];
        if (list != null) {
            list.reorderByIds(order);
        }
        adaptersLock.unlock();
        this.ideasOrder = order;
    }

    /**
     * Same as setActionsOrder, for quotes.
     */
    public void setQuotesOrder(ArrayList<String> order) {
        adaptersLock.lock();
        DocumentList list = pageAdapters[VitalViewModel.DocumentType.Quotes.ordinal()];
        if (list != null) {
            list.reorderByIds(order);
        }
        adaptersLock.unlock();
        this.quotesOrder = order;
    }

    /**
     * Returns null while no pager adapter exists or no registered fragment reports that page
     * index.
     */
    public BaseDocumentsFragment getFragment(int pageIndex) {
        try {
            fragmentsLock.lock();
            if (pagerAdapter == null) {
                return null;
            }
            for (BaseDocumentsFragment fragment : pageFragments) {
                if (fragment.getPageIndex() == pageIndex) {
                    return fragment;
                }
            }
            return null;
        } finally {
            fragmentsLock.unlock();
        }
    }

    /**
     * Only the first call, made before finishing has begun, hides the current page and reports
     * summary view time. The closing animation mirrors makeTransitionBundle.
     */
    @Override
    public void finish() {
        if (!isFinishing()) {
            PageFragment fragment = getFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.onPageHidden();
            }
            AnalyticsContext context = this.summaryAnalyticsContext;
            if (context != null) {
                viewDetail.report(context);
            }
        }
        super.finish();
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out);
    }

    /**
     * Rebuilds the pager and tabs only when the page array differs from the current one, so
     * repeated deliveries with the same pages keep the selection. The page change listener is
     * removed before it is added, so it is never registered twice. The start page is the one whose
     * key matches selectInfo, or 0 otherwise; selectInfo is then cleared so a later rebuild starts
     * at the first page.
     */
    void setPages(Page[] pages) {
        if (!isActive()) {
            return;
        }
        VitalPagerAdapter adapter = this.pagerAdapter;
        int selected = 0;
        if (adapter == null || !Arrays.equals(pages, adapter.getPages())) {
            this.pagerAdapter = new VitalPagerAdapter(getSupportFragmentManager(), pages, selectInfo, isAlien,
                    readOnly, isShared, locked);
            pager.setOffscreenPageLimit(4);
            pager.setAdapter(this.pagerAdapter);
            tabLayout.removeAllTabs();
            int count = this.pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setCustomView(this.pagerAdapter.createTabView(this, i));
                tabLayout.addTab(tab);
            }
            tabLayout.addOnTabSelectedListener(this);
            pager.removeOnPageChangeListener(this);
            pager.addOnPageChangeListener(this);
            if (selectInfo != null) {
                int length = pages.length;
                for (int i = 0; i < length; i++) {
                    if (TextUtils.equals(selectInfo.pageKey, pages[i].getKey())) {
                        selected = i;
                        break;
                    }
                }
                selectInfo = null;
            }
            pager.setCurrentItem(selected);
            updateTabColors(selected);
        }
    }

    /**
     * Looks up the model registered under modeId; the cast requires that the stored object is a
     * VitalActivityViewModel.
     */
    public VitalActivityViewModel getModel() {
        return (VitalActivityViewModel) getStore(modeId);
    }

    public ViewMode getMode() {
        return mode;
    }

    /**
     * Each editor gets a document model wrapping this screen's view model, plus the read-only,
     * shared and alien flags.
     */
    public void openActions(String documentId) {
        if (!isActive()) {
            return;
        }
        startActivity(ActionsActivity.createIntent(this, new ActionsDocumentModel(getModel()), documentId, readOnly,
                isShared, isAlien, null));
    }

    public void openHighlights(String documentId, boolean edit) {
        if (!isActive()) {
            return;
        }
        startActivity(HighlightsActivity.createIntent(this, new VitalHighlightsModel(getModel()), documentId, edit,
                readOnly, isShared, isAlien, null));
    }

    /**
     * Hides the previous page only when the position really changes, but shows the current page on
     * every call, which registerFragment relies on. A shown summary page records its analytics
     * context for finish, and the tab is selected when the call came from the pager.
     */
    @Override
    public void onPageSelected(int position) {
        int previous = currentPage;
        if (previous != position) {
            if (previous != -1) {
                PageFragment fragment = getFragment(previous);
                if (fragment != null) {
                    fragment.onPageHidden();
                }
            }
            currentPage = position;
        }
        BaseDocumentsFragment fragment = getFragment(position);
        if (fragment != null) {
            fragment.onPageShown();
            if (fragment instanceof SummaryFragment) {
                summaryAnalyticsContext = fragment.getAnalyticsContext();
            }
        }
        if (tabLayout.getSelectedTabPosition() != position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }

    public void openIdeas(String documentId, boolean edit) {
        if (!isActive()) {
            return;
        }
        startActivity(IdeasActivity.createIntent(this, new IdeasDocumentModel(getModel()), documentId, edit, readOnly,
                isShared, isAlien, null));
    }

    /**
     * Routes results by request code: 787 and 788 bring back an edited vital, 790 a new highlight
     * input, 796 starts sharing, and 797 starts sharing 500 ms later when the stats screen asked
     * for it. Only an edited vital reaches the model.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Vital result = null;
        if (requestCode == 787) {
            result = SelectVitalActivity.getVital(data);
        } else if (requestCode == 788) {
            result = (Vital) data.getParcelableExtra("vital");
        } else if (requestCode == 790) {
            onHighlightInput(data);
        } else if (requestCode == 796) {
            share();
        } else if (requestCode == 797 && DocumentStatsActivity.isShareIntent(data)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActive()) {
                        return;
                    }
                    share();
                }
            }, 500L);
        }
        if (result != null) {
            // The model receives the value returned by DB.duplicate rather than the vital parsed
            // from the result.
            Vital copy = DB.duplicate(result);
            getModel().setVital(copy);
        }
    }

    /**
     * Back is offered to the current page first, then used to leave selection or share mode. Only
     * after both is the model released and the screen closed.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getFragment(pager.getCurrentItem());
        if (fragment != null && fragment.handleBackPress()) {
            return;
        }
        if (isSelecting()) {
            exitMode();
            return;
        }
        releaseModel();
        super.onBackPressed();
    }

    /**
     * Binds the views and click handlers first; readIntent runs last because it uses ownerText and
     * addButton.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        pager = (ViewCustomViewPager) findViewById(R.id.pages);
        titleText = (TextView) findViewById(R.id.title);
        titleFrame = findViewById(R.id.title_frame);
        accessText = (TextView) findViewById(R.id.access);
        ownerText = (TextView) findViewById(R.id.owner);
        backButton = findViewById(R.id.left_arrow);
        moreFrame = findViewById(R.id.three_dots_frame);
        shareFrame = findViewById(R.id.share_frame);
        addButton = findViewById(R.id.add);
        addText = (TextView) findViewById(R.id.add_text);
        multiSelectClose = findViewById(R.id.multi_select_x);
        multiSelectMenu = findViewById(R.id.multi_select_menu);
        deleteButton = findViewById(R.id.multi_select_delete);
        privacyButton = findViewById(R.id.multi_select_privacy);
        publishButton = (AssetFontButton) findViewById(R.id.multi_select_publish);
        highlightsContainer = findViewById(R.id.multi_select_highlights_container);
        ideasContainer = findViewById(R.id.multi_select_ideas_container);
        quotesContainer = findViewById(R.id.multi_select_quotes_container);
        actionsContainer = findViewById(R.id.multi_select_actions_container);
        highlightsCount = (TextView) findViewById(R.id.multi_select_highlights);
        ideasCount = (TextView) findViewById(R.id.multi_select_ideas);
        quotesCount = (TextView) findViewById(R.id.multi_select_quotes);
        actionsCount = (TextView) findViewById(R.id.multi_select_actions);
        selectAllButton = findViewById(R.id.multi_select_all);
        statusIcon = (ImageView) findViewById(R.id.multi_select_status);
        emptyState = findViewById(R.id.empty_state);
        emptyText = (TextView) findViewById(R.id.empty_text);
        multiSelectClose.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Only cancelling share mode is logged as a click; closing select mode is not.
                if (mode == ViewMode.Share) {
                    Analytics.getInstance().logClick(Analytics.ClickId.share_canceled, getAnalyticsContext());
                }
                exitMode();
            }
        });
        selectAllButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (getSelectionState() != SelectionState.All) {
                    selectAll();
                } else {
                    clearAll();
                }
            }
        });
        // Dimmed buttons are disabled
        deleteButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (view.getAlpha() == 1.0F) {
                    deleteSelected();
                }
            }
        });
        privacyButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (view.getAlpha() == 1.0F) {
                    showNotesPrivacyDialog();
                }
            }
        });
        publishButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (view.getAlpha() != 1.0F) {
                    return;
                }
                // enterShareMode sets the caption to either publish or update, so the caption
                // alone tells first publishing apart from updating.
                boolean isPublish = TextUtils.equals(publishButton.getText(), getString(R.string.publish));
                publish(isPublish ? ShareFlow.Share : ShareFlow.EndFlow);
            }
        });
        backButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!isActive()) {
                    return;
                }
                onBackPressed();
            }
        });
        moreFrame.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!isActive()) {
                    return;
                }
                // A locked vital gets the login prompt, a shared one gets the removal sheet, and
                // the owner gets the full options sheet.
                if (locked) {
                    showLockedDialog();
                    return;
                }
                if (isShared) {
                    showSharedOptions();
                } else {
                    showMoreOptions();
                }
            }
        });
        shareFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isActive()) {
                    return;
                }
                Analytics.getInstance().logClick(Analytics.ClickId.share_vital, getAnalyticsContext());
                share();
            }
        });
        addButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onAddButtonClicked();
            }
        });
        AppConfig config = getUserSettings();
        if (config != null) {
            emptyText.setText(config.getVitalEmptyText());
        }
        readIntent(getIntent());
    }

    /**
     * Clears views and the fragment registry; the lock itself is nulled last, after the list has
     * been cleared under it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pager = null;
        tabLayout = null;
        pagerAdapter = null;
        titleText = null;
        backButton = null;
        moreFrame = null;
        fragmentsLock.lock();
        pageFragments.clear();
        fragmentsLock.unlock();
        pageFragments = null;
        fragmentsLock = null;
    }

    /**
     * Pending reorders are saved each time the screen pauses, not only on exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveOrder();
    }

    public void openQuotes(String documentId) {
        if (!isActive()) {
            return;
        }
        startActivity(QuotesActivity.newIntent(this, new QuotesDocumentModel(getModel()), documentId, readOnly,
                isShared, isAlien, null));
    }

    /**
     * Dispatches to the per-type order lookups; a null or unlisted type has no order.
     */
    ArrayList<String> getOrder(VitalViewModel.DocumentType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case Highlights:
                return getHighlightsOrder();
            case Ideas:
                return getIdeasOrder();
            case Quotes:
                return getQuotesOrder();
            case Actions:
                return getActionsOrder();
            default:
                return null;
        }
    }

    /**
     * Fades the add button out and back in across a swipe and lowers it as it fades. Example: at
     * offset 0.25 alpha is 0.5; at 0.5 it is 0 and the button sits a quarter of the way from its
     * rest position to the content bottom; at 0.75 it is 0.5 again. Past the halfway point the
     * caption follows the incoming page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (addButton.getWidth() != 0) {
            // The add button fades and slides down while swiping between pages
            float fadeOut = Math.max(0.0F, 1.0F - positionOffset / 0.5F);
            float alpha = Math.max(Math.max(0.0F, (positionOffset - 0.5F) / 0.5F), fadeOut);
            float distance = getContentRoot().getHeight() - addButtonY;
            addButton.setAlpha(alpha);
            addButton.setY(addButtonY + (1.0F - alpha) * distance * 0.25F);
            if (positionOffset > 0.5F) {
                position++;
            }
            if (!TextUtils.equals(addText.getText(), getText(getAddTitle(position)))) {
                int title = getAddTitle(position);
                // The caption changes on a later frame, outside the scroll callback. Both the
                // check and the posted update read addTitles by the page's type.
                addText.post(new Runnable() {
                    @Override
                    public void run() {
                        addText.setText(title);
                    }
                });
            }
        }
    }

    /**
     * Changes the privacy of the selected notes. Every item, selected or not, may yield an upload
     * request from the data store; these are grouped under a policy that fails the group if any
     * task fails. Selected notes whose flag differs are updated along with their caches and
     * batched. The counts include every selected note, whether or not its flag changed.
     */
    void setNotesPublic(boolean makePublic, boolean includeVital, ShareCounts counts) {
        if (!isActive()) {
            return;
        }
        User user = getApp().getSessionManager().getUser();
        if (user == null) {
            return;
        }
        BVDocuments documents = new BVDocuments();
        ParallelTask group = new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED);
        counts.fromSelection = true;
        adaptersLock.lock();
        for (VitalViewModel.DocumentType type : VitalViewModel.DocumentType.values()) {
            DocumentList list = pageAdapters[type.ordinal()];
            if (list != null) {
                for (DocumentItem item : list) {
                    BVSharableDocument document = (BVSharableDocument) item.getDocument();
                    Request<BVDocument> syncJob = getApp().getDataStore().createFileUpload(this, document);
                    if (syncJob != null) {
                        group.addTask(syncJob.getRoot());
                    }
                    if (!item.isSelected()) {
                        continue;
                    }
                    if (document.getIsPublic() != makePublic) {
                        document.setIsPublic(makePublic);
                        document.updateUserCacheFrom(user);
                        document.updateBookCacheFrom(vital);
                        documents.add(document);
                    }
                    if (document instanceof Highlight) {
                        counts.highlights++;
                    }
                    if (document instanceof Idea) {
                        counts.ideas++;
                    }
                    if (document instanceof Quote) {
                        counts.quotes++;
                    }
                    if (document instanceof Action) {
                        counts.actions++;
                    }
                }
            }
        }
        adaptersLock.unlock();
        // The vital joins the batch only when its flag differs from makePublic and either
        // makePublic or includeVital is set; it is then marked public and recorded as having been
        // public.
        if ((makePublic || includeVital) && vital.getIsPublic() != makePublic) {
            vital.setIsPublic(true);
            vital.setWasPublic(true);
            vital.updateUserCacheFrom(user);
            documents.add(vital);
            Analytics.getInstance().logShareVital(vital, getAnalyticsContext(), counts.fromSelection);
        }
        // One batched write for all changed documents. The privacy change is reported only after that
        // write succeeds.
        if (!documents.isEmpty()) {
            RequestManager.getInstance().submit(documents.getWriteJob(getDb(), this)
                    .addListener(new RequestListener<BVDocuments>() {
                @Override
                public void onSuccess(BVDocuments written) {
                    ShareUtils.notifyPrivacyChanged(vital);
                }
            }));
        }
        // The upload group is submitted only when at least one upload exists, and separately from
        // the privacy write.
        if (group.getTaskCount() != 0) {
            RequestManager.getInstance().submit(new Request<>(getDb(), group));
        }
    }

    /**
     * Shared with pages so they can add to the view detail that finish reports.
     */
    public AnalyticsViewDetail getViewDetail() {
        return viewDetail;
    }

    public Vital getVital() {
        return vital;
    }

    /**
     * Same dimming rule as publishing, but independent of mode: any nonzero selection enables
     * delete and privacy.
     */
    private float getActionAlpha(int selectedCount) {
        return selectedCount == 0 ? 0.3F : 1.0F;
    }

    /**
     * Maps a page to its add caption by Page ordinal minus one. Example: Quotes, ordinal 3, gives
     * addTitles[2], the quote caption; Summary, ordinal 0, is clamped to index 0, the highlight
     * caption.
     */
    private int getAddTitle(int position) {
        Page page = pagerAdapter.getPages()[position];
        return addTitles[Math.max(0, page.ordinal() - 1)];
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    /**
     * Screen id passed to the input screen and used as this screen's identifier.
     */
    @Override
    public String getScreenId() {
        return "vital";
    }

    @Override
    public String getWatchDogPrefix() {
        return "VitalActivity";
    }

    protected int getLayoutResID() {
        return R.layout.activity_vital;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * The screen is not logged automatically.
     */
    @Override
    protected boolean shouldLogScreen() {
        return false;
    }

    /**
     * Creates one fragment per page in the given page array and carries the access flags into each
     * fragment's arguments.
     */
    static class VitalPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        boolean alien;
        boolean readOnly;
        boolean locked;
        boolean shared;
        SelectInfo selectInfo;
        Page[] pages;

        public VitalPagerAdapter(FragmentManager fragmentManager, Page[] pages, SelectInfo selectInfo, boolean alien,
                boolean readOnly, boolean shared, boolean locked) {
            super(fragmentManager);
            this.alien = alien;
            this.readOnly = readOnly;
            this.locked = locked;
            this.shared = shared;
            this.selectInfo = selectInfo;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        /**
         * Combines page kind and position, so rebuilding the adapter with a different page set
         * yields new ids instead of reusing a fragment of another kind. Example: Ideas (ordinal 2)
         * at position 1 gives 33; this stays unique while positions are below 16.
         */
        @Override
        public long getItemId(int position) {
            return pages[position].ordinal() * 16L + position;
        }

        /**
         * Instantiates the page's fragment class by reflection and gives it its page index, which
         * getFragment later matches against pager positions.
         */
        @Override
        public Fragment getItem(int position) {
            Class<? extends BaseDocumentsFragment> fragmentClass = pages[position].getFragmentClass();
            String key = pages[position].getKey();
            Fragment fragment = null;
            try {
                fragment = fragmentClass.newInstance();
            } catch (Throwable ignored) {}
            Bundle bundle = new Bundle();
            bundle.putInt("page_index", position);
            bundle.putBoolean("alien", alien);
            bundle.putBoolean("READ_ONLY", readOnly);
            bundle.putBoolean("shared", shared);
            SelectInfo info = selectInfo;
            // The document to select is handed to its page only once
            if (info != null && !TextUtils.isEmpty(info.documentId) && TextUtils.equals(key, selectInfo.pageKey)) {
                bundle.putString("db_id_to_select", selectInfo.documentId);
                selectInfo = null;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        public Page[] getPages() {
            return pages;
        }

        /**
         * Both titles get the same text. On a locked vital every tab but the first shows the lock
         * icon with its locked title and hides the plain title.
         */
        public View createTabView(Context context, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_vital_tab, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView lockedTitle = (TextView) view.findViewById(R.id.title_locked);
            View lockIcon = view.findViewById(R.id.locked);
            int titleRes = pages[position].getTitle();
            title.setText(titleRes);
            lockedTitle.setText(titleRes);
            boolean showLock = locked && position != 0;
            lockIcon.setVisibility(showLock ? View.VISIBLE : View.GONE);
            title.setVisibility(showLock ? View.GONE : View.VISIBLE);
            return view;
        }
    }

    /**
     * Page key and document id used to open a vital on a given page and note; the parcel order
     * must match in writeToParcel and in the parcel constructor.
     */
    public static class SelectInfo implements Parcelable {
        public static final Parcelable.Creator<SelectInfo> CREATOR = new Parcelable.Creator<SelectInfo>() {
            @Override
            public SelectInfo createFromParcel(Parcel parcel) {
                return new SelectInfo(parcel);
            }

            @Override
            public SelectInfo[] newArray(int size) {
                return new SelectInfo[size];
            }
        };
        public String pageKey;
        public String documentId;

        public SelectInfo() {}

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(pageKey);
            parcel.writeString(documentId);
        }

        public SelectInfo(String pageKey, String documentId) {
            this.pageKey = pageKey;
            this.documentId = documentId;
        }

        protected SelectInfo(Parcel parcel) {
            pageKey = parcel.readString();
            documentId = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * What publish does after making notes public: open the share sheet, show the overview dialog,
     * or stop.
     */
    protected enum ShareFlow {
        Share,
        Overview,
        EndFlow
    }

    /**
     * Filled by setNotesPublic: per-type counts of selected notes, plus whether they came from a
     * selection.
     */
    protected static class ShareCounts {
        public boolean fromSelection;
        public int highlights = 0;
        public int ideas = 0;
        public int quotes = 0;
        public int actions = 0;
    }

    /**
     * Ordinal order matters: setSelectionState indexes its icon array by it.
     */
    protected enum SelectionState {
        None,
        Custom,
        All
    }

    /**
     * Header layout states; isSelecting is true in any state but None.
     */
    public enum ViewMode {
        None,
        Options,
        Share
    }

    /**
     * Ordinal order matters: each document page sits one ordinal after its DocumentType, which
     * getNonEmptyPages and getAddTitle rely on, and getItemId folds the ordinal into item ids. The
     * key is matched against SelectInfo.pageKey.
     */
    public enum Page {
        Summary("page_summary", SummaryFragment.class, R.string.summary),
        Highlights("page_highlights", HighlightsFragment.class, R.string.highlights),
        Ideas("page_ideas", IdeasFragment.class, R.string.ideas),
        Quotes("page_quotes", QuotesFragment.class, R.string.quotes),
        Actions("page_actions", ActionsPage.class, R.string.actions);

        private String key;
        private Class<? extends BaseDocumentsFragment> fragmentClass;
        private int title;

        Page(String key, Class<? extends BaseDocumentsFragment> fragmentClass, int title) {
            this.key = key;
            this.fragmentClass = fragmentClass;
            this.title = title;
        }

        public Class<? extends BaseDocumentsFragment> getFragmentClass() {
            return fragmentClass;
        }

        public String getKey() {
            return key;
        }

        public int getTitle() {
            return title;
        }
    }
}
