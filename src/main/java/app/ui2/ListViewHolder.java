/*
 * A RecyclerView holder that carries a label and builds a tag from it. For example, label "feed"
 * in subclass RowHolder gives "feed.RowHolder".
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ListViewHolder extends RecyclerView.ViewHolder {

    String label;

    public ListViewHolder(String label, View itemView) {
        super(itemView);
        this.label = label;
    }

    public String getTagName() {
        return label + "." +this.getClass().getSimpleName();
    }
}
