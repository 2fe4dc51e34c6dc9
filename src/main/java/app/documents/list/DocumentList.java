/*
 * Holds the rows of a document list and rebuilds them from fresh document sets. An existing item,
 * with its selection and title, is kept when a document with the same getDocumentId comes back.
 * The ordered variants sort by getDocumentDbId against a saved id list, put unlisted entries
 * first, and then pass to replaceDocuments or replaceWith. Selection helpers and the id and
 * document exports read the same items.
 */
package app.documents.list;

import android.text.TextUtils;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;

import java.util.ArrayList;
import java.util.Collection;

public class DocumentList extends ArrayList<DocumentItem> {

    public interface DocumentMatcher {
        boolean matches(DocumentItem item);
    }

    public DocumentList() {
    }

    public DocumentList(Collection<? extends DocumentItem> collection) {
        super(collection);
    }

    public DocumentList(BVDocuments documents) {
        replaceDocuments(documents);
    }

    public DocumentList(BVDocuments documents, ArrayList<String> ordering) {
        replaceDocumentsOrdered(documents, ordering);
    }


    /**
     * Null clears the list. Items are collected before clear because findItem searches this list.
     * If two documents share an id, the same item is added twice and ends up holding the later
     * document.
     */
    public void replaceDocuments(BVDocuments docs) {
        if (docs == null) {
            clear();
            return;
        }

        ArrayList<DocumentItem> items = new ArrayList();
        for (BVDocument d : docs) {
            DocumentItem item = findItem(d);
            if (item == null) {
                item = new DocumentItem(d);
            }

            items.add(item);
        }

        clear();
        addAll(items);
    }

    /**
     * Example: docs [A, B, C] with ordering [C, X, A] give [C, A] from the loop and leave B over,
     * so the result is [B, C, A]. Ids with no document are skipped, and each id takes at most one
     * document.
     */
    public void replaceDocumentsOrdered(BVDocuments docs, ArrayList<String> ordering) {
        if (ordering == null || ordering.size() == 0) {
            replaceDocuments(docs);
            return;
        }

        BVDocuments newDocsTmp = new BVDocuments(docs);
        BVDocuments newDocs = new BVDocuments();

        for (String dbId : ordering) {
            for (int i=0, end=newDocsTmp.size(); i < end; ++i) {
                BVDocument d = newDocsTmp.get(i);
                if (TextUtils.equals(d.getDocumentDbId(), dbId)) {
                    newDocs.add(d);
                    newDocsTmp.remove(i);
                    break;
                }
            }
        }

        // documents not named in the ordering go first
        newDocs.addAll(0, newDocsTmp);

        replaceDocuments(newDocs);
    }

    public void reorderByIds(ArrayList<String> orderedIds) {
        if (orderedIds == null) {
            return;
        }

        // Passing this list as the source works because reorderItems copies it first; an empty id
        // list ends in replaceWith(this), which leaves the list unchanged.
        reorderItems(this, orderedIds);
    }

    /**
     * The result shares the same item objects, so selecting through it also changes this list's
     * items.
     */
    public DocumentList filter(DocumentMatcher matcher) {
        DocumentList result = new DocumentList();

        for (DocumentItem item : this) {
            if (matcher.matches(item)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Matches by getDocumentId and puts the new document into the matched item as a side effect,
     * so the returned item already holds the fresh data.
     */
    protected DocumentItem findItem(BVDocument document) {
        for (DocumentItem item : this) {
            if (TextUtils.equals(item.getDocument().getDocumentId(), document.getDocumentId())) {
                item.setDocument(document);
                return item;
            }
        }

        return null;
    }

    public BVDocuments toDocuments() {
        BVDocuments documents = new BVDocuments();
        for (DocumentItem item : this) {
            if (item != null && item.getDocument() != null)
                documents.add(item.getDocument());
        }
        return documents;
    }

    public int countSelected() {
        int count = 0;
        for (DocumentItem item : this) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<String> getDocumentDbIds() {
        ArrayList<String> documentIds = new ArrayList<>();
        for (DocumentItem item : this) {
            documentIds.add(item.getDocument().getDocumentDbId());
        }
        return documentIds;
    }

    public void selectAll() {
        for (DocumentItem item : this) {
            item.setSelected(true);
        }
    }

    public void deselectAll() {
        for (DocumentItem item : this) {
            item.setSelected(false);
        }
    }

    /**
     * The self check stops clear from emptying the source before addAll copies it.
     */
    public void replaceWith(DocumentList items) {
        if (items == this) {
            return;
        }

        clear();

        if (items == null) {
            return;
        }

        addAll(items);
    }

    public void reorderItems(DocumentList items, ArrayList<String> orderedIds) {
        if (orderedIds == null || orderedIds.size() == 0) {
            replaceWith(items);
            return;
        }

        // Working on a copy lets items be this list itself, since replaceWith clears this list at
        // the end.
        DocumentList oldItems = new DocumentList(items);
        DocumentList reordered = new DocumentList();

        for (String dbId : orderedIds) {
            for (int i=0, end=oldItems.size(); i < end; ++i) {
                DocumentItem d = oldItems.get(i);
                if (TextUtils.equals(d.getDocument().getDocumentDbId(), dbId)) {
                    reordered.add(d);
                    oldItems.remove(i);
                    break;
                }
            }
        }

        // items not named in the ordering go first
        reordered.addAll(0, oldItems);

        replaceWith(reordered);
    }

}
