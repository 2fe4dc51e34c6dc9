/*
 * Keeps a highlight list item when its content contains the query, ignoring case, or when the item
 * is selected.
 */
package search;

import app.documents.list.DocumentItem;

import com.veldenex.core.db.documents.Highlight;

public class HighlightTextFilter extends TextFilter {

    public HighlightTextFilter(String query) {
        super(query);
    }

    @Override
    public boolean matches(DocumentItem item) {
        Highlight highlight = (Highlight) item.getDocument();

        String content = highlight.getContent();
        // Null content returns false before the selection check, so a selected highlight with no
        // content is filtered out.
        if (content == null) {
            return false;
        }

        content = highlight.getContent().toLowerCase();

        return (
                item.isSelected() || // always keep the selected item
                        content.contains(query)
        );
    }
}
