/*
 * Supplies VitalViewHolder rows for the document list and passes the adapter's name, selection
 * listener and list mode to each holder. Rows are inflated from a layout that defaults to
 * item_vital and can be replaced.
 */
package app.vitals.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.documents.list.DocumentAdapter;
import app.documents.list.SelectableViewHolder;

import com.underline.booktracker.R;

public class VitalAdapter extends DocumentAdapter {

    protected int layoutRes = R.layout.item_vital;

    VitalViewHolder.VitalListMode mode;

    public VitalAdapter(String tagName, VitalViewHolder.VitalListMode mode, SelectableViewHolder.SelectionListener selectionListener) {
        super(tagName, selectionListener);

        this.mode = mode;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(final ViewGroup viewGroup, int itemType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(layoutRes, viewGroup, false);
        return new VitalViewHolder(getName(), listener, mode, view);
    }

    /**
     * Affects only holders created after the call; rows that are already inflated keep their
     * layout.
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
}
