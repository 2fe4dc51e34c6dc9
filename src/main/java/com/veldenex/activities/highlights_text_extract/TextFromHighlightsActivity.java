/*
 * Shows a book's highlights as a multi-select list and returns the chosen ones to the caller. A
 * BVDocuments query built from the vital id in the intent feeds documentsListener, which rebuilds
 * highlightItemList, prunes selectedHighlights to what is still listed and pushes the items to the
 * adapter. The listener is attached in onResume and removed in onPause. Row taps come back through
 * onSelectionToggle, which keeps the item flags, selectedHighlights, the status text and the
 * menu's look in step. The add button finishes with RESULT_OK and the selected highlights as a
 * parcelable list under "text".
 */
package com.veldenex.activities.highlights_text_extract;

import app.documents.list.DocumentItem;
import app.documents.list.DocumentList;
import app.documents.list.DocumentRowViewHolder;
import app.documents.list.SelectableViewHolder;

import app.ui2.BaseActivity;
import app.util.ViewUtils;

import highlights.ui.HighlightAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;
import com.underline.booktracker.R;

import java.util.ArrayList;

public class TextFromHighlightsActivity extends BaseActivity implements DocumentRowViewHolder.RowActions {

    View backButton;
    TextView statusText;
    RecyclerView highlightsList;
    HighlightAdapter adapter;
    BVLinearLayoutManager layoutManager;
    View emptyImage;
    View emptyText;
    View multiSelectMenu;
    View multiSelectAddButton;

    String vitalId;
    String ownerDbId;

    /**
     * Items shown by the adapter, in query order; countSelected reads each item's selected flag.
     */
    HighlightItemList highlightItemList = new HighlightItemList();

    BVDocuments.Query query;

    /**
     * Every query change rebuilds the list, then prunes the selection so it holds only highlights
     * still shown, and finally updates the empty view.
     */
    BVDocuments.Query.Listener documentsListener = new BVDocuments.Query.Listener() {

        @Override
        public void onDocumentsChange(Throwable error, BVDocuments documents) {
            if (!isAlive()) return;
            // A null documents argument leaves the current list as it is; the error argument is
            // not read.
            if (null == documents) return;

            highlightItemList.replaceDocuments(documents);
            highlightItemList.retainListed(selectedHighlights);
            adapter.replaceItems(highlightItemList);
            updateEmptyState(highlightItemList.size() == 0);
        }
    };

    public static class HighlightItemList extends DocumentList {

        @Override
        public void replaceDocuments(BVDocuments documents) {

            // The new list is built before clearing and reuses the item findItem returns where
            // there is one, so an existing item object and its selected flag survive a refresh.
            ArrayList<DocumentItem> newList = new ArrayList<>();
            for (BVDocument brd : documents) {
                Highlight highlight = (Highlight) brd;
                // Highlights without content are left out, so they can never be selected or
                // returned.
                if (!highlight.hasContent()) continue;

                DocumentItem item = findItem(highlight);
                if (null == item) item = new DocumentItem(highlight);

                newList.add(item);
            }
            clear();
            addAll(newList);
        }

        /**
         * Drops highlights that no longer have an item in this list, and takes each listed item's
         * document for the others. Unlike findItem, this leaves the items' documents as they are.
         */
        private void retainListed(ArrayList<Highlight> highlights) {
            ArrayList<Highlight> listed = new ArrayList<>();
            for (Highlight highlight : highlights) {
                for (DocumentItem item : this) {
                    if (TextUtils.equals(item.getDocument().getDocumentId(), highlight.getDocumentId())) {
                        listed.add((Highlight) item.getDocument());
                        break;
                    }
                }
            }
            highlights.clear();
            highlights.addAll(listed);
        }
    }

    /**
     * Selected highlight documents in the order they were picked; they are returned to the caller
     * in this order.
     */
    ArrayList<Highlight> selectedHighlights = new ArrayList<>();

    @Override
    public void onSelectionToggle(int position) {
        if (!isAlive()) return;

        DocumentItem item = highlightItemList.get(position);
        // The item flag and selectedHighlights change together, so the status count and the
        // returned list agree.
        item.setSelected(!item.isSelected());

        if (item.isSelected()) {
            selectedHighlights.add((Highlight) item.getDocument());
        } else {
            selectedHighlights.remove(item.getDocument());
        }

        // Only this row is redrawn, with selection mode on and its new selected state.
        adapter.updateItemState(position, SelectableViewHolder.SelectionState.of(true, item.isSelected(), false));
        // The count comes from the item flags, not from selectedHighlights.
        final int countSelected = highlightItemList.countSelected();

        statusText.setText(getStatusMessage(countSelected));

        // make the multi-select menu look enabled or disabled based on selection
        multiSelectMenu.setAlpha(countSelected == 0 ? 0.35f : 1);
    }


    @Override
    public String getWatchDogPrefix() {
        return "TextFromHighlightsActivity";
    }

