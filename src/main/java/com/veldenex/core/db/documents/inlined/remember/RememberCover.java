/*
 * Pairs an HTML content string with an image URL as a Parcelable value. Both equality and hashing
 * use the two fields, and equality is null-safe, so two covers whose fields are both null compare
 * equal.
 */
package com.veldenex.core.db.documents.inlined.remember;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

public class RememberCover implements Parcelable {
    public static final Creator<RememberCover> CREATOR = new Creator<RememberCover>() {
        @Override
        public RememberCover createFromParcel(Parcel in) {
            return new RememberCover(in);
        }

        @Override
        public RememberCover[] newArray(int size) {
            return new RememberCover[size];
        }
    };
    protected String contentHtml;
    protected String imageUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RememberCover)) return false;
        RememberCover that = (RememberCover) o;
        return ObjectUtils.equalsNullSafe(contentHtml, that.contentHtml)
                && ObjectUtils.equalsNullSafe(imageUrl, that.imageUrl);
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(contentHtml, imageUrl);
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes both strings in the order the Parcel constructor reads them back; either may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentHtml);
        dest.writeString(imageUrl);
    }

    /**
     * Stores both values as given, with no validation, so either may be null or empty.
     */
    public RememberCover(String contentHtml, String imageUrl) {
        this.contentHtml = contentHtml;
        this.imageUrl = imageUrl;
    }

    protected RememberCover(Parcel in) {
        contentHtml = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public RememberCover() {
    }
}
