/*
 * Holds four string lists named highlights, idea, quote and action on top of a BVDocument, with
 * getters, setters, null-safe equality, hashing and Parcel support. The lists start empty, and
 * each setter replaces the whole list reference. A Parcel receives the superclass part first and
 * then the four lists in a fixed order, which the Parcel constructor reads back in the same
 * sequence.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

import com.veldenex.core.db.BVDocument;

import java.util.ArrayList;

public class CopiedDocuments extends BVDocument
{
    public CopiedDocuments()
    {
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof CopiedDocuments)) return false;
        if (!super.equals(o)) return false;

        CopiedDocuments that = (CopiedDocuments) o;

        // Runs only after the base document check passes, then compares all four lists
        // null-safely, so a null list matches only another null list.
        return ObjectUtils.equalsNullSafe(highlights, that.highlights) &&
            ObjectUtils.equalsNullSafe(idea, that.idea) &&
            ObjectUtils.equalsNullSafe(quote, that.quote) &&
            ObjectUtils.equalsNullSafe(action, that.action);
    }

    /**
     * Although these are declared after equals, Java still runs their initialisers at
     * construction. In the Parcel constructor they are overwritten by createStringArrayList, which
     * returns null for a list that was written as null.
     */
    protected ArrayList<String> highlights = new ArrayList<>();
    protected ArrayList<String> idea = new ArrayList<>();
    protected ArrayList<String> quote = new ArrayList<>();
    protected ArrayList<String> action = new ArrayList<>();

    public ArrayList<String> getAction()
    {
        return action;
    }

    public ArrayList<String> getHighlights()
    {
        return highlights;
    }

    public ArrayList<String> getIdea()
    {
        return idea;
    }

    public ArrayList<String> getQuote()
    {
        return quote;
    }

    @Override
    public int hashCode()
    {
        // This hashes the same four lists that equals compares, so equal instances always hash
        // alike.
        return ObjectUtils.hashAll(
            super.hashCode(),
            highlights,
            idea,
            quote,
            action);
    }

    public void setAction(ArrayList<String> action)
    {
        this.action = action;
    }

    public void setHighlights(ArrayList<String> highlights)
    {
        this.highlights = highlights;
    }

    public void setIdea(ArrayList<String> idea)
    {
        this.idea = idea;
    }

    public void setQuote(ArrayList<String> quote)
    {
        this.quote = quote;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // The write order is highlights, idea, quote, action, and the Parcel constructor must read
        // them in exactly this order.
        dest.writeStringList(this.highlights);
        dest.writeStringList(this.idea);
        dest.writeStringList(this.quote);
        dest.writeStringList(this.action);
    }

    protected CopiedDocuments(Parcel in)
    {
        super(in);

        this.highlights = in.createStringArrayList();
        this.idea       = in.createStringArrayList();
        this.quote      = in.createStringArrayList();
        this.action     = in.createStringArrayList();
    }

    public static final Parcelable.Creator<CopiedDocuments> CREATOR = new Parcelable.Creator<CopiedDocuments>()
    {
        @Override
        public CopiedDocuments createFromParcel(Parcel source)
        {
            return new CopiedDocuments(source);
        }

        @Override
        public CopiedDocuments[] newArray(int size)
        {
            return new CopiedDocuments[size];
        }
    };
}
