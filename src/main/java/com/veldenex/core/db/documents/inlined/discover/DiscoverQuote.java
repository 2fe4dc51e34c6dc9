/*
 * Describes a quote in the discover feed: the quote text, an image with its thumbnail, and a
 * ratio, added to the fields it inherits. Parcelling writes the parent's fields first and then its
 * own, and the constructor reads them in the same order. getMetaDocument turns the entry into a
 * Quote wrapped in a DocumentItem for display.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;

import app.documents.list.DocumentItem;
import app.util.ObjectUtils;
import com.veldenex.MainApplication;
import com.veldenex.core.db.documents.Quote;
import com.google.firebase.firestore.Exclude;

import com.google.gson.annotations.SerializedName;

public class DiscoverQuote extends IdDiscoverItem {

    @SerializedName("content")  protected String content;
    @SerializedName("imageUrl")  protected String imageUrl;
    @SerializedName("ratio")  protected float ratio;
    @SerializedName("thumbnailUrl")  protected String thumbnailUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parent's fields must be written first because the constructor calls super(in) before
     * reading content, imageUrl, thumbnailUrl and ratio in this order.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeFloat(this.ratio);
    }

    protected DiscoverQuote( Parcel in ) {
        super(in);
        this.content = in.readString();
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.ratio = in.readFloat();
    }

    public DiscoverQuote() {
    }

    public String getContent() {
        return content;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl( String imageUrl ) {
        this.imageUrl = imageUrl;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio( float ratio ) {
        this.ratio = ratio;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl( String thumbnailUrl ) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * update(quote) copies the shared book, user-display, visibility and timestamp fields, and the
     * quote-specific values are set after it. The document id is built from getId(), for example
     * id "x7" gives "quote/x7". The item's title is the book title, its tags are the authors, and
     * actions are shown only when the session's document filter contains the quote.
     */
    @Exclude @Override public DocumentItem getMetaDocument( MainApplication application ) {
        Quote quote = new Quote();
        update(quote);

        quote.setContent(getContent());
        quote.setImageUrl(getImageUrl());
        quote.setThumbnailUrl(getThumbnailUrl());

        quote.setUser(getUser());
        quote.setVital(getVital());
        quote.setRatio(getRatio());
        quote.setDocumentId("quote/" + getId());

        DocumentItem documentItem = new DocumentItem(quote);
        documentItem.setTitle(getBookTitle());
        documentItem.setTags(getBookAuthors());
        documentItem.setActionsVisible(application.getSessionManager().getDocumentFilter().containsDocument(quote));

        return documentItem;
    }

    @Override public boolean equals( Object o ) {
        if (this == o) return true;
        if (!(o instanceof DiscoverQuote)) return false;
        if (!super.equals(o)) return false;
        DiscoverQuote quote = (DiscoverQuote) o;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals in line with the hash of the boxed ratio.
        return Float.compare(quote.ratio, ratio) == 0 &&
                ObjectUtils.equalsNullSafe(content, quote.content) &&
                ObjectUtils.equalsNullSafe(imageUrl, quote.imageUrl) &&
                ObjectUtils.equalsNullSafe(thumbnailUrl, quote.thumbnailUrl);
    }

    @Override public int hashCode() {
        // Folds in the parent's hash so that the inherited fields count as well.
        return ObjectUtils.hashAll(super.hashCode(), content, imageUrl, thumbnailUrl, ratio);
    }

    public static final Creator<DiscoverQuote> CREATOR = new Creator<DiscoverQuote>() {
        @Override public DiscoverQuote createFromParcel( Parcel source ) {
            return new DiscoverQuote(source);
        }

        @Override public DiscoverQuote[] newArray( int size ) {
            return new DiscoverQuote[size];
        }
    };
}
