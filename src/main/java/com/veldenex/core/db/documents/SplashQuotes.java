/*
 * Holds the list of author quotes stored in one document. Equality and hashing add that list to
 * the base class checks. The document is passed between components as a Parcelable: the list is
 * written with writeList and read back into a fresh ArrayList.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.inlined.AuthorQuote;

import java.util.ArrayList;
import java.util.List;

import app.util.ObjectUtils;

public class SplashQuotes extends BVDocument {
    protected List<AuthorQuote> quotes;

    public SplashQuotes() {
        super();
    }

    /**
     * Returns the held list itself, so changes made through it alter this document.
     */
    public List<AuthorQuote> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<AuthorQuote> quotes) {
        this.quotes = quotes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SplashQuotes)) return false;
        if (!super.equals(o)) return false;
        SplashQuotes that = (SplashQuotes) o;
        return ObjectUtils.equalsNullSafe(quotes, that.quotes);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), quotes);
    }

    //
    // Parcelable
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.quotes);
    }

    protected SplashQuotes(Parcel in) {
        super(in);
        this.quotes = new ArrayList<AuthorQuote>();
        // The reader always creates a new list and fills it using AuthorQuote's class loader.
        // Items written by writeList therefore come back as AuthorQuote objects in their original
        // order.
        in.readList(this.quotes, AuthorQuote.class.getClassLoader());
    }

    public static final Parcelable.Creator<SplashQuotes> CREATOR = new Parcelable.Creator<SplashQuotes>() {
        @Override
        public SplashQuotes createFromParcel(Parcel source) {
            return new SplashQuotes(source);
        }

        @Override
        public SplashQuotes[] newArray(int size) {
            return new SplashQuotes[size];
        }
    };
}
