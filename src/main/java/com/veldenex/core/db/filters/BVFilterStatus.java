/*
 * Matches Vital documents whose status string equals the given one, or in exclude mode the
 * documents that do not.
 */
package com.veldenex.core.db.filters;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.Vital;

public class BVFilterStatus implements BVDocuments.BVFilter {

    private String status;
    private boolean exclude;

    public BVFilterStatus(String status) {
        this(status, false);
    }

    public BVFilterStatus(String status, boolean exclude) {
        this.status = status;
        this.exclude = exclude;
    }

    @Override
    public boolean match(BVDocument document) {
        Vital vital = (Vital)document;

        if (!exclude) {
            // A null status never matches here, and in exclude mode below a Vital without a status
            // is always kept.
            return vital.getStatus() != null && vital.getStatus().equals(status);
        }
        else {
            return vital.getStatus() == null || !vital.getStatus().equals(status);
        }
    }
}
