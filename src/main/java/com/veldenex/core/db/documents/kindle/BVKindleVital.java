/*
 * Holds one user's record for a book as a Parcelable document: its status, the ids of the
 * collections it belongs to, four ordered string lists, page and reading-time counters, and start
 * and finish dates. Public constructors give the record a new id from DB.makeVitalId and fill book
 * fields inherited from BVSharableDocument. The Parcel constructor, reached through CREATOR,
 * rebuilds an instance by reading fields in exactly the order writeToParcel writes them. setStatus
 * also updates bookCollections, dropping the current year's finished collection id whenever the
 * new status is not finished.
 */
package com.veldenex.core.db.documents.kindle;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.BVSharableDocument;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection;

import app.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class BVKindleVital extends BVSharableDocument {

    /**
     * Android uses this to rebuild instances and arrays; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BVKindleVital> CREATOR = new Parcelable.Creator<BVKindleVital>() {
        @Override
        public BVKindleVital createFromParcel(Parcel in) {
            return new BVKindleVital(in);
        }

        @Override
        public BVKindleVital[] newArray(int size) {
            return new BVKindleVital[size];
        }
    };
    // Firestore schema support
    public static final String FIELD_USER = "user";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_BOOK = "book";
    public static final String FIELD_BOOK_TITLE = "bookTitle";
    public static final String FIELD_BOOK_THUMBNAIL_URL = "bookThumbnailUrl";
    public static final String FIELD_REMEMBER_COUNT = "remember_count";

    protected String user;
    protected String title;

    /**
     * Starts as an empty list so getBookCollections and setStatus can work on an object built by
     * either public constructor.
     */
    protected ArrayList<String> bookCollections = new ArrayList<>();

    protected String content = "";
    /**
     * A null value reads as "all" through getStatus, yet is() treats null as matching no status.
     */
    protected String status;
    /**
     * Defaults to true for new objects; the Parcel constructor overwrites it with the parceled
     * byte.
     */
    protected boolean media = true;
    protected boolean manualEntry;
    protected boolean kindle;

    /**
     * These four lists are stored and returned as the same instances the setters receive, and
     * travel through the parcel in this declared order.
     */
    protected ArrayList<String> highlightsOrder = new ArrayList<>();
    protected ArrayList<String> ideasOrder = new ArrayList<>();
    protected ArrayList<String> quotesOrder = new ArrayList<>();
    protected ArrayList<String> actionsOrder = new ArrayList<>();

    protected String kindleHighlightsUUID;

    protected int highlight_count;

    /**
     * Parceled as epoch milliseconds with null written as 0, and only values above 0 are restored,
     * so a missing date comes back null.
     */
    protected Date startedAt;
    protected Date finishedAt;

    protected int lastPage;
    protected int pageNumber;

    protected long readingSeconds;

    /**
     * Leaves every field at its declared default: empty lists, empty content and media set to
     * true.
     */
    public BVKindleVital() {

    }

    /**
     * Superclass state is checked first, then the primitives, then the reference fields with
     * null-safe comparison. Inherited bookAuthors and timestamp are compared here too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof BVKindleVital)) return false;

        if (!super.equals(o)) return false;

        BVKindleVital bvKindleVital = (BVKindleVital) o;
        return media == bvKindleVital.media
                && manualEntry == bvKindleVital.manualEntry
                && kindle == bvKindleVital.kindle
                && highlight_count == bvKindleVital.highlight_count
                && ObjectUtils.equalsNullSafe(bookCollections, bvKindleVital.bookCollections)
                && ObjectUtils.equalsNullSafe(user, bvKindleVital.user)
                && ObjectUtils.equalsNullSafe(content, bvKindleVital.content)
                && ObjectUtils.equalsNullSafe(highlightsOrder, bvKindleVital.highlightsOrder)
                && ObjectUtils.equalsNullSafe(ideasOrder, bvKindleVital.ideasOrder)
                && ObjectUtils.equalsNullSafe(quotesOrder, bvKindleVital.quotesOrder)
                && ObjectUtils.equalsNullSafe(actionsOrder, bvKindleVital.actionsOrder)
                && ObjectUtils.equalsNullSafe(startedAt, bvKindleVital.startedAt)
                && ObjectUtils.equalsNullSafe(finishedAt, bvKindleVital.finishedAt)
                && ObjectUtils.equalsNullSafe(kindleHighlightsUUID, bvKindleVital.kindleHighlightsUUID)
                && ObjectUtils.equalsNullSafe(status, bvKindleVital.status)
                && ObjectUtils.equalsNullSafe(bookAuthors, bvKindleVital.bookAuthors)
                && ObjectUtils.equalsNullSafe(title, bvKindleVital.title)
                && ObjectUtils.equalsNullSafe(timestamp, bvKindleVital.timestamp)
                && bvKindleVital.lastPage == lastPage
                && bvKindleVital.pageNumber == pageNumber
                && bvKindleVital.readingSeconds == readingSeconds;
    }

    public ArrayList<String> getActionsOrder() {
        return actionsOrder;
    }

    /**
     * Builds a new list each call, so edits to the result never reach the field, unlike the other
     * list getters. First-seen order is kept, e.g. ["a","b","a"] gives ["a","b"].
     */
    public ArrayList<String> getBookCollections() {
        // This ensures that there will be no duplicate tags in the list.
        Set<String> set = new LinkedHashSet<>(bookCollections);
        return new ArrayList<>(set);
    }

    public String getContent() {
        return content;
    }

    public Date getFinishedAt() {
        return finishedAt;
    }

    public int getHighlight_count() {
        return highlight_count;
    }

    public ArrayList<String> getHighlightsOrder() {
        return highlightsOrder;
    }

    public ArrayList<String> getIdeasOrder() {
        return ideasOrder;
    }

    public boolean getKindle() {
        return kindle;
    }

    public String getKindleHighlightsUUID() {
        return kindleHighlightsUUID;
    }

    public int getLastPage() {
        return lastPage;
    }

    public boolean getManualEntry() {
        return manualEntry;
    }

    public boolean getMedia() {
        return media;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ArrayList<String> getQuotesOrder() {
        return quotesOrder;
    }

    public long getReadingSeconds() {
        return readingSeconds;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public String getStatus() {
        return status == null ? "all" : status;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    /**
     * Hashes a subset of the fields that equals compares, leaving out the page counters,
     * readingSeconds, bookAuthors and timestamp. Objects that are equal therefore still get the
     * same hash.
     */
    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(
                super.hashCode(),
                user,
                title,
                content,
                status,
                bookCollections,
                media,
                manualEntry,
                kindle,
                highlightsOrder,
                ideasOrder,
                quotesOrder,
                actionsOrder,
                kindleHighlightsUUID,
                highlight_count,
                startedAt,
                finishedAt
        );
    }

    /**
     * Compares the raw stored field with the enum's toString, not with getStatus, so a null status
     * fails every check, including one for a status whose string is "all".
     */
    public boolean is(Vital.Status status) {
        String thisStatus = this.status;
        return thisStatus != null && thisStatus.equals(status.toString());
    }

    public boolean isNot(Vital.Status status) {
        return !is(status);
    }

    public void setActionsOrder(ArrayList<String> actionsOrder) {
        this.actionsOrder = actionsOrder;
    }

    public void setBookCollections(ArrayList<String> bookCollections) {
        this.bookCollections = bookCollections;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFinishedAt(Date finishedAt) {
        this.finishedAt = finishedAt;
    }

    public void setHighlight_count(int highlight_count) {
        this.highlight_count = highlight_count;
    }

    public void setHighlightsOrder(ArrayList<String> highlightsOrder) {
        this.highlightsOrder = highlightsOrder;
    }

    public void setIdeasOrder(ArrayList<String> ideasOrder) {
        this.ideasOrder = ideasOrder;
    }

    public void setKindle(boolean kindle) {
        this.kindle = kindle;
    }

    public void setKindleHighlightsUUID(String kindleHighlightsUUID) {
        this.kindleHighlightsUUID = kindleHighlightsUUID;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setManualEntry(boolean manualEntry) {
        this.manualEntry = manualEntry;
    }

    public void setMedia(boolean interested) {
        this.media = interested;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setQuotesOrder(ArrayList<String> quotesOrder) {
        this.quotesOrder = quotesOrder;
    }

    public void setReadingSeconds(long readingSeconds) {
        this.readingSeconds = readingSeconds;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    /**
     * The argument must be non-null, because status.equals is called on it. Setting the same
     * non-finished status twice simply repeats the removal, which is harmless.
     */
    public void setStatus(String status) {
        this.status = status;

        // For any status but finished, e.g. "reading" in year Y, the id of the finished collection
        // for year Y is dropped. A finished collection id for an earlier year stays.
        if (!status.equals(Vital.Status.finished.toString())) {
            // Remove "finished" collection from vital
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // This object is built only to obtain its id; the empty string and 0 play no further
            // part here.
            BookCollection finishedBookCollection = new YearlyStatusBookCollection(
                    currentYear,
                    Vital.Status.finished,
                    "",
                    0
            );

            // indexOf finds the first match and remove(int) deletes only that one, so a repeated
            // id would leave one copy behind.
            int finishedCollectionIndex = bookCollections.indexOf(finishedBookCollection.id);
            if (finishedCollectionIndex >= 0) {
                bookCollections.remove(finishedCollectionIndex);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Writes the superclass first, then each field in the fixed order that the Parcel constructor
     * reads back; changing either order corrupts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(user);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(status);
        dest.writeStringList(bookCollections);
        dest.writeByte((byte) (media ? 1 : 0));
        dest.writeByte((byte) (manualEntry ? 1 : 0));
        dest.writeByte((byte) (kindle ? 1 : 0));
        dest.writeStringList(highlightsOrder);
        dest.writeStringList(ideasOrder);
        dest.writeStringList(quotesOrder);
        dest.writeStringList(actionsOrder);
        dest.writeString(kindleHighlightsUUID);
        dest.writeInt(highlight_count);
        dest.writeLong(startedAt != null ? startedAt.getTime() : 0L);
        dest.writeLong(finishedAt != null ? finishedAt.getTime() : 0L);
        dest.writeInt(lastPage);
        dest.writeInt(pageNumber);
        dest.writeLong(readingSeconds);
    }


    /**
     * Same as the full constructor, with the status preset to "all".
     */
    public BVKindleVital(String user,
                         ArrayList<String> book_keys,
                         String thumb,
                         String title,
                         ArrayList<String> author,
                         boolean manualEntry) {
        this(user, book_keys, thumb, title, author, manualEntry, "all");
    }


    /**
     * Each call takes a fresh id from DB.makeVitalId. The title argument goes into the inherited
     * bookTitle, not into this class's title field. A null status becomes "all", and the lists are
     * stored as given, without copying.
     */
    public BVKindleVital(String user,
                         ArrayList<String> book_keys,
                         String thumb,
                         String title,
                         ArrayList<String> author,
                         boolean manualEntry,
                         String status) {
        setDocumentId(DB.makeVitalId());
        this.user = user;
        this.book_keys = book_keys;
        this.bookThumbnailUrl = thumb;
        this.bookTitle = title;
        this.bookAuthors = author;
        this.status = status == null ? "all" : status;
        this.manualEntry = manualEntry;
    }

    /**
     * Both dates are read as raw longs and turned into Date objects only after all reads finish. A
     * value of 0 or below leaves the field null.
     */
    protected BVKindleVital(Parcel in) {
        super(in);
        user = in.readString();
        title = in.readString();
        content = in.readString();
        status = in.readString();
        bookCollections = in.createStringArrayList();
        media = in.readByte() != 0;
        manualEntry = in.readByte() != 0;
        kindle = in.readByte() != 0;
        highlightsOrder = in.createStringArrayList();
        ideasOrder = in.createStringArrayList();
        quotesOrder = in.createStringArrayList();
        actionsOrder = in.createStringArrayList();
        kindleHighlightsUUID = in.readString();
        highlight_count = in.readInt();
        long startedAtTime = in.readLong();
        long finishedAtTime = in.readLong();
        lastPage = in.readInt();
        pageNumber = in.readInt();
        readingSeconds = in.readLong();

        if (startedAtTime > 0L) {
            startedAt = new Date();
            startedAt.setTime(startedAtTime);
        }

        if (finishedAtTime > 0L) {
            finishedAt = new Date();
            finishedAt.setTime(finishedAtTime);
        }
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
