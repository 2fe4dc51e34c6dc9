/*
 * Stores one highlight as a Parcelable Media document: its plain text, an HTML form of that text,
 * a location, a note and a kindle flag. getContentDisplay builds a styled Spannable on its first
 * call and caches it, preferring contentHtml over content. setContentDisplay works the other way,
 * deriving both stored strings from an edited Spannable. Members marked @Exclude stay out of
 * Firestore's field mapping. The Parcel constructor reads fields in the order writeToParcel writes
 * them.
 */
package com.veldenex.core.db.documents.kindle;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.Media;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;
import app.util.SpanUtils;

public class KindleHighlight extends Media {
    public static final Parcelable.Creator<KindleHighlight> CREATOR = new Parcelable.Creator<KindleHighlight>() {
        @Override
        public KindleHighlight createFromParcel(Parcel in) {
            return new KindleHighlight(in);
        }

        @Override
        public KindleHighlight[] newArray(int size) {
            return new KindleHighlight[size];
        }
    };

    // Firestore schema support
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_CONTENT_HTML = "contentHtml";
    public static final String FIELD_LOCATION = "location";

    protected String content;
    protected String contentHtml;
    protected String location;
    protected boolean kindle;
    protected String note;

    /**
     * This cache is left out of the parcel, equals and hashCode. setContent and setContentHtml
     * leave it as is, so only the first getContentDisplay call or setContentDisplay decides its
     * value.
     */
    @Exclude
    protected SpannableString contentDisplay;

    public KindleHighlight() {
    }

    /**
     * Checks Media's state through super.equals, then the kindle flag and the four text fields
     * with null-safe comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof KindleHighlight)) return false;

        if (!super.equals(o)) return false;

        KindleHighlight kindleHighlight = (KindleHighlight) o;
        return kindle == kindleHighlight.kindle
                && ObjectUtils.equalsNullSafe(content, kindleHighlight.content)
                && ObjectUtils.equalsNullSafe(contentHtml, kindleHighlight.contentHtml)
                && ObjectUtils.equalsNullSafe(location, kindleHighlight.location)
                && ObjectUtils.equalsNullSafe(note, kindleHighlight.note);
    }

    public String getContent() {
        return content;
    }

    /**
     * contentHtml wins when present. Otherwise plain content is used, or an empty string when that
     * is null. After the first call the cached object is returned and the context is ignored.
     */
    public @Exclude
    Spannable getContentDisplay(Context context) {
        if (contentDisplay == null && contentHtml != null) {
            contentDisplay = SpanUtils.fromHtml(context, contentHtml);
        } else if (contentDisplay == null) {
            contentDisplay = content != null
                    ? new SpannableString(content)
                    : new SpannableString("");
        }

        return contentDisplay;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public boolean getKindle() {
        return kindle;
    }

    public String getLocation() {
        return location;
    }

    public String getNote() {
        return note;
    }

    public @Exclude
    boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }

    public @Exclude
    boolean hasContentHtml() {
        return !TextUtils.isEmpty(contentHtml);
    }

    public @Exclude
    boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    /**
     * Only the plain content is compared. TextUtils.equals counts two nulls as equal, and HTML,
     * note and location are not checked.
     */
    @Override
    public @Exclude
    boolean hasSameContent(BVCopyableDocument document) {
        if (!(document instanceof KindleHighlight)) {
            return false;
        }

        if (!TextUtils.equals(content, ((KindleHighlight) document).content))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(
                super.hashCode(),
                content,
                contentHtml,
                location,
                kindle,
                note
        );
    }

    /**
     * True only when both content and imageUrl are null or empty; contentHtml is not consulted.
     */
    public @Exclude
    boolean isEmpty() {
        return TextUtils.isEmpty(content)
                && TextUtils.isEmpty(imageUrl);
    }

    public @Exclude
    boolean isMixed() {
        return hasContent() && hasImageUrl();
    }

    /**
     * True when there is text or no image, so a highlight with only an image gives false and an
     * empty one gives true.
     */
    public @Exclude
    boolean isText() {
        return hasContent() || !hasImageUrl();
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The copy is made first, the HTML is derived from that copy, and the plain text comes last,
     * so all three stored forms match the same spans.
     */
    public @Exclude void setContentDisplay(Context context, Spannable spanned) {
        contentDisplay = new SpannableString(spanned);
        contentHtml = SpanUtils.toHtml2(context, contentDisplay);
        content = contentDisplay.toString();
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setKindle(boolean kindle) {
        this.kindle = kindle;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The field order after the superclass's data must stay in step with the Parcel constructor,
     * ending with kindle as a single byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(contentHtml);
        dest.writeString(location);
        dest.writeString(note);
        dest.writeByte((byte) (kindle ? 1 : 0));
    }

    /**
     * Takes a new id from DB.makeHighlightId and starts with null content.
     */
    public KindleHighlight(String owner, String id) {
        this(DB.makeHighlightId(), null, owner, id);
    }

    /**
     * owner is stored in the inherited user field and id in the inherited vital field.
     */
    public KindleHighlight(String doc_id, String content, String owner, String id) {
        setDocumentId(doc_id);
        this.content = content;
        this.user = owner;
        this.vital = id;
    }

    protected KindleHighlight(Parcel in) {
        super(in);
        content = in.readString();
        contentHtml = in.readString();
        location = in.readString();
        note = in.readString();
        kindle = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
