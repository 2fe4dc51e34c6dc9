/*
 * Keeps a vital item when it is selected or when its book title or getBookAuthorsCSV text contains
 * the query, ignoring case.
 */
package search;

import app.documents.list.DocumentItem;

import com.veldenex.core.db.documents.Vital;

public class VitalTextFilter extends TextFilter {

    public VitalTextFilter(String query) {
        super(query);
    }


    @Override
    public boolean matches(DocumentItem item) {
        Vital vital = (Vital) item.getDocument();

        // For example, a title "Dune" becomes "dune" and matches the stored query "dun".
        String title = vital.getBookTitle().toLowerCase();
        String authors = vital.getBookAuthorsCSV().toLowerCase();

        return (
                item.isSelected() || // always keep the selected item
                        title.contains(query) ||
                        authors.contains(query)
        );
    }
}
