/*
 * A collection grouping books by a Vital.Status value, using the status name as its id unless a
 * subclass passes another id. Equality and parcelling both extend the superclass with the status.
 */
package com.veldenex.core.db.documents.inlined.bookCollections;

import android.os.Parcel;

import com.veldenex.core.db.documents.Vital;

public class StatusBookCollection extends BookCollection {
    public Vital.Status status;

    /**
     * Subclasses use this to choose their own id while still recording the status.
     */
    protected StatusBookCollection(String id, Vital.Status status, String title, Integer bookCount) {
        super(id, title, bookCount, ListType.status);
        this.status = status;
    }

    /**
     * The id is status.name(), so each status maps to one stable id. A null status throws
     * NullPointerException here.
     */
    public StatusBookCollection(Vital.Status status, String title, Integer bookCount) {
        this(status.name(), status, title, bookCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StatusBookCollection)) return false;
        StatusBookCollection that = (StatusBookCollection) o;
        // Enum constants are singletons, so == compares statuses correctly. Both the superclass
        // fields and the status must match.
        return super.equals(o) && that.status == this.status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, so the Parcel constructor must read in this same
        // order. A null status throws NullPointerException.
        dest.writeString(this.status.name());
    }

    protected StatusBookCollection(Parcel in) {
        super(in);
        String statusName = in.readString();
        // valueOf throws IllegalArgumentException if the parcelled name matches no constant.
        this.status = Vital.Status.valueOf(statusName);
    }
}
