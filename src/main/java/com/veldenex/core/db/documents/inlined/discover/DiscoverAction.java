/*
 * An action shown in the discover feed, carrying a title and sub-action content on top of the
 * shared item fields. getMetaDocument turns it into an Action wrapped in a DocumentItem for
 * display. The Parcelable methods and equals/hashCode each extend the superclass with the same two
 * fields.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.inlined.SubAction;
import com.google.firebase.firestore.Exclude;

import java.util.List;

import app.documents.list.DocumentItem;
import com.google.gson.annotations.SerializedName;
import app.util.ObjectUtils;

public class DiscoverAction extends IdDiscoverItem {
    @SerializedName("title")
    protected String title;

    @SerializedName("content")
    protected List<SubAction> content;
    
    public List<SubAction> getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(List<SubAction> content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a fresh Action. update runs first, so the title, content, user and vital set
     * afterwards are the action's own values. The document id gets the "action/" prefix, so id X
     * becomes "action/X". The item is labelled with the book's title and authors. Its actions are
     * shown only when the session manager finds a vital for the new action.
     */
    @Override
    @Exclude
    public DocumentItem getMetaDocument(MainApplication application) {
        Action newAction = new Action();
        update(newAction);
        newAction.setTitle(getTitle());
        newAction.setContent(getContent());
        newAction.setUser(getUser());
        newAction.setVital(getVital());
        newAction.setDocumentId("action/" + getId());

        DocumentItem item = new DocumentItem(newAction);
        item.setTitle(getBookTitle());
        item.setTags(getBookAuthors());

        item.setActionsVisible(application.getSessionManager().getVitalFor(newAction) != null);

        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Title and then content follow the superclass fields. The Parcel constructor reads them
        // back in exactly this order.
        dest.writeString(this.title);
        dest.writeTypedList(this.content);
    }

    public DiscoverAction() {

    }

    protected DiscoverAction(Parcel in) {
        super(in);
        this.title = in.readString();
        // createTypedArrayList rebuilds the list with SubAction.CREATOR, mirroring writeTypedList.
        this.content = in.createTypedArrayList(SubAction.CREATOR);
    }

    public static final Parcelable.Creator<DiscoverAction> CREATOR = new Parcelable.Creator<DiscoverAction>() {
        @Override
        public DiscoverAction createFromParcel(Parcel source) {
            return new DiscoverAction(source);
        }

        @Override
        public DiscoverAction[] newArray(int size) {
            return new DiscoverAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverAction)) return false;
        if (!super.equals(o)) return false;
        DiscoverAction that = (DiscoverAction) o;
        // Null-safe, so an unset title or content compares equal to another unset one. hashCode
        // uses the same fields to stay consistent.
        return ObjectUtils.equalsNullSafe(title, that.title) &&
                ObjectUtils.equalsNullSafe(content, that.content);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), title, content);
    }
}
