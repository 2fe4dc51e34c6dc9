/*
 * Models a user-info document that adds a display name, a thumbnail URL and a user string to the
 * BVDocument base. equals and hashCode extend the superclass result with these three fields.
 * Parceling writes them after the superclass data, and the Parcel constructor reads them back in
 * the same order. The Context overload of getDisplayName is excluded from Firestore mapping and
 * passes the stored name to DB.getDisplayName.
 */
package com.veldenex.core.db.documents;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.DB;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;

public class UserInfoDocument extends BVDocument implements Parcelable {

    public UserInfoDocument() {
    }

    protected String displayName;
    protected String thumbnailUrl;
    protected String user;

    /**
     * The superclass state must match first; then the three fields are compared in turn.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfoDocument)) {
            return false;
        }

        if (!super.equals(o)) return false;

        UserInfoDocument that = (UserInfoDocument) o;

        if (!ObjectUtils.equalsNullSafe(displayName, that.displayName)) return false;
        if (!ObjectUtils.equalsNullSafe(thumbnailUrl, that.thumbnailUrl)) return false;
        return ObjectUtils.equalsNullSafe(user, that.user);
    }

    /**
     * Folds the same three fields that equals uses into the superclass hash, keeping equal
     * documents hashing alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = ObjectUtils.hashAll(result, displayName, thumbnailUrl, user);
        return result;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Exclude
    public String getDisplayName(Context context) {
        return DB.getDisplayName(context, displayName);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUser() {
        return user;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is superclass data, then displayName, thumbnailUrl and user; the Parcel
     * constructor depends on that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.displayName);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.user);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected UserInfoDocument(Parcel in) {
        super(in);
        this.displayName = in.readString();
        this.thumbnailUrl = in.readString();
        this.user = in.readString();
    }

    public static final Creator<UserInfoDocument> CREATOR = new Creator<UserInfoDocument>() {
        @Override
        public UserInfoDocument createFromParcel(Parcel source) {
            return new UserInfoDocument(source);
        }

        @Override
        public UserInfoDocument[] newArray(int size) {
            return new UserInfoDocument[size];
        }
    };
}
