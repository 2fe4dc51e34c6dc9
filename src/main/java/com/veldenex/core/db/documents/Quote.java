/*
 * Represents a text quote stored as a media document. It adds the quote text and a format version
 * to the image, user and vital fields it inherits. Every constructor stamps the current VERSION,
 * and a quote made from just a user and a vital gets a generated quote id. Its Parcel form appends
 * its own fields after Media's layout and reads them back in the same order.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldenex.core.db.DB;
import com.google.firebase.firestore.Exclude;

import java.util.Date;

import app.util.ObjectUtils;

public class Quote extends Media {
    public static final transient int VERSION = 1;
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_VITAL = "vital";

    protected int version;
    protected String content;

    public Quote() {
        super();
        // A quote built empty starts at the current VERSION, which setVersion can later change.
        version = VERSION;
    }

    public Quote(String user, String vital) {
        this(DB.makeQuoteId(), user, vital);
    }

    /**
     * Lets the caller supply the id. Unlike Media's URL constructor, this one sets no image URLs.
     */
    public Quote(String id, String user, String vital) {
        super();
        version = VERSION;
        setDocumentId(id);
        this.user = user;
        this.vital = vital;
    }

    public String getContent() {
        return content;
    }

    @Override
    public float getRatio() {
        return ratio;
    }

    public int getVersion() {
        return version;
    }

    @Exclude
    @Override
    public boolean hasSameContent(BVCopyableDocument other) {
        // Only the quote text decides sameness; images, ratio and version are ignored.
        if (!(other instanceof Quote)) return false;

        Quote otherQuote = (Quote) other;

        return TextUtils.equals(content, otherQuote.content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Quote)) return false;
        if (!super.equals(o)) return false;
        Quote quote = (Quote) o;
        return version == quote.version &&
                ObjectUtils.equalsNullSafe(content, quote.content);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), content, version);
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
        // After Media's layout come content and version, then the remaining fields in the order
        // the Parcel constructor reads them. The writer and the reader must keep this exact
        // sequence.
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeInt(this.version);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.user);
        dest.writeString(this.vital);
        dest.writeFloat(this.ratio);
        // A missing timestamp is written as -1 and turned back into null on read. For example,
        // null is written as -1, and -1 is read back as null.
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
        dest.writeString(this.mId);
        dest.writeString(this.mDbId);
        dest.writeByte(this.mIsInDatabase ? (byte) 1 : (byte) 0);
    }

    protected Quote(Parcel in) {
        super(in);
        this.version = VERSION;
        this.content = in.readString();
        this.version = in.readInt();
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.user = in.readString();
        this.vital = in.readString();
        this.ratio = in.readFloat();
        long tmpTimestamp = in.readLong();
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        this.mId = in.readString();
        this.mDbId = in.readString();
        this.mIsInDatabase = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Quote> CREATOR = new Parcelable.Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel source) {
            return new Quote(source);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };
}
