/*
 * Keeps a DocumentList as the data behind a selectable document list and binds each row to a
 * SelectableViewHolder. Bulk changes such as replaceItems and setDocumentsOrdered refill the list
 * and redraw every row. Selection changes go through updateItemState as a SelectionState payload,
 * which the three-argument onBindViewHolder turns into an animated transition. The listener
 * decides whether selection mode is on at each bind.
 */
package app.documents.list;

import com.veldenex.core.db.BVDocuments;

import app.ui2.NamedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DocumentAdapter extends NamedItem<SelectableViewHolder> {

    protected DocumentList items = new DocumentList();
    protected SelectableViewHolder.SelectionListener listener;

    public DocumentAdapter(String tagName, SelectableViewHolder.SelectionListener listener) {
        super(tagName);

        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public SelectableViewHolder.SelectionListener getListener() {
        return listener;
    }

    public DocumentList getItems() {
        return items;
    }
    public ArrayList<String> getDocumentIds() {
        return items.getDocumentDbIds();
    }

    /**
     * Moves one item by swapping it with its neighbour step by step, so the items in between shift
     * by one. For example, moving from 1 to 3 swaps (1,2) then (2,3), and the old items 2 and 3
     * end up at 1 and 2.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        this.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder survey, int position) {
        DocumentItem item = items.get(position);
        survey.bind(item, SelectableViewHolder.SelectionState.of(listener.isSelectionMode(), item.isSelected(), false));
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read, and it must be a SelectionState like the ones posted by
        // updateItemState.
        if (payloads.size() != 0) {
            SelectableViewHolder.SelectionState mode = (SelectableViewHolder.SelectionState) payloads.get(0);
            holder.animateSelection(items.get(position), mode);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void replaceItems(DocumentList items) {
        this.items.replaceWith(items);
        notifyDataSetChanged();
    }

    public void setDocumentsOrdered(BVDocuments docs, ArrayList<String> ordering) {
        items.replaceDocumentsOrdered(docs, ordering);
        notifyDataSetChanged();
    }

    public void updateItemState(int index, SelectableViewHolder.SelectionState state) {
        notifyItemChanged(index, state);
    }

    /**
     * Posts each row's current state as a payload so rows animate to it; an empty list returns
     * before the listener is read.
     */
    public void refreshAllStates() {
        int count = getItemCount();
        if (count == 0) {
            return;
        }

        boolean selectable = this.listener.isSelectionMode();
        for (int i = 0; i < count; i++) {
            updateItemState(i, SelectableViewHolder.SelectionState.of(selectable, items.get(i).isSelected(), false));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
