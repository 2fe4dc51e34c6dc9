/*
 * Models a user's idea note tied to a vital, and optionally a session. It carries a title and body
 * text kept as both plain text and HTML, plus a media URL, an alarm flag and an inlined Remember
 * value. The display form is built lazily from the HTML or the plain text and cached in a field
 * Firestore skips. setContentDisplay writes an edited span back into both stored forms. Instances
 * travel between Android components as Parcelables, with writeToParcel and the Parcel constructor
 * sharing one field order after the base fields.
 */
package com.veldenex.core.db.documents;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;
import app.util.SpanUtils;

public class Idea extends BVCopyableDocument {
    protected Remember remember;

    public static final String FIELD_TITLE = "title";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_USER = "user";
    public static final String FIELD_MEDIA_URL = "mediaUrl";
    public static final String FIELD_VITAL = "vital";
    public static final String FIELD_SESSION = "session";
    public static final String FIELD_BOOK = "book";
    public static final String FIELD_IS_ALARM_ACTIVE = "isAlarmActive";

    protected String title;
    protected String content;
    protected String contentHtml;
    protected String user;
    protected String vital;
    protected boolean isAlarmActive;
    protected String mediaUrl;
    protected String session;

    @Exclude
    protected SpannableString contentDisplay;

    public Idea() {
        super();
    }

    public Idea(String user, String vital) {
        super();
        // A new idea receives a generated id as soon as it is constructed.
        setDocumentId(DB.makeIdeaId());

        this.user = user;
        this.vital = vital;
    }

    public Idea(String user, String vital, String session) {
        this(user, vital);
        this.session = session;
    }

    /**
     * Builds a copy under a new id for another vital. User, title, both content forms and the
     * media URL are carried over, the alarm is switched off, and session and remember are left
     * unset.
     */
    public Idea(Idea idea, String vital) {
        super();
        setDocumentId(DB.makeIdeaId());

        this.user = idea.user;
        this.vital = vital;

        this.title = idea.title;
        this.content = idea.content;
        this.contentHtml = idea.contentHtml;
        this.isAlarmActive = false;

        this.mediaUrl = idea.mediaUrl;
    }

    public String getContent() {
        return content;
    }

    @Exclude
    public Spannable getContentDisplay(Context context) {
        // Built once and then cached. HTML is preferred over plain text so formatting survives,
        // and an idea with no body yields an empty span rather than null. Later setContent or
        // setContentHtml calls leave the cached value as it was; only setContentDisplay replaces
        // it.
        if (contentDisplay == null) {
            if (contentHtml != null) {
                contentDisplay = new SpannableString(SpanUtils.fromHtml(context, contentHtml));
            } else if (content != null) {
                contentDisplay = new SpannableString(content);
            } else {
                contentDisplay = new SpannableString("");
            }
        }

        return contentDisplay;
    }

    @Exclude
    public String getContentForShare() {
        // Joins title and body with a blank line only when both exist. For example, title "A" and
        // content "B" give "A\n\nB", while a missing title gives just "B".
        StringBuilder contentForSharing = new StringBuilder();
        if (!TextUtils.isEmpty(this.getTitle())) {
            contentForSharing.append(this.getTitle());
            contentForSharing.append("\n\n");
        }
        if (!TextUtils.isEmpty(this.getContent())) {
            contentForSharing.append(this.getContent());
        }
        return contentForSharing.toString();
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public boolean getIsAlarmActive() {
        return isAlarmActive;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public Remember getRemember() {
        return remember;
    }

    public String getSession() {
        return session;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public String getVital() {
        return vital;
    }

    @Exclude
    public boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }

    @Exclude
    public boolean hasContentHtml() {
        return !TextUtils.isEmpty(contentHtml);
    }

    @Override
    @Exclude
    public boolean hasSameContent(BVCopyableDocument other) {
        // Compares only title, content and HTML, treating two nulls as equal. User, vital, media
        // and alarm state are ignored, so a copy made for another vital still has the same
        // content.
        if (!(other instanceof Idea)) return false;

        Idea otherIdea = (Idea) other;

        return TextUtils.equals(title, otherIdea.title) &&
                TextUtils.equals(content, otherIdea.content) &&
                TextUtils.equals(contentHtml, otherIdea.contentHtml);
    }

    @Exclude
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    @Exclude
    public boolean isEmpty() {
        // Looks only at plain content and title, so an idea holding just HTML, media or an alarm
        // still counts as empty.
        return TextUtils.isEmpty(content) && TextUtils.isEmpty(title);
    }

    @Exclude
    public void setContent(String content) {
        this.content = content;
    }

    @Exclude
    public void setContentDisplay(Context context, Spannable contentDisplay) {
        // Stores its own copy of the span, then regenerates HTML and plain text from that copy, so
        // all three forms describe the same text afterwards.
        this.contentDisplay = new SpannableString(contentDisplay);
        contentHtml = SpanUtils.toHtml2(context, this.contentDisplay);
        content = this.contentDisplay.toString();
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setIsAlarmActive(boolean isAlarmActive) {
        this.isAlarmActive = isAlarmActive;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setRemember(Remember remember) {
        this.remember = remember;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @Exclude
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVital(String vital) {
        this.vital = vital;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Idea)) return false;
        // The base class comparison runs first; only then are this class's fields compared
        // null-safely.
        if (!super.equals(o)) return false;
        Idea idea = (Idea) o;
        return isAlarmActive == idea.isAlarmActive &&
                ObjectUtils.equalsNullSafe(title, idea.title) &&
                ObjectUtils.equalsNullSafe(content, idea.content) &&
                ObjectUtils.equalsNullSafe(contentHtml, idea.contentHtml) &&
                ObjectUtils.equalsNullSafe(user, idea.user) &&
                ObjectUtils.equalsNullSafe(vital, idea.vital) &&
                ObjectUtils.equalsNullSafe(session, idea.session) &&
                ObjectUtils.equalsNullSafe(mediaUrl, idea.mediaUrl) &&
                ObjectUtils.equalsNullSafe(remember, idea.remember);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(super.hashCode(), title, content, contentHtml, user, vital,
                isAlarmActive, mediaUrl, remember);
    }

    //
    // Parcelable
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field. The alarm flag travels
        // as a byte, 1 for true and 0 for false.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.contentHtml);
        dest.writeString(this.user);
        dest.writeString(this.vital);
        dest.writeByte(this.isAlarmActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.mediaUrl);
        dest.writeParcelable(this.remember, flags);
        dest.writeString(this.session);
    }

    protected Idea(Parcel in) {
        // Reads in exactly the order writeToParcel writes. contentDisplay is not restored and is
        // rebuilt by getContentDisplay.
        super(in);
        this.title = in.readString();
        this.content = in.readString();
        this.contentHtml = in.readString();
        this.user = in.readString();
        this.vital = in.readString();
        this.isAlarmActive = in.readByte() != 0;
        this.mediaUrl = in.readString();
        this.remember = in.readParcelable(Remember.class.getClassLoader());
        this.session = in.readString();
    }

    public static final Parcelable.Creator<Idea> CREATOR = new Parcelable.Creator<Idea>() {
        @Override
        public Idea createFromParcel(Parcel source) {
            return new Idea(source);
        }

        @Override
        public Idea[] newArray(int size) {
            return new Idea[size];
        }
    };
}
