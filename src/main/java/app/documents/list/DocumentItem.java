/*
 * Wraps one document with the row's display data: title, tags, and the selected and
 * actions-visible flags, which DocumentList keeps across reloads by reusing the same item.
 */
package app.documents.list;

import com.veldenex.core.db.BVDocument;

import java.util.ArrayList;

public class DocumentItem  {
    protected ArrayList<String> tags;
    protected boolean selected;
    protected boolean actionsVisible;

    protected String title;

    public BVDocument document;

    public DocumentItem(BVDocument document) {
        this.document = document;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unchecked cast: T is picked by the caller's assignment, and a mismatch shows only as a
     * ClassCastException at that call site.
     */
    public  <T extends BVDocument> T getDocument() {
        return (T) document;
    }

    public boolean isActionsVisible() {
        return actionsVisible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActionsVisible(boolean actionsVisible) {
        this.actionsVisible = actionsVisible;
    }

    public void setDocument(BVDocument document) {
        this.document = document;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
