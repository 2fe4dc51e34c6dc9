package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

/**
 * A user as stored inside another document: the user's path, display name and thumbnail URL.
 */
public class UserInfo implements Parcelable {
    protected String user;
    protected String displayName;
    protected String thumbnailUrl;

    public UserInfo() {
    }

    public String getUser() {
        return user;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        UserInfo that = (UserInfo) o;
        return ObjectUtils.equalsNullSafe(user, that.user)
                && ObjectUtils.equalsNullSafe(displayName, that.displayName)
                && ObjectUtils.equalsNullSafe(thumbnailUrl, that.thumbnailUrl);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(user, displayName, thumbnailUrl);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(user);
        out.writeString(displayName);
        out.writeString(thumbnailUrl);
    }

    protected UserInfo(Parcel parcel) {
        user = parcel.readString();
        displayName = parcel.readString();
        thumbnailUrl = parcel.readString();
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
