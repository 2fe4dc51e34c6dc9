/*
 * Chooses one of two row layouts for each highlight document in a list. getItemViewType reads the
 * item's document and returns 0 or 1. onCreateViewHolder maps type 1 to a text holder built from
 * textLayoutRes and any other type to an image holder built from imageLayoutRes. Both holders
 * receive the adapter's name, options and listener.
 */
package highlights.ui;

import app.documents.list.DocumentRowViewHolder;
import app.documents.list.OptionsDocumentAdapter;
import app.documents.list.SelectableViewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.kindle.KindleHighlight;
import com.underline.booktracker.R;

public class HighlightAdapter extends OptionsDocumentAdapter {
    protected int textLayoutRes = R.layout.item_text_highlight;
    protected int imageLayoutRes = R.layout.item_image_highlight;

    public HighlightAdapter(String tag, DocumentRowViewHolder.RowConfig options, DocumentRowViewHolder.RowActions listener) {
        super(tag, options, listener);
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TextHighlightViewHolder(getName(), getOptions(), (DocumentRowViewHolder.RowActions) listener,
                        LayoutInflater.from(parent.getContext()).inflate(textLayoutRes, parent, false));
            default: 
                return new ImageHighlightViewHolder(getName(), getOptions(), (DocumentRowViewHolder.RowActions) listener,
                        LayoutInflater.from(parent.getContext()).inflate(imageLayoutRes, parent, false));
        }
    }

    /**
     * Only changes holders created after the call, since the layout is read inside
     * onCreateViewHolder.
     */
    public void setTextLayoutRes(int textLayoutRes) {
        this.textLayoutRes = textLayoutRes;
    }

    @Override
    public int getItemViewType(int position) {
        KindleHighlight h = (Highlight)items.get(position).getDocument();
        // Type 0 means image-only: no content and an image URL. A highlight with content and an
        // image still gets 1, so text wins. A highlight with neither also gets 1.
        return !h.hasContent() && h.hasImageUrl() ? 0 : 1;
    }
}
