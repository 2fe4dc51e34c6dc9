/*
 * Carries four integer counters, totals and completed amounts for highlights and for ideas, as a
 * value that can pass through a Parcel and is compared and hashed by all four. Nothing here ties a
 * completed count to its total, so callers must keep each completed value within its total.
 */
package com.veldenex.core.db.documents.inlined.remember;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

public class RememberCount implements Parcelable {
    public static final Creator<RememberCount> CREATOR = new Creator<RememberCount>() {
        @Override
        public RememberCount createFromParcel(Parcel in) {
            return new RememberCount(in);
        }

        @Override
        public RememberCount[] newArray(int size) {
            return new RememberCount[size];
        }
    };
    /**
     * Plain counters that start at zero; the setters accept any int, including negatives.
     */
    protected int highlights;
    protected int highlightsCompleted;
    protected int ideas;
    protected int ideasCompleted;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RememberCount)) return false;
        RememberCount that = (RememberCount) o;
        return highlights == that.highlights && highlightsCompleted == that.highlightsCompleted && ideas == that.ideas && ideasCompleted == that.ideasCompleted;
    }

    public int getHighlights() {
        return highlights;
    }

    public int getHighlightsCompleted() {
        return highlightsCompleted;
    }

    public int getIdeas() {
        return ideas;
    }

    public int getIdeasCompleted() {
        return ideasCompleted;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(highlights, highlightsCompleted, ideas, ideasCompleted);
    }

    public void setHighlights(int highlights) {
        this.highlights = highlights;
    }

    public void setHighlightsCompleted(int highlightsCompleted) {
        this.highlightsCompleted = highlightsCompleted;
    }

    public void setIdeas(int ideas) {
        this.ideas = ideas;
    }

    public void setIdeasCompleted(int ideasCompleted) {
        this.ideasCompleted = ideasCompleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four ints in the order the Parcel constructor reads them; changing one order
     * without the other would shift every value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(highlights);
        dest.writeInt(highlightsCompleted);
        dest.writeInt(ideas);
        dest.writeInt(ideasCompleted);
    }

    protected RememberCount(Parcel in) {
        highlights = in.readInt();
        highlightsCompleted = in.readInt();
        ideas = in.readInt();
        ideasCompleted = in.readInt();
    }

    /**
     * Leaves all four counters at zero until the setters run.
     */
    public RememberCount() {
    }
}
