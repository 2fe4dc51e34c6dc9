/*
 * Describes a badge for display: a token, a name, and a separate description and thumbnail URL for
 * its locked and unlocked states. getDescription and getThumbnailUrl each pick one of a pair from
 * a single boolean, so callers need not branch themselves. Equality, hashing and Parcel support
 * cover all six strings. writeToParcel and the Parcel constructor must keep the same six-field
 * order.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;

public class BadgeDef implements Parcelable {
    protected String token;
    protected String name;
    protected String unlocked_description;
    protected String locked_description;
    protected String locked_thumbnailUrl;
    protected String unlocked_thumbnailUrl;
    
    public BadgeDef() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BadgeDef)) return false;
        
        BadgeDef badgedef = (BadgeDef) o;
        
        // All six fields must match for two definitions to be equal.
        if (!ObjectUtils.equalsNullSafe(token, badgedef.token))
            return false;
        if (!ObjectUtils.equalsNullSafe(name, badgedef.name))
            return false;
        if (!ObjectUtils.equalsNullSafe(unlocked_description, badgedef.unlocked_description))
            return false;
        if (!ObjectUtils.equalsNullSafe(locked_description, badgedef.locked_description))
            return false;
        if (!ObjectUtils.equalsNullSafe(locked_thumbnailUrl, badgedef.locked_thumbnailUrl))
            return false;
        if (!ObjectUtils.equalsNullSafe(unlocked_thumbnailUrl, badgedef.unlocked_thumbnailUrl))
            return false;
        
        return true;
    }
    
    @Exclude
    public String getDescription(boolean is_locked) {
        return is_locked ? locked_description : unlocked_description;
    }
    
    public String getLocked_description() {
        return locked_description;
    }
    
    public String getLocked_thumbnailUrl() {
        return locked_thumbnailUrl;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Uses the same selection as getDescription: true gives locked_thumbnailUrl and false gives
     * unlocked_thumbnailUrl. It is also hidden from Firestore mapping.
     */
    @Exclude
    public String getThumbnailUrl(boolean is_locked) {
        return is_locked ? locked_thumbnailUrl : unlocked_thumbnailUrl;
    }
    
    public String getToken() {
        return token;
    }
    
    public String getUnlocked_description() {
        return unlocked_description;
    }
    
    public String getUnlocked_thumbnailUrl() {
        return unlocked_thumbnailUrl;
    }
    
    @Override
    public int hashCode() {
        // Hashes the six fields that equals compares, so equal definitions get equal hashes.
        return ObjectUtils.hashAll(token, name, unlocked_description, locked_description, locked_thumbnailUrl,
                       unlocked_thumbnailUrl);
    }
    
    public void setLocked_description(String value) {
        locked_description = value;
    }
    
    public void setLocked_thumbnailUrl(String value) {
        locked_thumbnailUrl = value;
    }
    
    public void setUnlocked_description(String value) {
        unlocked_description = value;
    }
    
    public void setUnlocked_thumbnailUrl(String value) {
        unlocked_thumbnailUrl = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is token, name, unlocked description, locked description, locked
        // thumbnail, unlocked thumbnail. The thumbnails reverse the locked/unlocked order used for
        // the descriptions, and the Parcel constructor mirrors this exactly.
        out.writeString(token);
        out.writeString(name);
        out.writeString(unlocked_description);
        out.writeString(locked_description);
        out.writeString(locked_thumbnailUrl);
        out.writeString(unlocked_thumbnailUrl);
    }
    
    public static final Parcelable.Creator<BadgeDef> CREATOR = new Parcelable.Creator<BadgeDef>() {
        @Override
        public BadgeDef createFromParcel(Parcel parcel) {
            return new BadgeDef(parcel);
        }
        
        @Override
        public BadgeDef[] newArray(int size) {
            return new BadgeDef[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads the six strings back in writeToParcel's order. Because every field is a string, a
     * mismatch would not fail; it would silently swap the locked and unlocked values.
     */
    protected BadgeDef(Parcel parcel) {
        token = parcel.readString();
        name = parcel.readString();
        unlocked_description = parcel.readString();
        locked_description = parcel.readString();
        locked_thumbnailUrl = parcel.readString();
        unlocked_thumbnailUrl = parcel.readString();
    }
    
}
