/*
 * Shared base for the fragments that list a vital's documents inside VitalActivity and handle each
 * row's save, privacy, share and double-tap actions. The host activity supplies the current vital,
 * the selection state and the model, and actions return early when there is no host. Saving,
 * sharing and changing visibility can stop to start login; the action code and row position travel
 * in LoginParams and come back through onActivityResult, which replays the action a second later.
 * Changes are written through RequestManager and then shown by refreshing either one row or, when
 * the vital itself changed, all rows.
 */
package ui.vital;

import app.config.AppConfig;
import app.dialogs.SharePrivacyDialog;
import app.documents.list.DocumentItem;
import app.documents.list.DocumentList;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.OptionsDocumentAdapter;
import app.session.SessionManager;
import app.ui2.BaseActivity;
import app.ui2.PageFragment;
import app.util.ShareUtils;
import app.util.ViewUtils;
import app.vital.model.VitalViewModel;
import data.request.RequestListener;
import data.request.RequestManager;
import toast.Toaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.activities.document_stats.DocumentStatsActivity;
import com.veldenex.activities.login.LoginActivity;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.underline.booktracker.R;

/**
 * Flags come from onActivityCreated: alien defaults to true, and readOnly and shared default to false.
 * documentItems must be set before selection logging or any row callback.
 */
public abstract class BaseDocumentsFragment extends PageFragment implements DocumentRowViewHolder.RowActions {

    protected boolean alien;
    /**
     * readOnly switches onSaveClicked between copying the document and opening stats, and it
     * blocks auto-publishing on share and entering select mode on double tap.
     */
    protected boolean readOnly;
    protected boolean shared;
    /**
     * Row positions passed to the callbacks index into this list.
     */
    protected DocumentList documentItems;

    protected Vital getVital() {
        // The cast assumes the host is a VitalActivity; with no host this returns null.
        VitalActivity vitalActivity = (VitalActivity) getHostActivity();

        return (vitalActivity == null) ? null : vitalActivity.getVital();
    }

    public boolean isReadOnlyAndNotShared() {
        return readOnly && !shared;
    }

    public void logMultiSelect(Analytics.MultiSelectSource source) {
        if (source != null) {
            DocumentList items = documentItems;
            boolean wasInSelection = isSelectionMode();
            // wasInSelection comes from the host's state at call time and the count from the
            // list's selected rows; a null source logs nothing.
            int selectSize = items.countSelected();
            Analytics.getInstance().logMultiSelectChange(wasInSelection, getAnalyticsContext(), source, selectSize);
        }
    }

    /**
     * Returns null here, which makes notifyDocumentsChanged and notifyItemChanged do nothing until
     * a subclass supplies its adapter.
     */
    public OptionsDocumentAdapter getListAdapter() {
        return null;
    }

