/*
 * Adds a RowConfig to the document adapter and requires a RowActions listener; subclasses read the
 * config through getOptions.
 */
package app.documents.list;

public abstract class OptionsDocumentAdapter extends DocumentAdapter {

    protected DocumentRowViewHolder.RowConfig options;

    public OptionsDocumentAdapter(String adapterTagName, DocumentRowViewHolder.RowConfig options, DocumentRowViewHolder.RowActions listener) {
        super(adapterTagName, listener);
        this.options = options;
    }

    public DocumentRowViewHolder.RowConfig getOptions() {
        return options;
    }
}
