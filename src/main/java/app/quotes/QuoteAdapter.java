/*
 * Builds quote rows for the shared options-document list by inflating an item layout, item_quote
 * unless setItemLayout picks another, and wrapping each one in a QuoteViewHolder.
 */
package app.quotes;

import app.documents.list.DocumentRowViewHolder;
import app.documents.list.OptionsDocumentAdapter;
import app.documents.list.SelectableViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.underline.booktracker.R;

public class QuoteAdapter extends OptionsDocumentAdapter {
    protected int itemLayout;

    public QuoteAdapter(String tag, DocumentRowViewHolder.RowConfig config, DocumentRowViewHolder.RowActions options) {
        super(tag, config, options);
        itemLayout = R.layout.item_quote;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        // listener must be a RowActions, or this cast throws ClassCastException when the first row
        // is created.
        final DocumentRowViewHolder.RowActions _options = (DocumentRowViewHolder.RowActions) listener;
        return new QuoteViewHolder(getName(), getOptions(), _options, view);
    }

    /**
     * Affects only holders created after the call, since inflated rows keep their views. The
     * layout needs an ImageView with id image for QuoteViewHolder.
     */
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }
}
