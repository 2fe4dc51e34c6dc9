/*
 * Shows the host's action documents in a vertical list, keeping only documents already stored in
 * the database, and lets the user open, multi-select, add or drag-reorder them. Views are looked
 * up in onViewCreated, then the adapter, layout manager and touch helper are built in
 * onActivityCreated, and setDocumentItems relies on both having run. Each new list replaces the
 * adapter contents, switches between the list and the empty-state view, scrolls to a pending
 * search match and re-attaches the touch helper for the current mode. Selection counts and item
 * taps go to the host activity; lifecycle callbacks return early when wasHidden() is true, and
 * host calls are skipped when there is no host activity.
 */
package app.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.documents.list.OptionsDocumentAdapter;
import app.documents.list.DocumentItem;
import app.documents.list.DocumentList;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.SelectableViewHolder;
import app.util.ViewUtils;
import app.vital.model.VitalViewModel;

import actions.ActionsAdapter;

import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.Action;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;

import ui.vital.BaseDocumentsFragment;

public class ActionsPage extends BaseDocumentsFragment {
    RecyclerView recyclerView;
    BVLinearLayoutManager layoutManager;
    ItemTouchHelper itemTouchHelper;
    View emptyStateView;
    ActionsAdapter adapter;

    // FUNCTIONS

    private void scrollToSearchMatch() {
        // The pending selected id is used only once: it is cleared before searching, so a later
        // list update won't scroll again, even when no row matched.
        String searchDocId = getSelectedDbId();
        if (!TextUtils.isEmpty(searchDocId)) {
            clearSelectedDbId();
            DocumentList documentList = adapter.getItems();
            for (int i = 0; i < documentList.size(); i++) {
                DocumentItem documentItem = documentList.get(i);
                final String docId = documentItem.getDocument().getDocumentId();
                // This is a substring match, not equality, and the first match wins: a search id
                // "12" stops at a row with id "a12b" before reaching a later row with id "12".
                if (docId.contains(searchDocId)) {
                    // An offset of 0 puts the matched row at the top edge of the list.
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    }

    private void pushSelection() {
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity == null) {
            return;
        }
        // Only the number of selected items is sent, not their ids.
        activity.setSelectedActions(adapter.getItems().countSelected());
    }

    private void openActionAt(int index) {
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity == null) {
            return;
        }
        // Assumes every item in this adapter wraps an Action and that index is a valid adapter
        // position.
        Action action = (Action) adapter.getItems().get(index).getDocument();
        activity.openActions(action.getDocumentId());
    }

    private void setEmptyState(boolean empty) {
        // INVISIBLE rather than GONE keeps the layout space of both views, so swapping them
        // doesn't reflow the page.
        recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        emptyStateView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    private void attachTouchHelper() {
        // Dragging is only enabled when the page is editable and not in selection mode; passing
        // null detaches the helper from any list it was attached to.
        boolean attachHandler = !readOnly && !isSelectionMode();
        itemTouchHelper.attachToRecyclerView(attachHandler ? recyclerView : null);
    }

    // METHODS

    @Override
    public OptionsDocumentAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public VitalViewModel.DocumentType getSelectionCallback() {
        return VitalViewModel.DocumentType.Actions;
    }

    @Override
    public void logMultiSelect(Analytics.MultiSelectSource multiSelectSource) {
        super.logMultiSelect(multiSelectSource);
        // After the base class logs the multi-select entry, every row's selection state is rebound
        // and the new count is reported.
        adapter.refreshAllStates();
        pushSelection();
    }

    @Override
    public void onSelectionToggle(int position) {
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity == null) {
            return;
        }
        DocumentItem documentItem = adapter.getItems().get(position);
        // The item's own flag is flipped first, so the state given to the adapter and the count
        // pushed to the host both see the new value.
        documentItem.setSelected(!documentItem.isSelected());
        adapter.updateItemState(position, SelectableViewHolder.SelectionState.of(true, documentItem.isSelected(), false));
        pushSelection();
    }

    @Override
    public void onAddClicked() {
        super.onAddClicked();
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity == null) {
            return;
        }
        Analytics.getInstance().logClick(Analytics.ClickId.add_action, getAnalyticsContext());
        activity.addAction();
    }

