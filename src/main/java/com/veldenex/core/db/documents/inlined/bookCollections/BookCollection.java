package com.veldenex.core.db.documents.inlined.bookCollections;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A named list of the user's books: all of them, those of one status, those of one status in one
 * year, or a list the user made. Custom lists are stored in the user document; the others are
 * built from the vitals each time, with their book count.
 */
public class BookCollection implements Parcelable {
    public enum ListType {
        standard,
        status,
        custom
    }

    public String id;
    public String title;
    public Integer count;
    public ListType type;

    public BookCollection(String id, String title, Integer count, ListType type) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.type = type;
    }

    protected BookCollection(Parcel in) {
        // Same order as writeToParcel.
        id = in.readString();
        title = in.readString();
        count = (Integer) in.readValue(Integer.class.getClassLoader());
        type = ListType.valueOf(in.readString());
    }

    public static final Creator<BookCollection> CREATOR = new Creator<BookCollection>() {
        @Override
        public BookCollection createFromParcel(Parcel in) {
            return new BookCollection(in);
        }

        @Override
        public BookCollection[] newArray(int size) {
            return new BookCollection[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookCollection)) return false;
        BookCollection that = (BookCollection) o;
        return Objects.equals(id, that.id) && Objects.equals(title, that.title)
                && Objects.equals(count, that.count) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, count, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeValue(count);
        dest.writeString(type.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
