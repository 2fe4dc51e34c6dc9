/*
 * Holds a discover story as Gson reads it from the serialized names, and passes it between Android
 * components as a Parcelable. It adds a preview URL, slide items, similar collections, a path and
 * a slide count to the fields that IdDiscoverItem and its parent carry. Parcel reads and writes
 * handle the parent fields first, then these five in one fixed order. getStory and getMetaDocument
 * turn the story into a Story document, and getPreviewUrl picks the best image to show for it.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.text.TextUtils;

import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.Story;
import com.google.firebase.firestore.Exclude;

import app.documents.list.DocumentItem;
import app.util.ObjectUtils;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Story model used in discover
 */
public class DiscoverStory extends IdDiscoverItem {
    /**
     * Rebuilds stories from a Parcel through the protected constructor, so writeToParcel must
     * write in the order that constructor reads.
     */
    public static final Creator<DiscoverStory> CREATOR = new Creator<DiscoverStory>() {
        @Override
        public DiscoverStory createFromParcel(Parcel in) {
            return new DiscoverStory(in);
        }

        @Override
        public DiscoverStory[] newArray(int size) {
            return new DiscoverStory[size];
        }
    };
    @SerializedName("previewThumbnailUrl")
    protected String previewThumbnailUrl;
    @SerializedName("items")
    protected ArrayList<DiscoverStoryItem> items = new ArrayList<>();
    @SerializedName("similar_collections")
    protected ArrayList<DiscoverCollection> similar_collections = new ArrayList<>();
    @SerializedName("path")
    protected String path;
    @SerializedName("slidesCounter")
    protected int slidesCounter;

    public DiscoverStory() {
    }

    protected DiscoverStory(Parcel in) {
        // The parent reads its fields first. The reads below must keep the exact order of
        // writeToParcel, or each later value is taken from the wrong bytes.
        super(in);
        previewThumbnailUrl = in.readString();
        items = in.createTypedArrayList(DiscoverStoryItem.CREATOR);
        similar_collections = in.createTypedArrayList(DiscoverCollection.CREATOR);
        path = in.readString();
        slidesCounter = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof DiscoverStory)) return false;
        // Parent fields, including the id, must match before the story-specific fields are
        // compared.
        if (!super.equals(o)) return false;

        DiscoverStory that = (DiscoverStory) o;

        if (slidesCounter != that.slidesCounter) return false;
        if (!ObjectUtils.equalsNullSafe(previewThumbnailUrl, that.previewThumbnailUrl)) return false;
        if (!ObjectUtils.equalsNullSafe(items, that.items)) return false;
        if (!ObjectUtils.equalsNullSafe(similar_collections, that.similar_collections))
            return false;
        return TextUtils.equals(path, that.path);
    }

    public ArrayList<DiscoverStoryItem> getItems() {
        return items;
    }

    @Override
    public DocumentItem getMetaDocument(MainApplication application) {
        // The meta document wraps a fresh Story built by getStory, so it reflects the fields as
        // they are at the time of the call.
        return new DocumentItem(getStory());
    }

    public String getPath() {
        return path;
    }

    public String getPreviewThumbnailUrl() {
        return previewThumbnailUrl;
    }

    @Exclude
    public String getPreviewUrl() {
        // Falls back in three steps: the preview thumbnail, then the first slide's image, then the
        // book thumbnail. For example, an empty preview and a first item with image a gives a, and
        // a story with no items and no preview gives bookThumbnailUrl, which may itself be null.
        String imageUrl = previewThumbnailUrl;
        if (TextUtils.isEmpty(imageUrl) && items != null && !items.isEmpty())
            imageUrl = items.get(0).imageUrl;
        if (TextUtils.isEmpty(imageUrl))
            imageUrl = bookThumbnailUrl;
        return imageUrl;
    }

    public ArrayList<DiscoverCollection> getSimilar_collections() {
        return similar_collections;
    }

    public int getSlidesCounter() {
        return slidesCounter;
    }

    @Exclude
    public Story getStory() {
        Story story = new Story();
        story.setBook(getBook());
        story.setBookAuthors(getBookAuthors());
        story.setPreviewThumbnailUrl(getPreviewThumbnailUrl());
        story.setBookThumbnailUrl(getBookThumbnailUrl());
        story.setBookTitle(getBookTitle());
        story.setId(getId());
        story.setIsPublic(getIsPublic());
        story.setTimestamp(getTimestamp());
        story.setUser(getUser());
        story.setUserDisplayName(getUserDisplayName());
        story.setUserThumbnailUrl(getUserThumbnailUrl());
        story.setFollowers(getFollowers());
        story.setHasFeed(getHasFeed());
        story.setItems(getItems());
        // The story path serves as both the document id and the path of the Story.
        story.setDocumentId(getPath());
        story.setPath(getPath());
        story.setSlidesCounter(getSlidesCounter());
        story.setSimilar_collections(getSimilar_collections());
        return story;
    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares, seeded with the parent hash, so equal stories
        // hash alike.
        return ObjectUtils.hashAll(super.hashCode(),
                previewThumbnailUrl,
                items,
                similar_collections,
                path,
                slidesCounter);
    }

    public void setItems(ArrayList<DiscoverStoryItem> items) {
        this.items = items;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPreviewThumbnailUrl(String previewThumbnailUrl) {
        this.previewThumbnailUrl = previewThumbnailUrl;
    }

    public void setSimilar_collections(ArrayList<DiscoverCollection> similar_collections) {
        this.similar_collections = similar_collections;
    }

    public void setSlidesCounter(int slidesCounter) {
        this.slidesCounter = slidesCounter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent fields first, mirroring the Parcel constructor. A null list is written
        // so that createTypedArrayList reads it back as null.
        super.writeToParcel(dest, flags);
        dest.writeString(previewThumbnailUrl);
        dest.writeTypedList(items);
        dest.writeTypedList(similar_collections);
        dest.writeString(path);
        dest.writeInt(slidesCounter);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
