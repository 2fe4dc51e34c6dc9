/*
 * Accepts every document unconditionally, so filtering with it leaves a document list unchanged.
 */
package com.veldenex.core.db.filters;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;

public class BVFilterAll implements BVDocuments.BVFilter {

    @Override
    public boolean match(BVDocument document) {
        return true;
    }
}
