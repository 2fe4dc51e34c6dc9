/*
 * The top-level discover page: a title, a subtitle and an ordered list of sections. addCopyTo and
 * addFollowTo pass each request to every section in list order and sum the counts they return. get
 * returns the first item any section finds, and hasSameSections compares two section lists pair by
 * pair. The @Exclude methods are kept out of Firestore mapping, and a Parcel round trip restores
 * sections, title and subtitle in write order.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;
import app.util.ObjectUtils;

public class DiscoverCollection implements Parcelable {
    @SerializedName("sections")
    protected ArrayList<DiscoverSection> sections = new ArrayList<>();

    @SerializedName("title")
    protected String title;

    @SerializedName("subtitle")
    protected String subtitle;

    public ArrayList<DiscoverSection> getSections() {
        return sections;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setSections(ArrayList<DiscoverSection> sections) {
        this.sections = sections;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the total of the counts each section reports, or 0 when the list is null. For
     * example, sections reporting 2 and 3 give 5.
     */
    @Exclude
    public int addCopyTo(String listId) {
        if (sections == null)
            return 0;
        int count = 0;
        for (DiscoverSection section : sections) {
            count += section.addCopyTo(listId);
        }

        return count;
    }

    /**
     * Sums the counts the same way as addCopyTo, passing the visibility option unchanged to each
     * section.
     */
    @Exclude
    public int addFollowTo(String listId, int visibilityOption) {
        if (sections == null)
            return 0;
        int count = 0;
        for (DiscoverSection section : sections) {
            count += section.addFollowTo(listId, visibilityOption);
        }

        return count;
    }

    /**
     * True when both lists are null, or when they have equal size and each pair at the same index
     * passes DiscoverSection.hasSameSections. A null argument or a single null list gives false.
     * Order matters: the same sections in swapped positions compare as different.
     */
    @Exclude
    public boolean hasSameSections(DiscoverCollection b) {
        if (b == null)
            return false;

        if (sections == null && b.sections == null)
            return true;

        if (sections == null || b.sections == null)
            return false;

        if (sections.size() != b.sections.size())
            return false;

        for (int i = 0; i < sections.size(); i++) {
            if (!DiscoverSection.hasSameSections(sections.get(i), b.sections.get(i)))
                return false;
        }

        return true;
    }

    /**
     * Searches the sections in order, skipping null ones, and returns the first item a section
     * finds for documentId. It returns null if no section finds one or if the list is null.
     */
    @Exclude
    public IdDiscoverItem get(String documentId) {
        if (sections == null)
            return null;

        for (DiscoverSection section : sections) {
            if (section == null)
                continue;

            IdDiscoverItem item = section.get(documentId);
            if (item != null)
                return item;
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sections come first, then title and subtitle. The Parcel constructor reads them in the
        // same order.
        dest.writeTypedList(this.sections);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
    }

    public DiscoverCollection() {
    }

    protected DiscoverCollection(Parcel in) {
        this.sections = in.createTypedArrayList(DiscoverSection.CREATOR);
        this.title = in.readString();
        this.subtitle = in.readString();
    }

    public static final Creator<DiscoverCollection> CREATOR = new Creator<DiscoverCollection>() {
        @Override
        public DiscoverCollection createFromParcel(Parcel source) {
            return new DiscoverCollection(source);
        }

        @Override
        public DiscoverCollection[] newArray(int size) {
            return new DiscoverCollection[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverCollection)) return false;
        DiscoverCollection that = (DiscoverCollection) o;
        // Compares all three fields null-safely with no superclass check, since this class extends
        // only Object.
        return ObjectUtils.equalsNullSafe(sections, that.sections) &&
                ObjectUtils.equalsNullSafe(title, that.title) &&
                ObjectUtils.equalsNullSafe(subtitle, that.subtitle);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(sections, title, subtitle);
    }
}
