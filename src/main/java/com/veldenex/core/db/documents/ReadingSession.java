/*
 * Records one reading session for a user and a vital. It holds the start and end pages, the
 * seconds spent reading, an optional feeling and like message, and the start time kept in the
 * inherited timestamp. The static getDailyReadingMinutes totals one day's sessions from a document
 * list. Instance helpers estimate the current page and format the start time. The Parcel writer
 * and the Parcel constructor share one field order after the base fields.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.filters.BVFilterTimestamp;
import com.google.firebase.firestore.Exclude;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.util.ObjectUtils;

public class ReadingSession extends BVDocument {

    protected int readingSeconds;
    protected int startPage;
    protected int endPage;
    protected String likeMessage;
    protected String feeling;
    protected String vital;
    protected String user;

    /**
     * Formats in the device's default locale. When no timestamp is set yet, it formats the current
     * time instead, so callers always get a string.
     */
    private String formatTimestampWithPattern(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        if (timestamp == null) {
            return simpleDateFormat.format(new Date().getTime());
        }

        return simpleDateFormat.format(timestamp);
    }

    /**
     * Sums readingSeconds over the sessions that BVFilterTimestamp keeps for the span from local
     * midnight of date to the next midnight, then rounds to whole minutes. A null list gives 0.
     * Each document left after filtering must be a ReadingSession, or the cast throws. For
     * example, sessions of 60 and 90 seconds total 150 seconds, which is 2.5 minutes and rounds to
     * 3.
     */
    public static Integer getDailyReadingMinutes(Date date, BVDocuments readingSessions) {
        Integer seconds = 0;

        if (readingSessions == null) {
            return seconds;
        }

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date start = cal.getTime();
        // Adding a calendar day rather than 24 hours keeps the end at the next local midnight,
        // even across daylight-saving changes.
        cal.add(Calendar.DATE, 1);

        Date end = cal.getTime();

        BVDocuments dailyReadingSessions = readingSessions.filterBy(new BVFilterTimestamp(start, end));

        for (BVDocument readingSession : dailyReadingSessions) {
            seconds += ((ReadingSession) readingSession).readingSeconds;
        }

        return Math.round((seconds * 1.0f) / 60);
    }

    public ReadingSession() {
        super();
    }

    public ReadingSession(String vitalId, String user, int startPage) {
        super();
        // The vital is stored as a path carrying the "vital/" prefix, and the session id is
        // derived from that path. vitalId is therefore expected to be the bare id.
        String vital = "vital/" + vitalId;
        setDocumentId(DB.makeReadingSessionId(vital));
        // The start time is the moment the session is constructed.
        timestamp = new Date();
        this.user = user;
        this.startPage = startPage;
        this.vital = vital;
    }

    public int getEndPage() {
        return endPage;
    }

    @Exclude
    public Long getEstimatedPage() {
        // Estimates two minutes per page: the elapsed whole seconds are divided by 120 with
        // integer division and added to startPage. For example, a session started on page 10 five
        // minutes ago gives 300 / 120 = 2, so page 12. With no timestamp, the result is startPage.
        Date currentTimestamp = new Date();
        Long elapsedSeconds = 0L;
        if (timestamp != null) {
            elapsedSeconds = (currentTimestamp.getTime() - this.timestamp.getTime()) / 1000;
        }
        return startPage + (elapsedSeconds / 120);
    }

    public String getFeeling() {
        return feeling;
    }

    public String getLikeMessage() {
        return likeMessage;
    }

    public int getReadingSeconds() {
        return readingSeconds;
    }

    public int getStartPage() {
        return startPage;
    }

    @Exclude
    public String getStarted() {
        return formatTimestampWithPattern("dd MMM yyyy HH:mm");
    }

    @Exclude
    public String getStartedDate() {
        return formatTimestampWithPattern("dd MMM yyyy");
    }

    @Exclude
    public String getStartedTime() {
        return formatTimestampWithPattern("HH:mm");
    }

    public String getUser() {
        return user;
    }

    public String getVital() {
        return vital;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public void setLikeMessage(String likeMessage) {
        this.likeMessage = likeMessage;
    }

    public void setReadingSeconds(int secondsReading) {
        this.readingSeconds = secondsReading;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVital(String vital) {
        this.vital = vital;
    }

    //
    // Parcelable
    //

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.readingSeconds);
        dest.writeInt(this.startPage);
        dest.writeInt(this.endPage);
        dest.writeString(this.likeMessage);
        dest.writeString(this.feeling);
        dest.writeString(this.vital);
        dest.writeString(this.user);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReadingSession)) return false;
        if (!super.equals(o)) return false;
        ReadingSession that = (ReadingSession) o;
        // Pages and seconds must match exactly, and the start timestamps are compared null-safely
        // alongside the text fields.
        return readingSeconds == that.readingSeconds &&
                startPage == that.startPage &&
                endPage == that.endPage &&
                ObjectUtils.equalsNullSafe(timestamp, that.timestamp) &&
                ObjectUtils.equalsNullSafe(likeMessage, that.likeMessage) &&
                ObjectUtils.equalsNullSafe(feeling, that.feeling) &&
                ObjectUtils.equalsNullSafe(vital, that.vital) &&
                ObjectUtils.equalsNullSafe(user, that.user);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), readingSeconds, startPage, endPage, likeMessage, feeling, vital, user);
    }

    protected ReadingSession(Parcel in) {
        super(in);
        this.readingSeconds = in.readInt();
        this.startPage = in.readInt();
        this.endPage = in.readInt();
        this.likeMessage = in.readString();
        this.feeling = in.readString();
        this.vital = in.readString();
        this.user = in.readString();
    }

    public static final Parcelable.Creator<ReadingSession> CREATOR = new Parcelable.Creator<ReadingSession>() {
        @Override
        public ReadingSession createFromParcel(Parcel source) {
            return new ReadingSession(source);
        }

        @Override
        public ReadingSession[] newArray(int size) {
            return new ReadingSession[size];
        }
    };
}
