/*
 * Records a badge token and whether it has been viewed, with value equality and Parcel support.
 * writeToParcel and the Parcel constructor must agree on the order: the token string, then one
 * byte for the flag.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

public class Badge implements Parcelable {
    protected String token;
    protected boolean isViewed;
    
    public Badge() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Badge)) return false;
        
        Badge badge = (Badge) o;
        
        // Two badges are equal only when both the flag and the token match; the cheap boolean
        // check runs first.
        if (isViewed != badge.isViewed)
            return false;
        if (!ObjectUtils.equalsNullSafe(token, badge.token))
            return false;
        
        return true;
    }
    
    public boolean getIsViewed() {
        return isViewed;
    }
    
    public String getToken() {
        return token;
    }
    
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(token, isViewed);
    }
    
    public void setIsViewed(boolean value) {
        isViewed = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(token);
        // The flag is written as a byte, 1 or 0, because no boolean write is used here.
        out.writeByte((byte)(isViewed ? 1 : 0));
    }
    
    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel parcel) {
            return new Badge(parcel);
        }
        
        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    protected Badge(Parcel parcel) {
        token = parcel.readString();
        // Any nonzero byte reads back as true, so the 1 written above restores true.
        isViewed = parcel.readByte() != 0;
    }
    
}
