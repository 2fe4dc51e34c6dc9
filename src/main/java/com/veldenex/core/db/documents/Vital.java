/*
 * Extends a book-vital document with remember counts, a remember cover, a watch counter, a former
 * public flag and the last watcher. The remember methods create a RememberCount on first use, then
 * raise or lower the highlight or idea totals and their completed counts, and decrements never go
 * below zero. getReadingProgress turns the inherited lastPage and pageNumber into a whole
 * percentage. writeInCloudDB submits this document's write job, plus a thumbnail upload for file
 * URLs, as one ParallelTask. Parceling appends this class's fields after the superclass data.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.Watcher;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.veldenex.core.db.documents.inlined.remember.RememberCount;
import com.veldenex.core.db.documents.inlined.remember.RememberCover;
import com.veldenex.core.db.documents.kindle.BVKindleVital;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

import data.request.Request;
import data.request.RequestManager;
import app.tasks.ParallelTask;
import app.ui2.BaseActivity;
import app.util.ObjectUtils;

public class Vital extends BVKindleVital implements Parcelable {

    /**
     * The six-argument constructor passes Status.all.name(), the string "all", as the default
     * status.
     */
    public enum Status {
        all,
        reading,
        toRead,
        finishLater,
        finished
    }

    protected boolean wasPublic;
    protected RememberCount rememberCount;
    protected RememberCover rememberCover;
    protected int watchCounter;
    protected Watcher lastUserWhoWatched;

    public Vital() {
    }

    /**
     * Same as the seven-argument constructor, with the status fixed to "all".
     */
    public Vital(String bBookId, ArrayList<String> bBookAuthors, String bTitle, String bImageUrl, ArrayList<String> bKeywords, boolean bIsPublic) {
        super(bBookId, bBookAuthors, bTitle, bImageUrl, bKeywords, bIsPublic, Status.all.name());
    }

    public Vital(String bBookId, ArrayList<String> bBookAuthors, String bTitle, String bImageUrl, ArrayList<String> bKeywords, boolean bIsPublic, String status) {
        super(bBookId, bBookAuthors, bTitle, bImageUrl, bKeywords, bIsPublic, status);
    }

    /**
     * Any ResourceType other than Highlight counts as an idea. Nothing checks that the completed
     * count stays at or below the total.
     */
    @Exclude
    public void addCompleted(ResourceType resourceType) {
        if (getRememberCount() == null) {
            setRememberCount(new RememberCount());
        }
        RememberCount rememberCount = getRememberCount();
        if (resourceType == ResourceType.Highlight) {
            rememberCount.setHighlightsCompleted(rememberCount.getHighlightsCompleted() + 1);
        } else {
            rememberCount.setIdeasCompleted(rememberCount.getIdeasCompleted() + 1);
        }
    }

    /**
     * Increments the highlight or idea total, creating the count holder first when it is null.
     */
    @Exclude
    public void addRemember(ResourceType resourceType) {
        if (getRememberCount() == null) {
            setRememberCount(new RememberCount());
        }
        RememberCount rememberCount = getRememberCount();
        if (resourceType == ResourceType.Highlight) {
            rememberCount.setHighlights(rememberCount.getHighlights() + 1);
        } else {
            rememberCount.setIdeas(rememberCount.getIdeas() + 1);
        }
    }

    /**
     * The superclass state must match first; then the five fields declared here are compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vital)) {
            return false;
        }

        if (!super.equals(o)) return false;

        Vital vital = (Vital) o;

        if (watchCounter != vital.watchCounter) return false;
        if (wasPublic != vital.wasPublic) return false;
        if (!ObjectUtils.equalsNullSafe(rememberCount, vital.rememberCount)) return false;
        if (!ObjectUtils.equalsNullSafe(rememberCover, vital.rememberCover)) {
            return false;
        }
        return ObjectUtils.equalsNullSafe(lastUserWhoWatched, vital.lastUserWhoWatched);
    }

    /**
     * Hashes the same five fields that equals compares, on top of the superclass hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = ObjectUtils.hashAll(result, rememberCount, rememberCover, watchCounter, wasPublic, lastUserWhoWatched);
        return result;
    }

    public Watcher getLastUserWhoWatched() {
        return lastUserWhoWatched;
    }

    /**
     * Example: lastPage 37 and pageNumber 120 give 3700.0 / 120 = 30.83, which rounds to 31. A
     * pageNumber of 0 returns 0 rather than rounding a division by zero.
     */
    @Exclude
    public long getReadingProgress() {
        if (pageNumber == 0) {
            return 0;
        }
        return Math.round((lastPage * 100.0) / pageNumber);
    }

    public RememberCount getRememberCount() {
        return rememberCount;
    }

    public RememberCover getRememberCover() {
        return rememberCover;
    }

    /**
     * Remaining means total minus completed. Example: 5 highlights with 2 completed gives 3. A
     * null count gives 0.
     */
    @Exclude
    public int getRememberHighlightsLeft() {
        if (getRememberCount() == null) {
            return 0;
        }
        return getRememberCount().getHighlights() - getRememberCount().getHighlightsCompleted();
    }

    @Exclude
    public int getRememberIdeasLeft() {
        if (getRememberCount() == null) {
            return 0;
        }
        return getRememberCount().getIdeas() - getRememberCount().getIdeasCompleted();
    }

    /**
     * Sums the highlight and idea totals without subtracting the completed ones.
     */
    @Exclude
    public int getRemembersCount() {
        if (getRememberCount() == null) {
            return 0;
        }
        return getRememberCount().getHighlights() + getRememberCount().getIdeas();
    }

    public boolean getWasPublic() {
        return wasPublic;
    }

    public int getWatchCounter() {
        return watchCounter;
    }

    /**
     * Math.max keeps the completed count at 0 or above; a count already at 0 stays at 0.
     */
    @Exclude
    public void removeCompleted(ResourceType resourceType) {
        if (getRememberCount() == null) {
            setRememberCount(new RememberCount());
        }
        RememberCount rememberCount = getRememberCount();
        if (resourceType == ResourceType.Highlight) {
            rememberCount.setHighlightsCompleted(Math.max(0, rememberCount.getHighlightsCompleted() - 1));
        } else {
            rememberCount.setIdeasCompleted(Math.max(0, rememberCount.getIdeasCompleted() - 1));
        }
    }

    /**
     * Passes the item's own completion flag to the boolean overload.
     */
    @Exclude
    public void removeRemember(ResourceType resourceType, Remember remember) {
        removeRemember(resourceType, remember.isCompleted());
    }

    /**
     * Lowers the total and, for a completed item, the completed count as well, so the count left
     * stays correct. Example: 5 highlights with 2 completed; removing a completed one gives 4 and
     * 1 (still 3 left), and removing an uncompleted one gives 4 and 2 (2 left).
     */
    @Exclude
    public void removeRemember(ResourceType resourceType, boolean isCompleted) {
        if (getRememberCount() == null) {
            setRememberCount(new RememberCount());
        }
        RememberCount rememberCount = getRememberCount();
        if (resourceType == ResourceType.Highlight) {
            rememberCount.setHighlights(Math.max(0, rememberCount.getHighlights() - 1));
            if (isCompleted) {
                rememberCount.setHighlightsCompleted(Math.max(0, rememberCount.getHighlightsCompleted() - 1));
            }
        } else {
            rememberCount.setIdeas(Math.max(0, rememberCount.getIdeas() - 1));
            if (isCompleted) {
                rememberCount.setIdeasCompleted(Math.max(0, rememberCount.getIdeasCompleted() - 1));
            }
        }
    }

    public void setLastUserWhoWatched(Watcher lastWatched) {
        this.lastUserWhoWatched = lastWatched;
    }

    public void setRememberCount(RememberCount rememberCount) {
        this.rememberCount = rememberCount;
    }

    public void setRememberCover(RememberCover rememberCover) {
        this.rememberCover = rememberCover;
    }

    public void setWasPublic(boolean wasPublic) {
        this.wasPublic = wasPublic;
    }

    public void setWatchCounter(int watchCounter) {
        this.watchCounter = watchCounter;
    }

    /**
     * Writes this document and, if the book thumbnail is a local file, uploads it as well.
     */
    public void writeInCloudDB(BaseActivity activity) {
        // Starts from the root of the write job under the IF_ANY_FAILED policy, tagged with the
        // activity's watchdog name.
        ParallelTask task = new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                getWriteJob(activity.getWatchDogName(), activity).getRoot());
        if (getBookThumbnailUrl().contains("file://")) {
            task.addTask(activity.getMainApplication().getDataStore().newUrlUploadTask(activity.getWatchDogName(), activity,
                    getBookThumbnailUrl(), getDocumentId()).getRoot());
        }
        RequestManager.getInstance().submit(new Request<>(activity.getWatchDogName(), task));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Appends rememberCount, rememberCover, watchCounter, wasPublic as a byte, and
     * lastUserWhoWatched after the superclass data. This order differs from the declaration order,
     * and the Parcel constructor must match it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.rememberCount, flags);
        dest.writeParcelable(this.rememberCover, flags);
        dest.writeInt(this.watchCounter);
        dest.writeByte(this.wasPublic ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.lastUserWhoWatched, flags);
    }

    /**
     * Each nested Parcelable is read with its own class loader so its CREATOR can be found; the
     * read order must equal the write order.
     */
    protected Vital(Parcel in) {
        super(in);
        this.rememberCount = in.readParcelable(RememberCount.class.getClassLoader());
        this.rememberCover = in.readParcelable(RememberCover.class.getClassLoader());
        this.watchCounter = in.readInt();
        this.wasPublic = in.readByte() != 0;
        this.lastUserWhoWatched = in.readParcelable(Watcher.class.getClassLoader());
    }

    public static final Creator<Vital> CREATOR = new Creator<Vital>() {
        @Override
        public Vital createFromParcel(Parcel source) {
            return new Vital(source);
        }

        @Override
        public Vital[] newArray(int size) {
            return new Vital[size];
        }
    };
}
