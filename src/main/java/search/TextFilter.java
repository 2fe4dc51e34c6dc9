/*
 * Base for list filters that lower-case the query once, so subclasses can match
 * case-insensitively.
 */
package search;

import app.documents.list.DocumentList;

public abstract class TextFilter implements DocumentList.DocumentMatcher  {

    protected String query;

    public TextFilter(String query) {
        this.query = query.toLowerCase();
    }
}
