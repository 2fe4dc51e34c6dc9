/*
 * Represents a book as a parcelable document on top of BVDocument: author list, key, follower
 * count, image and thumbnail URLs, a float ratio, a title and a feed flag, each with a plain
 * getter and setter. equals and hashCode first defer to the superclass and then cover every field,
 * so two books match only when both the base document state and all book fields agree.
 * writeToParcel and the Parcel constructor handle the superclass part first and then the fields in
 * one fixed order, so the two must change together. makeItem copies a subset of these fields into
 * a DiscoverItem.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class Book extends BVDocument
{
    /**
     * Freshly constructed books start with empty strings and an empty list, not nulls, but setters
     * and Parcel reads can still store null, which is why equals compares these fields
     * null-safely.
     */
    protected ArrayList<String> authors = new ArrayList<>();
    protected String            book_key = "";
    protected int               followers;
    protected String            imageUrl = "";
    protected String            originalImageUrl = "";
    /**
     * equals compares this value with Float.compare rather than ==, so NaN matches NaN while 0.0f
     * and -0.0f count as different.
     */
    protected float             ratio;
    protected String            thumbnailUrl = "";
    protected String            title = "";
    protected boolean           hasFeed;

    public Book()
    {
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Book)) return false;
        // The base document must match before any book field is checked, so books with identical
        // fields but different base state are unequal.
        if (!super.equals(o)) return false;

        Book book = (Book) o;

        return followers == book.followers &&
            Float.compare(book.ratio, ratio) == 0 &&
            hasFeed == book.hasFeed &&
            ObjectUtils.equalsNullSafe(authors, book.authors) &&
            ObjectUtils.equalsNullSafe(book_key, book.book_key) &&
            ObjectUtils.equalsNullSafe(imageUrl, book.imageUrl) &&
            ObjectUtils.equalsNullSafe(originalImageUrl, book.originalImageUrl) &&
            ObjectUtils.equalsNullSafe(thumbnailUrl, book.thumbnailUrl) &&
            ObjectUtils.equalsNullSafe(title, book.title);
    }

    public ArrayList<String> getAuthors()
    {
        return authors;
    }

    @Exclude
    public String getAuthorsCSV()
    {
        StringBuilder builder = new StringBuilder();

        if (authors == null)
            return "";

        for (int i = 0; i < authors.size(); i++)
        {
            // The separator goes before every element except the first, so the result never has a
            // leading or trailing comma.
            if (i != 0)
                builder.append(", ");

            builder.append(authors.get(i));
        }

        return builder.toString();
    }

    public String getBook_key()
    {
        return book_key;
    }

    public int getFollowers()
    {
        return followers;
    }

    public boolean getHasFeed()
    {
        return hasFeed;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getOriginalImageUrl()
    {
        return originalImageUrl;
    }

    public float getRatio()
    {
        return ratio;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public int hashCode()
    {
        // This hashes the same fields that equals compares, so books that are equal always produce
        // equal hash codes.
        return ObjectUtils.hashAll(
            super.hashCode(),
            authors,
            book_key,
            followers,
            imageUrl,
            originalImageUrl,
            ratio,
            thumbnailUrl,
            title,
            hasFeed);
    }

    /**
     * Builds a discovery entry from this book. The document id becomes the item's book reference,
     * and the follower count, thumbnail, title, authors, timestamp and feed flag are copied
     * across.
     */
    public DiscoverItem makeItem()
    {
        DiscoverItem item = new DiscoverItem();

        item.setBook(this.getDocumentId());
        item.setFollowers(this.getFollowers());
        // Every item built here is marked public, whatever the book's own state.
        item.setIsPublic(true);
        item.setBookThumbnailUrl(this.getThumbnailUrl());
        item.setBookTitle(this.getTitle());
        item.setBookAuthors(this.getAuthors());
        item.setTimestamp(this.getTimestamp());
        item.setHasFeed(this.getHasFeed());

        return item;
    }

    public void setAuthors(ArrayList<String> authors)
    {
        this.authors = authors;
    }

    public void setBook_key(String book_key)
    {
        this.book_key = book_key;
    }

    public void setFollowers(int followers)
    {
        this.followers = followers;
    }

    public void setHasFeed(boolean hasFeed)
    {
        this.hasFeed = hasFeed;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl)
    {
        this.originalImageUrl = originalImageUrl;
    }

    public void setRatio(float ratio)
    {
        this.ratio = ratio;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The superclass writes its part first. The Parcel constructor reads that part first
        // through super(in), then reads the fields below in this same order.
        super.writeToParcel(dest, flags);

        dest.writeStringList(this.authors);
        dest.writeString(this.book_key);
        dest.writeInt(this.followers);
        dest.writeString(this.imageUrl);
        dest.writeString(this.originalImageUrl);
        dest.writeFloat(this.ratio);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.title);
        // The flag is stored as the byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.hasFeed ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it. Reordering one side without
     * the other would misalign every field after the change.
     */
    protected Book(Parcel in)
    {
        super(in);

        this.authors = in.createStringArrayList();
        this.book_key = in.readString();
        this.followers = in.readInt();
        this.imageUrl = in.readString();
        this.originalImageUrl = in.readString();
        this.ratio = in.readFloat();
        this.thumbnailUrl = in.readString();
        this.title = in.readString();
        this.hasFeed = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild a Book, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>()
    {
        @Override
        public Book createFromParcel(Parcel source)
        {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size)
        {
            return new Book[size];
        }
    };
}
