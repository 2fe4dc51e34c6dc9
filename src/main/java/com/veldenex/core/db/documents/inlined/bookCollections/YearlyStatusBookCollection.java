/*
 * Narrows a status collection to a single year. The id joins the year and the status name, and the
 * year is appended after the status in both equality and the parcel.
 */
package com.veldenex.core.db.documents.inlined.bookCollections;

import android.os.Parcel;

import com.veldenex.core.db.documents.Vital;

import java.util.Objects;

public class YearlyStatusBookCollection extends StatusBookCollection {
    Integer year;

    public YearlyStatusBookCollection(Integer year, Vital.Status status, String title, Integer bookCount) {
        // For a year Y and status S the id is "Y_S". A null year puts the text "null" in the id.
        super(year + "_" + status.name(), status, title, bookCount);
        this.year = year;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YearlyStatusBookCollection)) return false;
        YearlyStatusBookCollection that = (YearlyStatusBookCollection) o;
        // Objects.equals lets two null years compare equal.
        return super.equals(o) && Objects.equals(that.year, this.year);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This unboxes year, so parcelling requires a non-null year. It is written last, matching
        // the read order in the constructor below.
        dest.writeInt(this.year);
    }

    protected YearlyStatusBookCollection(Parcel in) {
        super(in);
        this.year = in.readInt();
    }
}
