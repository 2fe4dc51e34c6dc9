/*
 * Holds one discover-feed entry that ties a book, the user who shared it and a vital document id,
 * with Gson serialized names for JSON mapping and Firestore @Exclude on derived methods. The entry
 * can be written to and rebuilt from an Android Parcel, and the write and read sides depend on the
 * same field order. It can also produce Vital documents and copy its shared fields onto existing
 * documents through the update overloads. Equality and hashing cover every field.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;

import app.documents.list.DocumentItem;
import app.util.ObjectUtils;
import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class DiscoverItem implements Parcelable {
    @SerializedName("book")  protected String book;
    @SerializedName("bookAuthors")  protected ArrayList<String> bookAuthors = new ArrayList<>();
    @SerializedName("bookThumbnailUrl")  protected String bookThumbnailUrl;
    @SerializedName("bookTitle")  protected String bookTitle;
    @SerializedName("followers")  protected int followers;
    @SerializedName("isPublic")  protected boolean isPublic;
    @SerializedName("hasFeed")  protected boolean hasFeed;
    @SerializedName("mediaUrl")  protected String mediaUrl;
    @SerializedName("book_keys")  protected ArrayList<String> book_keys = new ArrayList<>();
    @SerializedName("saveCounter")  protected int saveCounter;
    /**
     * The JSON key is "timestamp_", not the field name, so data keyed "timestamp" is not mapped to
     * this field.
     */
    @SerializedName("timestamp_")  protected Date timestamp;
    @SerializedName("userDisplayName")  protected String userDisplayName;
    @SerializedName("userThumbnailUrl")  protected String userThumbnailUrl;
    @SerializedName("user")  protected String user;
    @SerializedName("vital")  protected String vital;
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values go out in the order the Parcel constructor reads them back, so a field added, removed
     * or reordered here must change there too, or every later value is read from the wrong slot.
     * The two booleans are written as single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.book);
        dest.writeStringList(this.bookAuthors);
        dest.writeString(this.bookThumbnailUrl);
        dest.writeString(this.bookTitle);
        dest.writeStringList(this.book_keys);
        dest.writeString(this.userDisplayName);
        dest.writeString(this.userThumbnailUrl);
        dest.writeString(this.vital);
        dest.writeString(this.user);
        dest.writeInt(this.saveCounter);
        dest.writeInt(this.followers);
        // -1 marks a missing timestamp
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
        dest.writeByte(this.isPublic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasFeed ? (byte) 1 : (byte) 0);
    }

    /**
     * The base entry has no display document and returns null, so callers must handle null.
     * DiscoverQuote overrides this to build a DocumentItem.
     */
    @Exclude public DocumentItem getMetaDocument(MainApplication application) {
        return null;
    }

    /**
     * Mirrors writeToParcel step by step. A list written as null comes back as null, so the
     * empty-list field initialisers do not survive a null round trip.
     */
    protected DiscoverItem(Parcel in) {
        this.book = in.readString();
        this.bookAuthors = in.createStringArrayList();
        this.bookThumbnailUrl = in.readString();
        this.bookTitle = in.readString();
        this.book_keys = in.createStringArrayList();
        this.userDisplayName = in.readString();
        this.userThumbnailUrl = in.readString();
        this.vital = in.readString();
        this.user = in.readString();
        this.saveCounter = in.readInt();
        this.followers = in.readInt();
        long tmpTimestamp = in.readLong();
        // The -1 written for a missing timestamp is turned back into null here.
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        this.isPublic = in.readByte() != 0;
        this.hasFeed = in.readByte() != 0;
    }

    /**
     * Object mappers such as Firestore's toObject build instances through this no-argument
     * constructor and then fill the fields.
     */
    public DiscoverItem() {
    }

    public String getBook() {
        return book;
    }

    public void setBook( String book ) {
        this.book = book;
    }

    public ArrayList<String> getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors( ArrayList<String> bookAuthors ) {
        this.bookAuthors = bookAuthors;
    }

    @Exclude public String getBookAuthorsCSV() {
        StringBuilder sb = new StringBuilder();
        // Returns early on a null list so the size call below cannot throw.
        if (bookAuthors == null) return sb.toString();

        for (int i = 0; i < bookAuthors.size(); i++) {
            if (i != 0) sb.append(", ");
            sb.append(bookAuthors.get(i));
        }

        return sb.toString();
    }

    public String getBookThumbnailUrl() {
        return bookThumbnailUrl;
    }

    public void setBookThumbnailUrl( String bookThumbnailUrl ) {
        this.bookThumbnailUrl = bookThumbnailUrl;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle( String bookTitle ) {
        this.bookTitle = bookTitle;
    }

    public ArrayList<String> getBook_keys() {
        return book_keys;
    }

    public void setBook_keys( ArrayList<String> book_keys ) {
        this.book_keys = book_keys;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers( int followers ) {
        this.followers = followers;
    }

    public boolean getHasFeed() {
        return hasFeed;
    }

    public void setHasFeed( boolean hasFeed ) {
        this.hasFeed = hasFeed;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic( boolean isPublic ) {
        this.isPublic = isPublic;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl( String mediaUrl ) {
        this.mediaUrl = mediaUrl;
    }

    public int getSaveCounter() {
        return saveCounter;
    }

    public void setSaveCounter( int saveCounter ) {
        this.saveCounter = saveCounter;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp( Date timestamp ) {
        this.timestamp = timestamp;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName( String userDisplayName ) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserThumbnailUrl() {
        return userThumbnailUrl;
    }

    public void setUserThumbnailUrl( String userThumbnailUrl ) {
        this.userThumbnailUrl = userThumbnailUrl;
    }

    public String getUser() {
        return user;
    }

    public void setUser( String user ) {
        this.user = user;
    }

    public String getVital() {
        return vital;
    }

    public void setVital( String vital ) {
        this.vital = vital;
    }

    /**
     * Builds a Vital owned by this entry's user from its keys, thumbnail, title and authors, then
     * sets the book, the document id taken from the vital field, and the user's display name and
     * thumbnail.
     */
    @Exclude public Vital makeVital() {
        Vital result =new Vital(user, book_keys, bookThumbnailUrl, bookTitle, bookAuthors, false);
        result.setBook(book);
        result.setDocumentId(vital);
        result.setUserDisplayName(userDisplayName);
        result.setUserThumbnailUrl(userThumbnailUrl);
        return result;
    }

    /**
     * Unlike makeVital, the result is owned by the given user's document id. The book, document id
     * and display fields are left unset. The parameter hides the user field inside this method.
     */
    @Exclude public Vital makeVitalCopy(User user) {
        Vital result =new Vital(user.getDocumentId(), getBook_keys(), getBookThumbnailUrl(), getBookTitle(), getBookAuthors(), false);
        return result;
    }

    /**
     * Marks the target as already in the database and copies visibility, the user's display data,
     * the book fields and the timestamp. User id, vital, followers and media URL are not copied,
     * so callers such as DiscoverQuote.getMetaDocument set what else they need.
     */
    public void update( BVSharableDocument doc ) {
        doc.setDocumentIsInDatabase(true);

        doc.setIsPublic(getIsPublic());
        doc.setUserDisplayName(getUserDisplayName());
        doc.setUserThumbnailUrl(getUserThumbnailUrl());
        doc.setBook(getBook());
        doc.setBookTitle(getBookTitle());
        doc.setBookAuthors(getBookAuthors());
        doc.setBookThumbnailUrl(getBookThumbnailUrl());

        doc.setTimestamp(getTimestamp());
    }

    /**
     * The cast selects the BVSharableDocument overload. Without it the call would resolve to this
     * same method and recurse until the stack overflows. The save counter is the only extra field
     * copied.
     */
    public void update( BVCopyableDocument doc ) {
        update((BVSharableDocument) doc);

        doc.setSaveCounter(getSaveCounter());
    }

    /**
     * Every field is compared, with ObjectUtils.equalsNullSafe for the objects, so two entries
     * built from the same data compare equal.
     */
    @Override public boolean equals( Object o ) {
        if (this == o) return true;
        if (!(o instanceof DiscoverItem)) return false;
        DiscoverItem item = (DiscoverItem) o;
        return saveCounter == item.saveCounter &&
                followers == item.followers &&
                isPublic == item.isPublic &&
                hasFeed == item.hasFeed &&
                ObjectUtils.equalsNullSafe(book, item.book) &&
                ObjectUtils.equalsNullSafe(bookAuthors, item.bookAuthors) &&
                ObjectUtils.equalsNullSafe(bookThumbnailUrl, item.bookThumbnailUrl) &&
                ObjectUtils.equalsNullSafe(bookTitle, item.bookTitle) &&
                ObjectUtils.equalsNullSafe(mediaUrl, item.mediaUrl) &&
                ObjectUtils.equalsNullSafe(book_keys, item.book_keys) &&
                ObjectUtils.equalsNullSafe(userDisplayName, item.userDisplayName) &&
                ObjectUtils.equalsNullSafe(userThumbnailUrl, item.userThumbnailUrl) &&
                ObjectUtils.equalsNullSafe(vital, item.vital) &&
                ObjectUtils.equalsNullSafe(user, item.user) &&
                ObjectUtils.equalsNullSafe(timestamp, item.timestamp);
    }

    /**
     * Hashes the same fields equals compares, so equal entries give equal hashes.
     */
    @Override public int hashCode() {
        return ObjectUtils.hashAll(book, bookAuthors, bookThumbnailUrl, bookTitle, mediaUrl, book_keys, userDisplayName, userThumbnailUrl, vital, user,
                saveCounter, followers, timestamp, isPublic, hasFeed);
    }

    /**
     * Parcelable requires this static creator to rebuild entries from a Parcel and to make typed
     * arrays.
     */
    public static final Creator<DiscoverItem> CREATOR = new Creator<DiscoverItem>() {
        @Override public DiscoverItem createFromParcel( Parcel source ) {
            return new DiscoverItem(source);
        }

        @Override public DiscoverItem[] newArray( int size ) {
            return new DiscoverItem[size];
        }
    };
}
