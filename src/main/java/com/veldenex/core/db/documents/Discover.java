/*
 * Holds a list of DiscoverCollection entries and fans lookups and counter updates out across them.
 * addCopyTo and addFollowTo add up the counts that each collection returns. get scans the
 * collections in order and returns the first IdDiscoverItem found. hasSameCollections compares the
 * lists pairwise by position through hasSameSections, a structural test separate from equals. The
 * @Exclude markers keep these helper methods out of Firestore's field mapping.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.inlined.discover.DiscoverCollection;
import com.veldenex.core.db.documents.inlined.discover.IdDiscoverItem;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class Discover extends BVDocument
{
    protected ArrayList<DiscoverCollection>         collections = new ArrayList<>();

    public Discover()
    {
    }

    /**
     * Returns the sum of what each collection reports, so a book found in two collections that
     * each return 1 gives 2. A null list gives 0. Unlike get, this loop does not skip null
     * entries.
     */
    @Exclude
    public int addCopyTo(String bookUid)
    {
        if (collections == null)
            return 0;

        int count = 0;

        for (DiscoverCollection collection: collections)
            count += collection.addCopyTo(bookUid);

        return count;
    }

    /**
     * Passes the same value unchanged to every collection and returns the total of their results,
     * or 0 when the list is null.
     */
    @Exclude
    public int addFollowTo(String bookUid, int value)
    {
        if (collections == null)
            return 0;

        int count = 0;

        for (DiscoverCollection collection: collections)
            count += collection.addFollowTo(bookUid, value);

        return count;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Discover)) return false;
        if (!super.equals(o)) return false;

        Discover discover = (Discover) o;

        return ObjectUtils.equalsNullSafe(collections, discover.collections);
    }

    @Exclude
    public IdDiscoverItem get(String bookUid)
    {
        if (collections == null)
            return null;

        // The first collection that returns an item wins, and later collections are not searched.
        // Null entries are skipped, and null is returned when nothing matches.
        for (DiscoverCollection section: collections)
        {
            if (section == null)
                continue;

            IdDiscoverItem item = section.get(bookUid);

            if (item != null)
                return item;
        }

        return null;
    }

    public ArrayList<DiscoverCollection> getCollections()
    {
        return collections;
    }

    /**
     * A null rhs gives false. Two null lists give true, and exactly one null list gives false.
     * Otherwise the sizes must match and each pair at the same index must pass hasSameSections, so
     * [A, B] against [B, A] fails unless A and B have the same sections.
     */
    @Exclude
    public boolean hasSameCollections(Discover rhs)
    {
        if (rhs == null)
            return false;

        if (collections == null && rhs.collections == null)
            return true;

        if (collections == null || rhs.collections == null) // XOR
            return false;

        if (collections.size() != rhs.collections.size())
            return false;

        for (int i = 0; i < collections.size(); i++)
            if (!collections.get(i).hasSameSections(rhs.collections.get(i)))
                return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return ObjectUtils.hashAll(
            super.hashCode(),
            collections);
    }

    public void setCollections(ArrayList<DiscoverCollection> collections)
    {
        this.collections = collections;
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

        // writeTypedList pairs with createTypedArrayList in the constructor, which rebuilds each
        // entry through DiscoverCollection.CREATOR.
        dest.writeTypedList(this.collections);
    }

    protected Discover(Parcel in)
    {
        super(in);

        this.collections = in.createTypedArrayList(DiscoverCollection.CREATOR);
    }

    public static final Parcelable.Creator<Discover> CREATOR = new Parcelable.Creator<Discover>()
    {
        @Override
        public Discover createFromParcel(Parcel source)
        {
            return new Discover(source);
        }

        @Override
        public Discover[] newArray(int size)
        {
            return new Discover[size];
        }
    };
}
