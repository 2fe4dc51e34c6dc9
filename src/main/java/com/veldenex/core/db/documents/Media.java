/*
 * Holds an image stored for a user's vital: the full image URL, a thumbnail URL, the owning user,
 * an optional session and a float ratio. The constructors that take URLs assign a fresh id from
 * DB, while the no-argument constructor leaves the id unset. Equality and hashing extend the base
 * class checks with these fields. The Parcel writer and the Parcel constructor share one field
 * order, which Quote extends when it parcels its own fields after these.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.DB;

import app.util.ObjectUtils;

public class Media extends BVCopyableDocument {
    public static final int THUMBNAIL_SIZE = 512;
    public static final String FIELD_IMAGE_URL = "imageUrl";
    public static final String FIELD_THUMBNAIL_URL = "thumbnailUrl";
    public static final String FIELD_USER = "user";
    public static final String FIELD_VITAL = "vital";
    public static final String FIELD_SESSION = "session";

    protected String thumbnailUrl;
    protected String imageUrl;
    protected String user;
    protected String vital;
    protected String session;
    /**
     * Stays 0 until setRatio is called, because no constructor fills it.
     */
    protected float ratio;

    public Media() {
        super();
    }

    public Media(String imageUrl, String thumbnailUrl, String user, String vital) {
        super();
        // Each media built from URLs gets a newly generated media id.
        setDocumentId(DB.makeMediaId());
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.user = user;
        this.vital = vital;
    }

    /**
     * Does the same as the four-argument form, then links the media to a session.
     */
    public Media(String imageUrl, String thumbnailUrl, String user, String vital, String session) {
        this(imageUrl, thumbnailUrl, user, vital);
        this.session = session;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRatio() {
        return ratio;
    }

    public String getSession() {
        return session;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUser() {
        return user;
    }

    public String getVital() {
        return vital;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVital(String vital) {
        this.vital = vital;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Media)) return false;
        if (!super.equals(o)) return false;
        Media media = (Media) o;
        // Float.compare makes two NaN ratios count as equal and keeps 0.0 distinct from -0.0,
        // unlike the == operator.
        return Float.compare(media.ratio, ratio) == 0 &&
                ObjectUtils.equalsNullSafe(imageUrl, media.imageUrl) &&
                ObjectUtils.equalsNullSafe(thumbnailUrl, media.thumbnailUrl) &&
                ObjectUtils.equalsNullSafe(user, media.user) &&
                ObjectUtils.equalsNullSafe(session, media.session) &&
                ObjectUtils.equalsNullSafe(vital, media.vital);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), imageUrl, thumbnailUrl, user, vital, ratio);
    }

    //
    // Parcelable
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then these in the fixed order the Parcel constructor reads back.
        // Quote's parceling starts by calling this method, so changing this layout changes Quote's
        // too.
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.user);
        dest.writeString(this.vital);
        dest.writeFloat(this.ratio);
        dest.writeString(this.session);
    }

    protected Media(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.user = in.readString();
        this.vital = in.readString();
        this.ratio = in.readFloat();
        this.session = in.readString();
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
