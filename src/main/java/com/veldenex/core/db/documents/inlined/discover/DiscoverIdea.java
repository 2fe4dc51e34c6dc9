/*
 * An idea in the discover feed with a title, plain content and HTML content. getMetaDocument
 * converts it to an Idea document inside a DocumentItem. The Parcelable methods and
 * equals/hashCode add the three text fields after the superclass's.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.Idea;
import com.google.firebase.firestore.Exclude;

import app.documents.list.DocumentItem;
import com.google.gson.annotations.SerializedName;
import app.util.ObjectUtils;

public class DiscoverIdea extends IdDiscoverItem {
    @SerializedName("title")
    protected String title;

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

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unlike the action and highlight conversions, this one also copies the media URL. update runs
     * first, so the explicit setters are applied after it. The document id is "idea/" plus the
     * item id, so id X becomes "idea/X". Actions are visible only when the session manager returns
     * a vital for the new idea.
     */
    @Override
    @Exclude
    public DocumentItem getMetaDocument(MainApplication application) {
        Idea newIdea = new Idea();
        update(newIdea);

        newIdea.setTitle(getTitle());
        newIdea.setContent(getContent());
        newIdea.setContentHtml(getContentHtml());
        newIdea.setUser(getUser());
        newIdea.setVital(getVital());
        newIdea.setMediaUrl(getMediaUrl());
        newIdea.setDocumentId("idea/" + getId());

        DocumentItem item = new DocumentItem(newIdea);
        item.setTitle(getBookTitle());
        item.setTags(getBookAuthors());

        item.setActionsVisible(application.getSessionManager().getVitalFor(newIdea) != null);

        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Title, content and contentHtml follow the superclass data. The constructor below must
        // read the same sequence, or every later field would be read into the wrong place.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.contentHtml);
    }

    public DiscoverIdea() {

    }

    protected DiscoverIdea(Parcel in) {
        super(in);
        this.title = in.readString();
        this.content = in.readString();
        this.contentHtml = in.readString();
    }

    public static final Parcelable.Creator<DiscoverIdea> CREATOR = new Parcelable.Creator<DiscoverIdea>() {
        @Override
        public DiscoverIdea createFromParcel(Parcel source) {
            return new DiscoverIdea(source);
        }

        @Override
        public DiscoverIdea[] newArray(int size) {
            return new DiscoverIdea[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverIdea)) return false;
        if (!super.equals(o)) return false;
        DiscoverIdea that = (DiscoverIdea) o;
        // Compares all three text fields null-safely, after the superclass fields match. hashCode
        // uses the same set of fields.
        return ObjectUtils.equalsNullSafe(title, that.title) &&
                ObjectUtils.equalsNullSafe(content, that.content) &&
                ObjectUtils.equalsNullSafe(contentHtml, that.contentHtml);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), title, content, contentHtml);
    }
}
