/*
 * Records where a document came from: its path, a vital path, and the user, with that user's
 * display name and thumbnail URL. An instance comes from the five-argument constructor, from the
 * empty constructor plus setters, or from a Parcel. equals, hashCode and the Parcel methods all
 * cover the same five strings. The display name has two readers: the raw field, and a Context
 * overload that runs it through DB.getDisplayName.
 */
package com.veldenex.core.db.documents.inlined;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.DB;

import app.util.ObjectUtils;

public class DocumentSource implements Parcelable {
    protected String path;
    protected String vitalPath;
    protected String user;
    protected String userDisplayName;
    protected String userThumbnailUrl;
    
    public DocumentSource() {
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DocumentSource)) return false;
        
        DocumentSource documentsource = (DocumentSource) o;
        
        // Two sources are equal only when all five strings match; they are checked in declaration
        // order.
        if (!ObjectUtils.equalsNullSafe(path, documentsource.path))
            return false;
        if (!ObjectUtils.equalsNullSafe(vitalPath, documentsource.vitalPath))
            return false;
        if (!ObjectUtils.equalsNullSafe(user, documentsource.user))
            return false;
        if (!ObjectUtils.equalsNullSafe(userDisplayName, documentsource.userDisplayName))
            return false;
        if (!ObjectUtils.equalsNullSafe(userThumbnailUrl, documentsource.userThumbnailUrl))
            return false;
        
        return true;
    }
    
    public String getPath() {
        return path;
    }
    
    public String getUser() {
        return user;
    }
    
    public String getUserDisplayName() {
        return userDisplayName;
    }
    
    public String getUserThumbnailUrl() {
        return userThumbnailUrl;
    }
    
    public String getVitalPath() {
        return vitalPath;
    }
    
    @Override
    public int hashCode() {
        // Uses the five fields that equals compares, keeping the two methods in step.
        return ObjectUtils.hashAll(path, vitalPath, user, userDisplayName, userThumbnailUrl);
    }
    
    public void setPath(String value) {
        path = value;
    }
    
    public void setUser(String value) {
        user = value;
    }
    
    public void setUserDisplayName(String value) {
        userDisplayName = value;
    }
    
    public void setUserThumbnailUrl(String value) {
        userThumbnailUrl = value;
    }
    
    public void setVitalPath(String value) {
        vitalPath = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is path, vitalPath, user, userDisplayName, userThumbnailUrl. The Parcel
        // constructor reads back in exactly this order. Since all five fields are strings, a
        // mismatch would not fail; it would shuffle the values.
        out.writeString(path);
        out.writeString(vitalPath);
        out.writeString(user);
        out.writeString(userDisplayName);
        out.writeString(userThumbnailUrl);
    }
    
    /**
     * The parameters map one-to-one onto the fields, in the same order the Parcel uses.
     */
    public DocumentSource(String path, String vital_path, String user, String user_display_name, String user_thumnnail_url) {
        this.path = path;
        vitalPath = vital_path;
        this.user = user;
        userDisplayName = user_display_name;
        userThumbnailUrl = user_thumnnail_url;
    }

    /**
     * Returns what DB.getDisplayName makes of the stored name for the given context. The
     * no-argument getUserDisplayName returns the field untouched.
     */
    public String getUserDisplayName(Context context) {
        return DB.getDisplayName(context, userDisplayName);
    }

    public static final Parcelable.Creator<DocumentSource> CREATOR = new Parcelable.Creator<DocumentSource>() {
        @Override
        public DocumentSource createFromParcel(Parcel parcel) {
            return new DocumentSource(parcel);
        }
        
        @Override
        public DocumentSource[] newArray(int size) {
            return new DocumentSource[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Mirrors writeToParcel's field order.
     */
    protected DocumentSource(Parcel parcel) {
        path = parcel.readString();
        vitalPath = parcel.readString();
        user = parcel.readString();
        userDisplayName = parcel.readString();
        userThumbnailUrl = parcel.readString();
    }
    
}
