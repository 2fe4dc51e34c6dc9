/*
 * Keeps only documents that report being stored in the database, dropping ones not yet saved.
 */
package com.veldenex.core.db.filters;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;

public class BVFilterOutNotSaved implements BVDocuments.BVFilter {

    @Override
    public boolean match(BVDocument document) {
        return document.isDocumentInDatabase();
    }
}
