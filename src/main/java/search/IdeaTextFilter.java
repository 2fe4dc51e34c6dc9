/*
 * Keeps an idea item when it is selected or its title or content contains the query, ignoring
 * case; a missing title or content counts as empty.
 */
package search;

import app.documents.list.DocumentItem;

import com.veldenex.core.db.documents.Idea;

public class IdeaTextFilter extends TextFilter {

    public IdeaTextFilter(String query) {
        super(query);
    }

    @Override
    public boolean matches(DocumentItem item) {
        Idea idea = (Idea) item.getDocument();

        // For example, query "war" matches an idea with a null title and content "War notes",
        // since both sides are lower-cased.
        String title = idea.getTitle() == null ? "" : idea.getTitle().toLowerCase();
        String content = idea.getContent() == null? "" : idea.getContent().toLowerCase();

        return (
                item.isSelected() || // always keep the selected item
                        title.contains(query) ||
                        content.contains(query)
        );
    }
}
