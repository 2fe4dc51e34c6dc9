/*
 * Records a watcher by an id string, a display name and a thumbnail URL. Equality, hashing and
 * Parcel support all cover these three strings. writeToParcel and the Parcel constructor must keep
 * the order watcher, displayName, thumbnailUrl. The display name can be read raw or passed through
 * DB.getDisplayName with a Context.
 */
package com.veldenex.core.db.documents.inlined;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.DB;

import app.util.ObjectUtils;

public class Watcher implements Parcelable {
    protected String watcher;
    protected String displayName;
    protected String thumbnailUrl;
    
    public Watcher() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Watcher)) return false;
        
        Watcher other = (Watcher) o;
        
        // Two watchers are equal only when the id, display name and thumbnail URL all match.
        if (!ObjectUtils.equalsNullSafe(watcher, other.watcher))
            return false;
        if (!ObjectUtils.equalsNullSafe(displayName, other.displayName))
            return false;
        if (!ObjectUtils.equalsNullSafe(thumbnailUrl, other.thumbnailUrl))
            return false;
        
        return true;
    }
    
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Passes the stored display name to DB.getDisplayName with the context and returns the result.
     * The no-argument overload returns the field as stored.
     */
    public String getDisplayName(Context context) {
        return DB.getDisplayName(context, displayName);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    
    public String getWatcher() {
        return watcher;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal watchers hash alike.
        return ObjectUtils.hashAll(watcher, displayName, thumbnailUrl);
    }
    
    public void setDisplayName(String value) {
        displayName = value;
    }
    
    public void setThumbnailUrl(String value) {
        thumbnailUrl = value;
    }
    
    public void setWatcher(String value) {
        watcher = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(watcher);
        out.writeString(displayName);
        out.writeString(thumbnailUrl);
    }
    
    public static final Parcelable.Creator<Watcher> CREATOR = new Parcelable.Creator<Watcher>() {
        @Override
        public Watcher createFromParcel(Parcel parcel) {
            return new Watcher(parcel);
        }
        
        @Override
        public Watcher[] newArray(int size) {
            return new Watcher[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads in writeToParcel's order. Since all three fields are strings, a mismatch would swap
     * the values rather than fail.
     */
    protected Watcher(Parcel parcel) {
        watcher = parcel.readString();
        displayName = parcel.readString();
        thumbnailUrl = parcel.readString();
    }
    
}
