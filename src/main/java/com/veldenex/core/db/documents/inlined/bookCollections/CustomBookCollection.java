/*
 * User-defined book collections, always tagged with the custom list type. The constructors differ
 * only in how the id, title and count are seeded. The Parcel constructor and CREATOR let instances
 * be passed through Android Parcels.
 */
package com.veldenex.core.db.documents.inlined.bookCollections;

import android.os.Parcel;

import java.util.UUID;

public class CustomBookCollection extends BookCollection {
    /**
     * Empty id and title with zero books, for callers that fill in the fields later.
     */
    public CustomBookCollection(){
        super("", "", 0, ListType.custom);
    }
    /**
     * A new collection gets a random UUID string as its id and starts with zero books.
     */
    public CustomBookCollection(String title){
        super(UUID.randomUUID().toString(), title, 0, ListType.custom);
    }
    public CustomBookCollection(String id, String title, Integer bookCount) {
        super(id, title, bookCount, ListType.custom);
    }

    protected CustomBookCollection(Parcel in) {
        super(in);
    }

    public static final Creator<CustomBookCollection> CREATOR = new Creator<CustomBookCollection>() {
        @Override
        public CustomBookCollection createFromParcel(Parcel in) {
            return new CustomBookCollection(in);
        }

        @Override
        public CustomBookCollection[] newArray(int size) {
            return new CustomBookCollection[size];
        }
    };
}