    @Override
    public void setDocumentItems(DocumentList documentList) {
        super.setDocumentItems(documentList);
        VitalActivity activity = (VitalActivity) getHostActivity();
        // The base class has already received the list, even when this early return leaves the
        // adapter unchanged.
        if (activity == null || documentList == null) {
            return;
        }
        // Drops documents that are not yet in the database, so every row shown here has a stored
        // copy.
        final DocumentList list = documentList.filter(new DocumentList.DocumentMatcher() {
            @Override
            public boolean matches(DocumentItem documentItem) {
                return documentItem.getDocument().isDocumentInDatabase();
            }
        });
        adapter.replaceItems(list);
        // Read-only pages never show the empty-state view, so an empty read-only page keeps the
        // blank list visible.
        boolean empty = adapter.getItems().size() == 0 && !readOnly;
        setEmptyState(empty);
        // Scrolling runs after replaceItems, so the positions it finds refer to the filtered list.
        scrollToSearchMatch();
        // This is re-checked on every update because readOnly or selection mode may have changed
        // since the last list.
        attachTouchHelper();
    }

    // FRAGMENT LIFECYCLE

    @Override
    public String getFragmentName() {
        return "PageActions";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the page was hidden, the view lookups and adapter setup were skipped, so there is
        // nothing to release.
        if (wasHidden()) {
            return;
        }
        recyclerView = null;
        emptyStateView = null;
        layoutManager = null;
        if (adapter != null) {
            // Clearing the items before dropping the reference releases the documents the adapter
            // held.
            adapter.clearItems();
        }
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wasHidden()) {
            return;
        }
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity != null) {
            // Paired with registerFragment in onResume(); both are skipped under the same wasHidden()
            // check.
            activity.unregisterFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) {
            return;
        }
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity != null) {
            activity.registerFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (wasHidden()) {
            return;
        }
        // Only the views are looked up here; the adapter and layout manager are attached later, in
        // onActivityCreated.
        recyclerView = (RecyclerView) findView(com.underline.booktracker.R.id.actions);
        emptyStateView = findView(com.underline.booktracker.R.id.empty_state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) {
            return;
        }

        // hasVital is only used for the bottom padding below.
        final boolean hasVital = getVital() != null;

        // Read-only pages get the None content mode, SaveState.Save and flagged rows, while
        // editable pages get the other content mode and SaveState.Saved; the page itself is passed
        // as the row listener.
        adapter = new ActionsAdapter(getFragmentTag(), new DocumentRowViewHolder.RowConfig(readOnly ? DocumentRowViewHolder.RowContentMode.None : DocumentRowViewHolder.RowContentMode.AccessAndKindle, readOnly ? DocumentRowViewHolder.SaveState.Save : DocumentRowViewHolder.SaveState.Saved).withFlagged(readOnly), this);
        recyclerView.setAdapter(adapter);

        layoutManager = new BVLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // With clipToPadding off, rows scroll through the padding; the bottom padding is 10dp only
        // for read-only pages that have a vital and 105dp otherwise, which leaves room below the
        // last row.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, (int) ViewUtils.dpToPx(getContext(), 10.0F), 0, (int) ViewUtils.dpToPx(getContext(), (readOnly && hasVital) ? 10.0F : 105.0F));

        // The helper is created but not attached here; attachTouchHelper decides on each list
        // update whether drags are enabled.
        itemTouchHelper = new ItemTouchHelper(new ActionsTouchCallback(this, adapter));
    }

    @Override
    protected int getLayoutId() {
        return com.underline.booktracker.R.layout.page_actions;
    }

    @Override
    public String getScreenName() {
        return "actions";
    }

    @Override
    public void onItemClick(int index) {
        if (getHostActivity() == null) {
            return;
        }
        // Logs the tapped index together with its scroll fraction before the action is opened.
        Analytics.getInstance().logClick(Analytics.ClickId.action, getAnalyticsContext(), Analytics.ClickType.list, layoutManager.scrollFractionAt(index), index);
        openActionAt(index);
    }

}
