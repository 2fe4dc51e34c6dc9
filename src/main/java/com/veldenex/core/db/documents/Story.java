/*
 * Models a story document: a book's details, the owning user's details, the story's slide items
 * and its similar collections, with getters and setters for each stored field. The getters marked
 * @Exclude are derived values and are left out of Firestore mapping. getDiscoverStory copies most
 * of these fields into a DiscoverStory. A story travels between Android components as a Parcel:
 * writeToParcel and the Parcel constructor must handle the superclass data and every field in
 * exactly the same order.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.inlined.discover.DiscoverCollection;
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory;
import com.veldenex.core.db.documents.inlined.discover.DiscoverStoryItem;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

import app.util.ObjectUtils;

public class Story extends BVDocument implements Parcelable {

    public Story() {
    }

    protected String book;
    /**
     * Both string lists start empty, but their setters and the Parcel constructor can replace them
     * with null, so readers must not assume they are non-null.
     */
    protected ArrayList<String> bookAuthors = new ArrayList<>();
    protected String previewThumbnailUrl;
    protected String bookThumbnailUrl;
    protected String bookTitle;
    protected ArrayList<String> book_keys = new ArrayList<>();
    protected String id;
    protected boolean isPublic;
    protected String user;
    protected String userDisplayName;
    protected String userThumbnailUrl;
    protected int followers;
    protected boolean hasFeed;
    /**
     * The story's slides; getNumSlides, getPreviewUrl and hasMedia all derive their results from
     * this list.
     */
    protected ArrayList<DiscoverStoryItem> items = new ArrayList<>();
    protected ArrayList<DiscoverCollection> similar_collections = new ArrayList<>();
    /**
     * Stored path field, compared, hashed and parcelled; getDiscoverStory does not read it and
     * takes the document id instead.
     */
    protected String path;


    /**
     * Stored slide count, which getNumSlides returns only when items is null or empty.
     */
    protected int slidesCounter;

    /**
     * Checks the superclass state first and then all seventeen fields declared here, so adding a
     * field means updating this method, hashCode and both Parcel methods together.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Story)) {
            return false;
        }

        if (!super.equals(o)) return false;

        Story story = (Story) o;

        if (slidesCounter != story.slidesCounter) return false;
        if (isPublic != story.isPublic) return false;
        if (followers != story.followers) return false;
        if (hasFeed != story.hasFeed) return false;
        if (!ObjectUtils.equalsNullSafe(book, story.book)) return false;
        if (!ObjectUtils.equalsNullSafe(bookAuthors, story.bookAuthors)) return false;
        if (!ObjectUtils.equalsNullSafe(previewThumbnailUrl, story.previewThumbnailUrl))
            return false;
        if (!ObjectUtils.equalsNullSafe(bookThumbnailUrl, story.bookThumbnailUrl)) return false;
        if (!ObjectUtils.equalsNullSafe(bookTitle, story.bookTitle)) return false;
        if (!ObjectUtils.equalsNullSafe(book_keys, story.book_keys)) return false;
        if (!ObjectUtils.equalsNullSafe(id, story.id)) return false;
        if (!ObjectUtils.equalsNullSafe(user, story.user)) return false;
        if (!ObjectUtils.equalsNullSafe(userDisplayName, story.userDisplayName)) return false;
        if (!ObjectUtils.equalsNullSafe(userThumbnailUrl, story.userThumbnailUrl)) return false;
        if (!ObjectUtils.equalsNullSafe(items, story.items)) return false;
        if (!ObjectUtils.equalsNullSafe(similar_collections, story.similar_collections))
            return false;
        return ObjectUtils.equalsNullSafe(path, story.path);
    }

    /**
     * Hashes the superclass hash plus the same seventeen fields that equals compares, which keeps
     * equal stories hashing alike; keep the two field sets in step.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), book, bookAuthors, previewThumbnailUrl, bookThumbnailUrl, bookTitle,
                book_keys, id, isPublic, user, userDisplayName, userThumbnailUrl, followers,
                hasFeed, items, similar_collections, path, slidesCounter);
    }

    public String getBook() {
        return book;
    }

    public ArrayList<String> getBookAuthors() {
        return bookAuthors;
    }

    public String getBookThumbnailUrl() {
        return bookThumbnailUrl;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public ArrayList<String> getBook_keys() {
        return book_keys;
    }

    /**
     * Builds a new DiscoverStory through this class's getters. The path comes from
     * getDocumentId(), not from the path field, and the timestamp comes from the superclass.
     * book_keys is not copied, and the list objects are handed over through the setters as they
     * are.
     */
    @Exclude
    public DiscoverStory getDiscoverStory() {
        DiscoverStory discoverStory = new DiscoverStory();
        discoverStory.setBook(getBook());
        discoverStory.setBookAuthors(getBookAuthors());
        discoverStory.setPreviewThumbnailUrl(getPreviewThumbnailUrl());
        discoverStory.setBookThumbnailUrl(getBookThumbnailUrl());
        discoverStory.setBookTitle(getBookTitle());
        discoverStory.setId(getId());
        discoverStory.setIsPublic(getIsPublic());
        discoverStory.setTimestamp(getTimestamp());
        discoverStory.setUser(getUser());
        discoverStory.setUserDisplayName(getUserDisplayName());
        discoverStory.setUserThumbnailUrl(getUserThumbnailUrl());
        discoverStory.setFollowers(getFollowers());
        discoverStory.setHasFeed(getHasFeed());
        discoverStory.setItems(getItems());
        discoverStory.setPath(getDocumentId());
        discoverStory.setSlidesCounter(getSlidesCounter());
        discoverStory.setSimilar_collections(getSimilar_collections());
        return discoverStory;
    }

    public int getFollowers() {
        return followers;
    }

    public boolean getHasFeed() {
        return hasFeed;
    }

    public String getId() {
        return id;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public ArrayList<DiscoverStoryItem> getItems() {
        return items;
    }

    /**
     * Example: with 3 items and slidesCounter 5 the result is 3; with items null or empty and
     * slidesCounter 5 the result is 5.
     */
    @Exclude
    public int getNumSlides() {
        // Falls back to the stored counter when no items are present
        if (items != null && items.size() != 0) {
            return items.size();
        } else {
            return slidesCounter;
        }
    }

    public String getPath() {
        return path;
    }

    public String getPreviewThumbnailUrl() {
        return previewThumbnailUrl;
    }

    /**
     * Picks the first non-empty value in this order: previewThumbnailUrl, then the first item's
     * image URL, then bookThumbnailUrl. TextUtils.isEmpty treats both null and "" as empty.
     * Example: preview "" and no items gives bookThumbnailUrl, which may itself be null.
     */
    @Exclude
    public String getPreviewUrl() {
        String previewUrl = previewThumbnailUrl;
        if (TextUtils.isEmpty(previewUrl) && items != null && !items.isEmpty()) {
            previewUrl = items.get(0).getImageUrl();
        }
        if (TextUtils.isEmpty(previewUrl)) {
            previewUrl = bookThumbnailUrl;
        }
        return previewUrl;
    }

    public ArrayList<DiscoverCollection> getSimilar_collections() {
        return similar_collections;
    }

    public int getSlidesCounter() {
        return slidesCounter;
    }

    public String getUser() {
        return user;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getUserThumbnailUrl() {
        return userThumbnailUrl;
    }

    /**
     * Returns true at the first item whose media URL is non-null, and false for an empty list.
     * Unlike getNumSlides, it has no null check on items.
     */
    public boolean hasMedia() {
        for (DiscoverStoryItem storyItem : items) {
            if (storyItem.getMediaUrl() != null) {
                return true;
            }
        }
        return false;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setBookAuthors(ArrayList<String> bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public void setBookThumbnailUrl(String bookThumbnailUrl) {
        this.bookThumbnailUrl = bookThumbnailUrl;
    }

    public void setBookTitle(String title) {
        this.bookTitle = title;
    }

    public void setBook_keys(ArrayList<String> book_keys) {
        this.book_keys = book_keys;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * in getNumSlides, getPreviewUrl and hasMedia.
     */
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

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public void setUserThumbnailUrl(String userThumbnailUrl) {
        this.userThumbnailUrl = userThumbnailUrl;
    }

    /**
     * Returns 0 because the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass data first, then each field in a fixed order, with booleans as single
     * bytes (1 or 0). The Parcel constructor reads back in this exact order, so any change here
     * must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.book);
        dest.writeStringList(this.bookAuthors);
        dest.writeString(this.previewThumbnailUrl);
        dest.writeString(this.bookThumbnailUrl);
        dest.writeString(this.bookTitle);
        dest.writeStringList(this.book_keys);
        dest.writeString(this.id);
        dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
        dest.writeString(this.user);
        dest.writeString(this.userDisplayName);
        dest.writeString(this.userThumbnailUrl);
        dest.writeInt(this.followers);
        dest.writeByte(this.hasFeed ? (byte) 1 : (byte) 0);
        // Typed lists write each element through its own writeToParcel; the constructor rebuilds
        // them with the matching element CREATOR.
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.similar_collections);
        dest.writeString(this.path);
        dest.writeInt(this.slidesCounter);
    }

    /**
     * Restores state in the same order writeToParcel used; a mismatch would shift every later read
     * onto the wrong field. A byte other than 0 reads as true.
     */
    protected Story(Parcel in) {
        super(in);
        this.book = in.readString();
        this.bookAuthors = in.createStringArrayList();
        this.previewThumbnailUrl = in.readString();
        this.bookThumbnailUrl = in.readString();
        this.bookTitle = in.readString();
        this.book_keys = in.createStringArrayList();
        this.id = in.readString();
        this.isPublic = in.readByte() != 0;
        this.user = in.readString();
        this.userDisplayName = in.readString();
        this.userThumbnailUrl = in.readString();
        this.followers = in.readInt();
        this.hasFeed = in.readByte() != 0;
        this.items = in.createTypedArrayList(DiscoverStoryItem.CREATOR);
        this.similar_collections = in.createTypedArrayList(DiscoverCollection.CREATOR);
        this.path = in.readString();
        this.slidesCounter = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild a Story from a Parcel, or to allocate an array of them.
     */
    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel source) {
            return new Story(source);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
