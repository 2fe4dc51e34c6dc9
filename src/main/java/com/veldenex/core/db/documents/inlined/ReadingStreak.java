/*
 * Describes a reading streak by its start date, end date and day count. The dates are kept as
 * plain strings, so the class never parses them. It also never checks that days agrees with the
 * span between them. The FIELD_ constants spell the property names, and equality, hashing and
 * Parcel support cover all three fields.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

public class ReadingStreak implements Parcelable {
    public final static String FIELD_DAYS = "days";
    public final static String FIELD_END_DATE = "endDate";
    public final static String FIELD_START_DATE = "startDate";
    /**
     * A public int marker with value -1; nothing in this class assigns or tests it.
     */
    public transient static final int REFUSED = -1;
    protected String startDate;
    protected String endDate;
    protected int days;
    
    public ReadingStreak() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReadingStreak)) return false;
        
        ReadingStreak streak = (ReadingStreak) o;
        
        // Both date strings and the day count must match for two streaks to be equal.
        if (!ObjectUtils.equalsNullSafe(startDate, streak.startDate))
            return false;
        if (!ObjectUtils.equalsNullSafe(endDate, streak.endDate))
            return false;
        if (days != streak.days)
            return false;
        
        return true;
    }
    
    public int getDays() {
        return days;
    }
    
    public String getEndDate() {
        return endDate;
    }
    
    public String getStartDate() {
        return startDate;
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(startDate, endDate, days);
    }
    
    public void setDays(int value) {
        days = value;
    }
    
    public void setEndDate(String value) {
        endDate = value;
    }
    
    public void setStartDate(String value) {
        startDate = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the start date, the end date, then days as an int. Reordering these lines without
        // changing the Parcel constructor would read a string where an int was written.
        out.writeString(startDate);
        out.writeString(endDate);
        out.writeInt(days);
    }
    
    /**
     * Fills all three fields directly with no validation; null dates are kept as null.
     */
    public ReadingStreak(String startDate, String endDate, int days) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.days = days;
    }
    
    public static final Parcelable.Creator<ReadingStreak> CREATOR = new Parcelable.Creator<ReadingStreak>() {
        @Override
        public ReadingStreak createFromParcel(Parcel parcel) {
            return new ReadingStreak(parcel);
        }
        
        @Override
        public ReadingStreak[] newArray(int size) {
            return new ReadingStreak[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected ReadingStreak(Parcel parcel) {
        startDate = parcel.readString();
        endDate = parcel.readString();
        days = parcel.readInt();
    }
    
}
