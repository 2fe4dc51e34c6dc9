/*
 * A highlight in the discover feed holding plain and HTML content. getMetaDocument builds a
 * Highlight document from it and wraps it in a DocumentItem for display. Parcelling and equality
 * append the two content fields to the superclass data.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.Highlight;
import com.google.firebase.firestore.Exclude;

import app.documents.list.DocumentItem;
import com.google.gson.annotations.SerializedName;
import app.util.ObjectUtils;

public class DiscoverHighlight extends IdDiscoverItem {
    @SerializedName("content")
    protected String content;

    @SerializedName("contentHtml")
    protected String contentHtml;

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    /**
     * update fills the inherited fields, then content, HTML content, user and vital are copied.
     * The id gets the plural "highlights/" prefix, unlike the "action/" and "idea/" prefixes in
     * the sibling classes. The item is titled by book and tagged by author. Its actions show only
     * if the session manager finds a vital for this highlight.
     */
    @Override
    @Exclude
    public DocumentItem getMetaDocument(MainApplication application) {
        Highlight newHighlight = new Highlight();
        update(newHighlight);

        newHighlight.setContent(getContent());
        newHighlight.setContentHtml(getContentHtml());
        newHighlight.setUser(getUser());
        newHighlight.setVital(getVital());
        newHighlight.setDocumentId("highlights/" + getId());

        DocumentItem item = new DocumentItem(newHighlight);
        item.setTitle(getBookTitle());
        item.setTags(getBookAuthors());

        item.setActionsVisible(application.getSessionManager().getVitalFor(newHighlight) != null);

        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Content and then contentHtml follow the superclass fields, and the constructor below
        // reads them back in the same order.
        dest.writeString(this.content);
        dest.writeString(this.contentHtml);
    }

    public DiscoverHighlight() {

    }

    protected DiscoverHighlight(Parcel in) {
        super(in);
        this.content = in.readString();
        this.contentHtml = in.readString();
    }

    public static final Parcelable.Creator<DiscoverHighlight> CREATOR = new Parcelable.Creator<DiscoverHighlight>() {
        @Override
        public DiscoverHighlight createFromParcel(Parcel source) {
            return new DiscoverHighlight(source);
        }

        @Override
        public DiscoverHighlight[] newArray(int size) {
            return new DiscoverHighlight[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverHighlight)) return false;
        if (!super.equals(o)) return false;
        DiscoverHighlight that = (DiscoverHighlight) o;
        // Both content fields are compared null-safely. hashCode combines the same fields with the
        // superclass hash.
        return ObjectUtils.equalsNullSafe(content, that.content) &&
                ObjectUtils.equalsNullSafe(contentHtml, that.contentHtml);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), content, contentHtml);
    }
}
