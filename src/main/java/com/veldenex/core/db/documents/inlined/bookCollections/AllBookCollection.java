/*
 * Defines the collection that holds every book, with the fixed id "all_books" and the standard
 * list type.
 */
package com.veldenex.core.db.documents.inlined.bookCollections;

public class AllBookCollection extends BookCollection {
    public AllBookCollection(String title, Integer bookCount) {
        super("all_books", title, bookCount, ListType.standard);
    }
}
