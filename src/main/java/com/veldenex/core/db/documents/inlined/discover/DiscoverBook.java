/*
 * A book entry in the discover feed with a changed flag, a premium flag and text content.
 * getMetaDocument rebuilds it as a Vital inside a DocumentItem, taking the vital's document id as
 * is from getVital() and setting no action visibility. Parcel fields and equality handle the
 * superclass first.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.Vital;
import com.google.firebase.firestore.Exclude;

import app.documents.list.DocumentItem;
import com.google.gson.annotations.SerializedName;
import app.util.ObjectUtils;

public class DiscoverBook extends DiscoverItem {
    @SerializedName("changed")
    protected boolean changed;

    @SerializedName("content")
    protected String content;

    @SerializedName("isPremium")
    protected boolean isPremium;

    public String getContent() {
        return content;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    /**
     * update fills the inherited fields before user and content are set. The document id is the
     * vital reference itself, with no path prefix, unlike the "action/" or "idea/" ids of the
     * sibling classes.
     */
    @Override
    @Exclude
    public DocumentItem getMetaDocument(MainApplication application) {
        Vital newVital = new Vital();
        update(newVital);

        newVital.setUser(getUser());
        newVital.setContent(getContent());
        newVital.setDocumentId(getVital());

        DocumentItem item = new DocumentItem(newVital);
        item.setTags(getBookAuthors());
        item.setTitle(getBookTitle());

        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Booleans travel as single bytes, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true. The order is changed, content, isPremium, after the superclass
        // data.
        dest.writeByte(this.changed ? (byte) 1 : (byte) 0);
        dest.writeString(this.content);
        dest.writeByte(this.isPremium ? (byte) 1 : (byte) 0);
    }

    public DiscoverBook() {

    }

    protected DiscoverBook(Parcel in) {
        super(in);
        this.changed = in.readByte() != 0;
        this.content = in.readString();
        this.isPremium = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiscoverBook> CREATOR = new Parcelable.Creator<DiscoverBook>() {
        @Override
        public DiscoverBook createFromParcel(Parcel source) {
            return new DiscoverBook(source);
        }

        @Override
        public DiscoverBook[] newArray(int size) {
            return new DiscoverBook[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverBook)) return false;
        if (!super.equals(o)) return false;
        DiscoverBook that = (DiscoverBook) o;
        // The primitive flags compare with == and the content null-safely. hashCode covers the
        // same three fields plus the superclass hash.
        return changed == that.changed &&
                isPremium == that.isPremium &&
                ObjectUtils.equalsNullSafe(content, that.content);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), changed, content, isPremium);
    }
}
