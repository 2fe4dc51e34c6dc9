/*
 * RecyclerView adapter base that carries a name, set once in the constructor and read back.
 */
package app.ui2;

import androidx.recyclerview.widget.RecyclerView;

public abstract class NamedItem<T extends ListViewHolder> extends RecyclerView.Adapter<T> {

    protected String name;

    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
