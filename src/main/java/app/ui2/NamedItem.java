package app.ui2;

import adapter.AdapterItem;

public abstract class NamedItem<T extends ListViewHolder> extends AdapterItem<T> {

    protected String name;

    /**
     * Stores the name as given, null included. Subclasses may reassign it.
     */
    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
