package quotespage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentList;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.DocumentTouchCallback;
import app.documents.list.OptionsDocumentAdapter;
import app.documents.list.SelectableViewHolder;
import app.quotes.QuoteAdapter;
import app.util.ViewUtils;
import app.vital.model.VitalViewModel;
import ui.vital.BaseDocumentsFragment;

import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.activities.quote_new.params.QuoteParams;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;
import com.underline.booktracker.R;

/**
 * The Quotes page of the book screen: lists the vital's quotes, opens one in the quotes screen,
 * selects rows in select mode and reorders them by dragging when the page is editable.
 */
public class QuotesFragment extends BaseDocumentsFragment {
    RecyclerView recyclerView;
    View emptyStateView;
    BVLinearLayoutManager layoutManager;
    ItemTouchHelper touchHelper;
    QuoteAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (wasHidden()) return;
        recyclerView = findView(R.id.quotes);
        emptyStateView = findView(R.id.empty_state);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) return;

        adapter = new QuoteAdapter(getFragmentTag(), new DocumentRowViewHolder.RowConfig(
                readOnly ? DocumentRowViewHolder.RowContentMode.None : DocumentRowViewHolder.RowContentMode.AccessAndKindle,
                readOnly ? DocumentRowViewHolder.SaveState.Save : DocumentRowViewHolder.SaveState.Saved), this);
        layoutManager = new BVLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Rows scroll through the bottom padding, which leaves room for the add button.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, (int) ViewUtils.dpToPx(requireContext(), 10.0F), 0,
                (int) ViewUtils.dpToPx(requireContext(), readOnly ? 10.0F : 105.0F));

        touchHelper = new ItemTouchHelper(new ReorderCallback(adapter));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) return;
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity != null) {
            activity.registerFragment(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wasHidden()) return;
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity != null) {
            activity.unregisterFragment(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wasHidden()) return;
        recyclerView = null;
        emptyStateView = null;
        layoutManager = null;
        if (adapter != null) {
            adapter.clearItems();
        }
        adapter = null;
    }

    @Override
    public void setDocumentItems(DocumentList documentList) {
        super.setDocumentItems(documentList);
        if (getHostActivity() == null || documentList == null || adapter == null) return;

        adapter.replaceItems(documentList);
        boolean empty = adapter.getItems().size() == 0 && !readOnly;
        recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        emptyStateView.setVisibility(empty ? View.VISIBLE : View.GONE);

        scrollToSelectedQuote();
        touchHelper.attachToRecyclerView(!readOnly && !isSelectionMode() ? recyclerView : null);
    }

    /**
     * The id to select is used once: it is cleared before the scan.
     */
    private void scrollToSelectedQuote() {
        String quoteId = getSelectedDbId();
        if (TextUtils.isEmpty(quoteId)) return;
        clearSelectedDbId();
        DocumentList items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDocument().getDocumentId().contains(quoteId)) {
                layoutManager.scrollToPosition(i);
                return;
            }
        }
    }

    private void pushSelection() {
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity != null) {
            activity.setSelectedQuotes(adapter.getItems().countSelected());
        }
    }

    @Override
    public OptionsDocumentAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public VitalViewModel.DocumentType getSelectionCallback() {
        return VitalViewModel.DocumentType.Quotes;
    }

    @Override
    public void logMultiSelect(Analytics.MultiSelectSource multiSelectSource) {
        super.logMultiSelect(multiSelectSource);
        adapter.refreshAllStates();
        pushSelection();
    }

    @Override
    public void onSelectionToggle(int position) {
        if (getHostActivity() == null) return;
        DocumentItem item = adapter.getItems().get(position);
        item.setSelected(!item.isSelected());
        adapter.updateItemState(position, SelectableViewHolder.SelectionState.of(true, item.isSelected(), false));
        pushSelection();
    }

    /**
     * The add button of the Quotes page: a new quote for this vital is made in the quote editor.
     */
    @Override
    public void onAddClicked() {
        super.onAddClicked();
        VitalActivity activity = (VitalActivity) getHostActivity();
        Vital vital = getVital();
        if (activity == null || vital == null) return;
        Analytics.getInstance().logClick(Analytics.ClickId.add_quote, getAnalyticsContext());
        startActivity(NewQuoteActivity.createIntent(activity, vital, new QuoteParams(), true));
    }

    @Override
    public void onItemClick(int index) {
        VitalActivity activity = (VitalActivity) getHostActivity();
        if (activity == null) return;
        Analytics.getInstance().logClick(Analytics.ClickId.quote, getAnalyticsContext(), Analytics.ClickType.list,
                layoutManager.scrollFractionAt(index), index);
        Quote quote = adapter.getItems().get(index).getDocument();
        activity.openQuotes(quote.getDocumentId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_quotes;
    }

    @Override
    public String getScreenName() {
        return "quotes";
    }

    @Override
    public String getFragmentName() {
        return "PageQuotes";
    }

    /**
     * A drag that moved a row saves the new order on release; a press released without moving
     * enters select mode on that row.
     */
    class ReorderCallback extends DocumentTouchCallback {
        boolean moved;
        int heldPosition = -1;

        ReorderCallback(QuoteAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                moved = false;
                heldPosition = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                final VitalActivity activity = (VitalActivity) getHostActivity();
                if (activity == null || adapter == null) return;
                if (moved) {
                    activity.setQuotesOrder(adapter.getDocumentIds());
                } else {
                    final int position = heldPosition;
                    heldPosition = -1;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.enterSelectMode(VitalViewModel.DocumentType.Quotes, position);
                        }
                    }, 200L);
                }
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            moved = true;
            return super.onMove(recyclerView, source, target);
        }
    }
}
