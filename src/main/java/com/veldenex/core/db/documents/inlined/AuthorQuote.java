/*
 * Holds an author name and a quote text as a mutable value object. It can be built empty and
 * filled through setters, compared by value, and passed through Android Parcels. writeToParcel and
 * the protected Parcel constructor must handle the two strings in the same order: author, then
 * quote.
 */
package com.veldenex.core.db.documents.inlined;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

public class AuthorQuote implements Parcelable {
    protected String author;
    protected String quote;
    
    public AuthorQuote() {
    }
    
    /**
     * Two quotes are equal only when both author and quote match, each compared through
     * ObjectUtils.equalsNullSafe.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthorQuote)) return false;
        
        AuthorQuote author_quote = (AuthorQuote) o;
        
        if (!ObjectUtils.equalsNullSafe(author, author_quote.author))
            return false;
        if (!ObjectUtils.equalsNullSafe(quote, author_quote.quote))
            return false;
        
        return true;
    }
    
    public String getAuthor() {
        return author;
    }
    
    public String getQuote() {
        return quote;
    }
    
    /**
     * Hashes the same two fields that equals compares, so the two methods stay consistent for
     * hash-based collections.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(author, quote);
    }
    
    public void setAuthor(String value) {
        author = value;
    }
    
    public void setQuote(String value) {
        quote = value;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(author);
        out.writeString(quote);
    }
    
    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AuthorQuote> CREATOR = new Parcelable.Creator<AuthorQuote>() {
        @Override
        public AuthorQuote createFromParcel(Parcel parcel) {
            return new AuthorQuote(parcel);
        }
        
        @Override
        public AuthorQuote[] newArray(int size) {
            return new AuthorQuote[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads in the order writeToParcel wrote; swapping these lines would put the quote text into
     * author.
     */
    protected AuthorQuote(Parcel parcel) {
        author = parcel.readString();
        quote = parcel.readString();
    }
    
}
