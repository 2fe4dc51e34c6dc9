/*
 * Holds three integer reading goals: books per month, a remember value and an action value. The
 * FIELD_ constants spell the property names. REFUSED is a public -1 marker that callers can
 * compare a goal against. Equality, hashing and Parcel support cover all three ints.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

public class Goals implements Parcelable {
    /**
     * Each constant's text equals the name of the matching field below.
     */
    public final static String FIELD_ACTION = "action";
    public final static String FIELD_BOOKS_PER_MONTH = "booksPerMonth";
    public final static String FIELD_REMEMBER = "remember";
    /**
     * The class stores any int it is given without checking it against this marker.
     */
    public transient static final int REFUSED = -1;
    protected int booksPerMonth;
    protected int remember;
    protected int action;
    
    public Goals() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Goals)) return false;
        
        Goals goals = (Goals) o;
        
        // Two instances are equal only when all three goal values match. A default-constructed
        // instance has all three at zero.
        if (booksPerMonth != goals.booksPerMonth)
            return false;
        if (remember != goals.remember)
            return false;
        if (action != goals.action)
            return false;
        
        return true;
    }
    
    public int getAction() {
        return action;
    }
    
    public int getBooksPerMonth() {
        return booksPerMonth;
    }
    
    public int getRemember() {
        return remember;
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(booksPerMonth, remember, action);
    }
    
    public void setAction(int value) {
        action = value;
    }
    
    public void setBooksPerMonth(int value) {
        booksPerMonth = value;
    }
    
    public void setRemember(int value) {
        remember = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes booksPerMonth, remember, then action; the Parcel constructor reads them in the
        // same order.
        out.writeInt(booksPerMonth);
        out.writeInt(remember);
        out.writeInt(action);
    }
    
    /**
     * The arguments follow the same order as the parcel encoding: books per month, remember,
     * action.
     */
    public Goals(int books_per_month, int remember, int action) {
        booksPerMonth = books_per_month;
        this.remember = remember;
        this.action = action;
    }
    
    public static final Parcelable.Creator<Goals> CREATOR = new Parcelable.Creator<Goals>() {
        @Override
        public Goals createFromParcel(Parcel parcel) {
            return new Goals(parcel);
        }
        
        @Override
        public Goals[] newArray(int size) {
            return new Goals[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected Goals(Parcel parcel) {
        booksPerMonth = parcel.readInt();
        remember = parcel.readInt();
        action = parcel.readInt();
    }
    
}