    @Override
    public String getScreenId() {
        return "text_from_hgh";
    }

    protected int getLayoutId() {
        return R.layout.activity_text_from_highlights;
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    public static Intent createIntent(Context context, String bookVitalParcelLocalId, String ownerDbId) {
        Intent intent = new Intent(context, TextFromHighlightsActivity.class);
        intent.putExtra("vital_id", bookVitalParcelLocalId);
        intent.putExtra("owner_db_id", ownerDbId);
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton = findViewById(R.id.x);
        statusText = (TextView) findViewById(R.id.status);
        highlightsList = (RecyclerView) findViewById(R.id.highlights);
        emptyImage = findViewById(R.id.empty_image);
        emptyText = findViewById(R.id.empty_text);
        multiSelectMenu = findViewById(R.id.multi_select_menu);
        multiSelectAddButton = findViewById(R.id.multi_select_add);

        layoutManager = new BVLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        highlightsList.setLayoutManager(layoutManager);

        // The activity passes itself as RowActions, so row taps reach onSelectionToggle and the
        // empty handlers below.
        adapter = new HighlightAdapter(getWatchDogName(),new DocumentRowViewHolder.RowConfig(DocumentRowViewHolder.RowContentMode.None, DocumentRowViewHolder.SaveState.None), this);

        highlightsList.setAdapter(adapter);
        // With no item animator, replacing the items on each query change does not animate the
        // rows.
        highlightsList.setItemAnimator(null);

        // Adds 10dp of top and bottom padding; with clipping off, rows scroll through the padded
        // area.
        highlightsList.setPadding(0, (int) ViewUtils.dpToPx(this, 10), 0, (int) ViewUtils.dpToPx(this, 10));
        highlightsList.setClipToPadding(false);

        // Starts with the zero-selection prompt.
        statusText.setText(getStatusMessage(0));

        ownerDbId = getIntent().getStringExtra("owner_db_id");
        vitalId = getIntent().getStringExtra("vital_id");
        // The query is created here, but reports changes only after onResume adds the listener.
        query = BVDocuments.getQuery(getWatchDogName(), "highlights", "vital", vitalId, true, Highlight.class);

        backButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });

        multiSelectAddButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                handleAddClick(TextFromHighlightsActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After destroy, the query is cleared and the view, list and listener references are
        // dropped.
        highlightsList = null;
        if (null != adapter) adapter.clearItems();
        adapter = null;
        layoutManager = null;
        emptyImage = null;
        emptyText = null;

        if (null != highlightItemList) highlightItemList.clear();
        highlightItemList = null;

        if (null != query) query.clear();
        query = null;
        documentsListener=null;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Removing the listener while paused stops list rebuilds when the screen is not in front.
        if (null != query) query.removeListener(documentsListener);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-adding the listener on each resume restarts updates from the query.
        query.addListener(documentsListener);
    }

    void updateEmptyState(boolean visible) {
        emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyImage.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    // Multi-select highlights and add to vital
    private String getStatusMessage(int countSelected) {
        // Zero shows the add prompt and one a fixed singular text; larger counts are formatted
        // into items_selected, for example 3.
        if (countSelected == 0) {
            return getString(R.string.add_highlights_to_idea);
        }
        else if (1 == countSelected) {
            return getString(R.string.one_highlight_selected);
        }
        else {
            return getString(R.string.items_selected, countSelected);
        }
    }


    private void returnSelection() {
        if (!isAlive()) return;

        Intent intent = new Intent();

        // The list is sent in selection order; with nothing selected the result is still RESULT_OK
        // with an empty list.
        intent.putParcelableArrayListExtra("text", selectedHighlights);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Static entry point used by the add button's listener.
     */
    static void handleAddClick(TextFromHighlightsActivity _this) {
        _this.returnSelection();
    }


    /**
     * This handler and the other row-action handlers below have empty bodies, so rows on this
     * screen react only through onSelectionToggle.
     */
    @Override
    public void onItemClick(int adapterPosition) {

    }

    @Override
    public void onBookClick(int adapterPosition) {

    }

    @Override
    public void onShareClicked(int adapterPosition) {

    }

    @Override
    public void onAccessClicked(int adapterPosition) {

    }


    @Override
    public void onUserClick(int adapterPosition) {
    }

    @Override
    public void onDoubleTap2(int adapterPosition) {

    }

    @Override
    public String getAnalyticsTag() {
        // The analytics tag and subtitle are the vital id and owner database id taken from the
        // intent.
        return vitalId;
    }

    @Override
    public String getAnalyticsSubtitle() {
        return ownerDbId;
    }

    @Override
    public String getAnalyticsScreenName() {
        return "idea";
    }

    @Override
    public void onItemAction(int adapterPosition) {

    }

    @Override
    public void onSaveClicked(int adapterPosition) {

    }
    @Override
    public boolean isAccessPublic(){
        return true;
    }


    @Override
    public boolean isSelectionMode() {
        return true;
    }
}
