/*
 * Matches documents against one book collection, keeping members or, in exclude mode, non-members.
 * Each document is treated as a Vital, and the collection's id is looked up in its collection id
 * list. For a yearly status collection, the Vital's status string must also equal the name of the
 * collection's status enum.
 */
package com.veldenex.core.db.filters;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection;

public class BVFilterCollection implements BVDocuments.BVFilter {

    private BookCollection collection;
    private boolean exclude;

    public BVFilterCollection(BookCollection collection) {
        this(collection, false);
    }

    public BVFilterCollection(BookCollection collection, boolean exclude) {
        this.collection = collection;
        this.exclude = exclude;
    }


    @Override
    public boolean match(BVDocument document) {
        // Any document that is not a Vital fails this cast with a ClassCastException, so the
        // filter only suits lists of Vitals.
        Vital vital = (Vital) document;

        /* If it's a yearly status collection then the status has to match too */
        if (collection instanceof YearlyStatusBookCollection) {
            Vital.Status status = ((YearlyStatusBookCollection)collection).status;
         if (!exclude) {
                return vital.getBookCollections().contains(collection.getId())
                        && vital.getStatus().equals(status.name());
            } else {
                // Exclude is the exact negation of the include test: a Vital is kept if it is
                // outside the collection or has a different status, so a member with another
                // status still passes.
                return !vital.getBookCollections().contains(collection.getId())
                        || !vital.getStatus().equals(status.name());
            }
        }

        /* Check just the collection */

        if (!exclude) {
            return vital.getBookCollections().contains(collection.getId());
        }
        else {
            return !vital.getBookCollections().contains(collection.getId());
        }
    }
}
