/*
 * Adds a string id to a discover item and extends its parent's equality, hashing, Parcel format
 * and vital creation with that id. It also offers counter updates that apply only when the id or
 * book matches.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.text.TextUtils;

import com.veldenex.core.db.documents.Vital;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;

import com.google.gson.annotations.SerializedName;

public abstract class IdDiscoverItem extends DiscoverItem {
    @SerializedName("id")
    protected String id;

    public IdDiscoverItem() {
    }

    protected IdDiscoverItem(Parcel in) {
        super(in);
        id = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof IdDiscoverItem)) return false;
        if (!super.equals(o)) return false;

        IdDiscoverItem that = (IdDiscoverItem) o;

        return ObjectUtils.equalsNullSafe(id, that.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), id);
    }

    @Override
    @Exclude
    public Vital makeVital() {
        Vital v = super.makeVital();
        // The vital's document id becomes vital/ followed by this id; for example, id abc gives
        // vital/abc.
        v.setDocumentId("vital/" + id);
        return v;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
    }

    @Exclude
    public int addCopyTo(String vitalId) {
        // Returns 1 and bumps saveCounter when this item's id matches vitalId, otherwise returns
        // 0, so callers can sum the matches. Two null ids also match.
        if (TextUtils.equals(id, vitalId)) {
            saveCounter = saveCounter + 1;
            return 1;
        }
        return 0;
    }

    public int addFollowTo(String bookId, int diff) {
        if (TextUtils.equals(book, bookId)) {
            // Followers never drop below zero: 2 followers with a diff of -5 gives 0.
            followers = Math.max(0, followers + diff);
            return 1;
        }
        return 0;
    }
}