    /**
     * Redraws every row; used when a change, such as the vital's visibility, affects all rows at
     * once.
     */
    public void notifyDocumentsChanged() {
        if (!isAttachedToActivity())
            return;
        RecyclerView.Adapter adapter = getListAdapter();
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    /**
     * The host activity's vital changed: every row shows the vital's access state, so all rows
     * are refreshed.
     */
    public void onVitalChanged() {
        notifyDocumentsChanged();
    }

    /**
     * Refreshes one row by adapter position, with the same guards as notifyDocumentsChanged.
     */
    public void notifyItemChanged(int position) {
        if (!isAttachedToActivity())
            return;
        RecyclerView.Adapter adapter = getListAdapter();
        if (adapter == null)
            return;
        adapter.notifyItemChanged(position);
    }

    public DocumentList getDocumentItems() {
        return documentItems;
    }

    public void setDocumentItems(DocumentList items) {
        documentItems = items;
    }

    /**
     * Null by default; onDoubleTap2 passes whatever this returns to enterSelectMode.
     */
    public VitalViewModel.DocumentType getSelectionCallback() {
        return null;
    }

    public void onAddClicked() {
    }

    /**
     * True means the caller must stop: either there is no navigator, or the save limit was hit and
     * login started. Action code 0 and itemPos go into LoginParams so onActivityResult can retry onSaveClicked.
     */
    private boolean requireLoginToSave(final int itemPos) {
        AppConfig navigator = getNavigator();
        if (navigator == null)
            return true;
        if (!navigator.needsLoginToSaveDocumentWithLimit(getMainApplication()))
            return false;
        startLogin(R.string.save_book_note, R.string.to_save_more_need_account,
                R.string.login_or_signup_with_email_button_title, LoginActivity.LoginMode.LoginOrRegister, new LoginActivity.LoginParams(0, itemPos, 0), getAnalyticsContext(),
                Analytics.RequestLoginType.save);
        return true;
    }

    /**
     * getNavigator() must be non-null here. The action code is what onActivityResult reads back: 1 retries
     * onAccessClicked and 2 retries shareDocument.
     */
    private boolean requireLoginToShare(int action, final int itemPos) {
        AppConfig navigator = getNavigator();
        // If no login is needed, the caller goes on at once and no LoginParams are built.
        if (!navigator.needsLoginToShareBook(getMainApplication()))
            return false;
        startLogin(R.string.share_book, R.string.login_for_share,
                R.string.login_or_signup_with_email_button_title, LoginActivity.LoginMode.LoginOrRegister, new LoginActivity.LoginParams(action, itemPos, 0), getAnalyticsContext(),
                Analytics.RequestLoginType.share);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Login finished: retry the action that asked for it
        if (requestCode == 796) {
            VitalActivity vitalActivity = (VitalActivity) getHostActivity();
            if (vitalActivity == null)
                return;
            final LoginActivity.LoginParams params = parseLoginRequest(data);
            // The retry is posted on the main looper one second later and is skipped if the
            // fragment is not resumed by then, so a retry never runs against a paused screen.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!wasResumed())
                        return;

                    int itemPos = params.getSecondCode();
                    // Action codes other than 0, 1 and 2 fall through the switch and do nothing.
                    switch (params.getFirstCode()) {
                        case 0: {
                            onSaveClicked(itemPos);
                            break;
                        }
                        case 1: {
                            onAccessClicked(itemPos);
                            break;
                        }
                        case 2: {
                            shareDocument(itemPos);
                            break;
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onSaveClicked(int itemPos) {
        // Both the host and the vital must exist; with either missing the tap is ignored,
        // including its analytics.
        BaseActivity activity = getHostActivity();
        if (activity == null)
            return;
        Vital vital = getVital();
        if (vital == null)
            return;

        if (readOnly) {

            Analytics.getInstance().logClick(Analytics.ClickId.save_heart, getAnalyticsContext());

            DocumentItem item = documentItems.get(itemPos);
            // Rows already showing their actions are left alone, so a second tap after a save does
            // not copy twice.
            if (item.isActionsVisible()) {
                return;
            }

            SessionManager currentUser = getMainApplication().getSessionManager();

            final BVCopyableDocument copy;
            BVCopyableDocument document = (BVCopyableDocument) item.getDocument();
            // DB.copy builds the batch of documents to write for the current user's copy; an empty
            // batch means there is nothing to save.
            BVDocuments data = DB.copy(document, vital, currentUser);
            if (data.isEmpty()) {
                return;
            }

            // The login gate is checked only when the batch holds more than one document; for
            // example, a batch of 2 at the save limit starts login with this row's position and
            // stops here.
            if ((data.size() > 1) && requireLoginToSave(itemPos)) {
                return;
            }

            // The write is submitted before the copy is read from the batch and before the session
            // and the save counter are updated.
            RequestManager.getInstance().submit(data.getWriteJob(getFragmentTag(), activity));
            copy = DB.getCopyDocument(data);
            currentUser.copyDocument(document);

            document.setSaveCounter(document.getSaveCounter() + 1);
            // Showing the row's actions marks it as saved, which the check above relies on for
            // later taps.
            item.setActionsVisible(true);
            notifyItemChanged(itemPos);

            // The toast sits 100 dp above the bottom of getView().
            Toaster.show(activity, getView().getBottom() - ViewUtils.dpToPx(activity, 100), (ViewGroup) getView(), R.string.saved_to_my_books,
                    new Toaster.ToastAction() {
                        @Override
                        public void onAction() {
                            BaseActivity activity1 = getHostActivity();
                            if (activity1 == null)
                                return;
                            String deepLink;
                            // The toast action opens the copy through a deep link chosen by its
                            // type; types other than the four below get an empty link.
                            if (copy instanceof Highlight) {
                                String vital0 = ((Highlight) copy).getVital();
                                deepLink = DeepLinkRouter.highlightPath(vital0, copy.getDocumentId());
                            } else if (copy instanceof Idea) {
                                String vital0 = ((Idea) copy).getVital();
                                deepLink = DeepLinkRouter.ideaPath(vital0, copy.getDocumentId());
                            } else if (copy instanceof Quote) {
                                String vital0 = ((Quote) copy).getVital();
                                deepLink = DeepLinkRouter.quotePath(vital0, copy.getDocumentId());
                            } else if (copy instanceof Action) {
                                String vital0 = ((Action) copy).getVital();
                                deepLink = DeepLinkRouter.actionPath(vital0, copy.getDocumentId());
                            } else {
                                deepLink = "";
                            }
                            startActivity(MainActivity.createIntent(activity1, deepLink, Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
            );
            // After the single-row refresh above, all rows are refreshed too.
            notifyDocumentsChanged();
        } else {
            Analytics.getInstance().logClick(Analytics.ClickId.item_card_stats, getAnalyticsContext());
            // Editable lists use the same button to open the document's stats screen, with the
            // document's content as the title.
            BVDocument from = documentItems.get(itemPos).getDocument();
            startActivity(
                    DocumentStatsActivity.newIntent(activity,
                            from,
                            false,
                            DB.getContentAsTitle(activity, from)
                    ),
                    DocumentStatsActivity.openAnimationBundle(activity)
            );
        }
    }

    @Override
    public void onAccessClicked(int itemPos) {
        Analytics.getInstance().logClick(Analytics.ClickId.item_card_privacy, getAnalyticsContext());
        // The click is logged before the login check, so it counts even when login starts.
        showVisibilityDialog(itemPos);
    }

    private void showVisibilityDialog(final int itemPos) {
        BaseActivity activity = getHostActivity();
        if (activity == null)
            return;
        if (requireLoginToShare(1, itemPos))
            return;

        BVSharableDocument document = (BVSharableDocument) getDocumentItems().get(itemPos).getDocument();
        // The dialog shows public only when both the document and the vital are public; a public
        // note in a private vital shows as private.
        boolean isPublic = document.getIsPublic() && isAccessPublic();
        new SharePrivacyDialog(
                activity,
                getAnalyticsContext(),
                getView(),
                R.string.note_visibility,
                R.string.public_note_desc,
                R.string.private_note_desc,
                isPublic,
                true,
                new SharePrivacyDialog.ShareChangeListener() {
                    @Override
                    public void onShareChanged(boolean isPublicNew) {
                        // Called with the user's choice; setDocumentPublic writes only what
                        // actually changes.
                        setDocumentPublic(itemPos, isPublicNew);
                    }
                }
        ).show();
    }

    @Override
    public boolean isAccessPublic() {
        BVSharableDocument sharableDocument = getVital();
        if (sharableDocument == null)
            return false;
        return sharableDocument.getIsPublic();
    }

    @Override
    public void onShareClicked(int itemPos) {
        Analytics.getInstance().logClick(Analytics.ClickId.item_card_share, getAnalyticsContext());
        shareDocument(itemPos);
    }

    private void shareDocument(final int itemPos) {
        final BaseActivity activity = getHostActivity();
        if (activity == null)
            return;
        if (requireLoginToShare(2, itemPos))
            return;

        BVSharableDocument document = (BVSharableDocument) getDocumentItems().get(itemPos).getDocument();
        // Unless read-only, sharing first makes the document public when it or the vital is
        // private.
        if (!(isAccessPublic() & document.getIsPublic()) && !readOnly) {
            setDocumentPublic(itemPos, true);
        }
        // The host is hidden while the share UI runs and shown again when it finishes, in both
        // cases only if the fragment is still attached.
        ShareUtils.shareDocument(activity, activity, getAnalyticsContext(), document, 3, new ShareUtils.ShareResultListener() {
            @Override
            public void onFinished(boolean success) {
                if (!isAttachedToActivity())
                    return;
                setHiddenInActivity(false);
            }

            @Override
            public void onStarted() {
                if (!isAttachedToActivity())
                    return;
                setHiddenInActivity(true);
            }
        });
    }

    private void setDocumentPublic(int itemPos, boolean isPublicNew) {
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity == null)
            return;

        User user = getMainApplication().getSessionManager().getUser();
        if (user == null)
            return;

        Vital vital = getVital();
        if (vital == null)
            return;

        // Builds one batch: the vital when it must turn public, and the document when its
        // visibility differs from the requested one.
        BVSharableDocument document = (BVSharableDocument) getDocumentItems().get(itemPos).getDocument();
        BVDocuments data = new BVDocuments();
        boolean vitalEdited = false;
        // Making a document public inside a private vital also makes the vital public; making a
        // document private never changes the vital.
        if (isPublicNew && !vital.getIsPublic()) {
            vitalEdited = true;
            vital.setIsPublic(true);
            vital.setWasPublic(true);
            vital.updateUserCacheFrom(user);
            data.add(vital);
            // The model gets DB.duplicate(vital), not the object added to data.
            Vital paidDuplicate = DB.duplicate(vital);
            activity.getModel().setVital(paidDuplicate);
            Analytics.getInstance().logShareVital(vital, getAnalyticsContext(), false);
        }
        // Before its visibility flips, the document's cached user and book data are refreshed from
        // the current user and vital.
        if (document.getIsPublic() != isPublicNew) {
            document.updateUserCacheFrom(user);
            document.updateBookCacheFrom(vital);
            document.setIsPublic(isPublicNew);
            data.add(document);
        }

        // With no change nothing is written; for example, setting an already public document
        // public in a public vital leaves data empty.
        if (!data.isEmpty()) {
            RequestManager.getInstance().submit(data.getWriteJob(getFragmentTag(), activity).addListener(new RequestListener<BVDocuments>() {
                @Override
                public void onSuccess(BVDocuments item) {
                    // Privacy listeners are told only after the write succeeds.
                    ShareUtils.notifyPrivacyChanged(vital);
                }
            }));
            // A changed vital alters every row's shown access, so all rows refresh; otherwise only
            // the edited row does.
            if (vitalEdited) {
                notifyDocumentsChanged();
            } else {
                notifyItemChanged(itemPos);
            }
        }
    }

    @Override
    public String getAnalyticsCategory() {
        BVSharableDocument vital = getVital();
        // Strips the book/ prefix, so a book value of book/abc gives abc; null when there is no
        // vital or no book.
        return (vital == null || vital.getBook() == null) ?
                null :
                vital.getBook().replace("book/", "");
    }

    @Override
    public Boolean getAnalyticsFlag() {
        // Autoboxed; true only for read-only lists that are not shared.
        return isReadOnlyAndNotShared();
    }

    @Override
    public String getAnalyticsExtra() {
        BVDocument vital = getVital();
        return vital == null ? null : vital.getDocumentId();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // getArguments() must be non-null before this runs.
        alien = getArguments().getBoolean("alien", true);
        readOnly = getArguments().getBoolean("READ_ONLY", false);
        shared = getArguments().getBoolean("shared", false);
    }

    public String getSelectedDbId() {
        // Uses the same key that clearSelectedDbId removes, so after clearing this returns null.
        return getArguments().getString("db_id_to_select");
    }

    @Override
    public boolean isSelectionMode() {
        VitalActivity vitalActivity = (VitalActivity) getHostActivity();

        // Without a host this reports no selection mode.
        return vitalActivity == null ? false : vitalActivity.isSelecting();
    }

    @Override
    public void onSelectionToggle(int position) {
    }

    public void clearSelectedDbId() {
        getArguments().remove("db_id_to_select");
    }


    // Unused row callbacks
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onBookClick(int position) {
    }

    @Override
    public void onUserClick(int position) {
    }

    @Override
    public void onItemAction(int position) {
    }

    @Override
    public void onDoubleTap2(int itemId) {
        VitalActivity vitalActivity = (VitalActivity) getHostActivity();

        if (vitalActivity == null) {
            return;
        }

        // Select mode starts only in editable lists and only when the host is in ViewMode.None, so
        // a double tap while another mode is active is ignored.
        if (!readOnly && (vitalActivity.getMode() == VitalActivity.ViewMode.None)) {
            vitalActivity.enterSelectMode(getSelectionCallback(), itemId);
        }
    }
}
