package com.veldenex.core.db.documents.inlined.bookCollections;

import java.util.UUID;

public class CustomBookCollection extends BookCollection {
    public CustomBookCollection(){
        super("", "", 0, ListType.custom);
    }
    public CustomBookCollection(String title){
        // Each new custom list gets a random UUID as its id and starts with zero books.
        super(UUID.randomUUID().toString(), title, 0, ListType.custom);
    }
    public CustomBookCollection(String id, String title, Integer bookCount) {
        super(id, title, bookCount, ListType.custom);
    }
}
