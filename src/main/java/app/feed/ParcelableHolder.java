/*
 * Supplies an abstract page-fragment base and a Parcelable holder for two strings, so a pair can
 * travel in a Bundle or Intent. ParcelablePair writes its fields into a Parcel, and CREATOR
 * rebuilds them through the Parcel constructor.
 */
package app.feed;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui2.PageFragment;

public abstract class ParcelableHolder extends PageFragment
{

    public static class ParcelablePair implements Parcelable
    {
        public String first;
        public String second;

        public ParcelablePair(String first, String second)
        {
            this.first = first;
            this.second = second;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The write order here must match the read order in the Parcel constructor; swapping
            // either side would swap first and second on restore.
            dest.writeString(first);
            dest.writeString(second);
        }

        protected ParcelablePair(Parcel in)
        {
            this.first = in.readString();
            this.second = in.readString();
        }

        public static final Creator<ParcelablePair> CREATOR = new Creator<ParcelablePair>()
        {
            @Override
            public ParcelablePair createFromParcel(Parcel source)
            {
                return new ParcelablePair(source);
            }

            @Override
            public ParcelablePair[] newArray(int size)
            {
                return new ParcelablePair[size];
            }
        };
    }
}
