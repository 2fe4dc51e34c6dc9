/*
 * Models one slide of a discover story, carrying its text, HTML, media and image URLs, counters
 * and timestamp, and moves it between components as a Parcelable. Its two factory methods turn a
 * slide into a Highlight, Idea or Quote, chosen by the folder part of the slide's path.
 * makeDocument keeps the slide's own path as the document id and rebuilds plain text from the
 * HTML. makeDocumentCopy files the slide under the caller's user and vital and records the story
 * owner as its DocumentSource. Any other folder yields null.
 */
package com.veldenex.core.db.documents.inlined.discover;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.BVCopyableDocument;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.inlined.DocumentSource;
import com.google.firebase.firestore.Exclude;

import app.util.ObjectUtils;
import app.util.SpanUtils;

import java.util.Date;

/**
 * A Story item model used in discover
 */
public class DiscoverStoryItem implements Parcelable {
    /**
     * Creates items through the Parcel constructor; DiscoverStory reads its slide list with this
     * CREATOR.
     */
    public static final Creator<DiscoverStoryItem> CREATOR = new Creator<DiscoverStoryItem>() {
        @Override
        public DiscoverStoryItem createFromParcel(Parcel in) {
            return new DiscoverStoryItem(in);
        }

        @Override
        public DiscoverStoryItem[] newArray(int size) {
            return new DiscoverStoryItem[size];
        }
    };
    protected int commentCounter;
    protected String content;
    protected String contentHtml;
    /**
     * DiscoverStory.getPreviewUrl reads this field directly and uses the first item's imageUrl as
     * a preview fallback.
     */
    protected String imageUrl;
    protected String mediaUrl;
    protected String title;
    protected String id;
    /**
     * The folder part of this path decides which document type makeDocument and makeDocumentCopy
     * build.
     */
    protected String path;
    protected int saveCounter;
    protected String thumbnailUrl;
    protected Date timestamp;

    public DiscoverStoryItem() {
    }

    /**
     * Field order must match writeToParcel: id, path, content, contentHtml, title, imageUrl,
     * thumbnailUrl, timestamp, saveCounter, commentCounter, mediaUrl.
     */
    protected DiscoverStoryItem(Parcel in) {
        id = in.readString();
        path = in.readString();
        content = in.readString();
        contentHtml = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        thumbnailUrl = in.readString();
        long tmpTimestamp = in.readLong();
        // -1 is the marker writeToParcel uses for a null timestamp, so a date whose time is
        // exactly -1 also reads back as null.
        timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        saveCounter = in.readInt();
        commentCounter = in.readInt();
        // mediaUrl is read last because writeToParcel writes it last.
        mediaUrl = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof DiscoverStoryItem)) return false;

        DiscoverStoryItem that = (DiscoverStoryItem) o;

        // Compares the counters first as a cheap check, then id, path, the text fields, both image
        // URLs and the timestamp with null-safe equality, where two nulls count as equal.
        if (saveCounter != that.saveCounter) return false;
        if (commentCounter != that.commentCounter) return false;
        if (!ObjectUtils.equalsNullSafe(id, that.id)) return false;
        if (!ObjectUtils.equalsNullSafe(path, that.path)) return false;
        if (!ObjectUtils.equalsNullSafe(content, that.content)) return false;
        if (!ObjectUtils.equalsNullSafe(contentHtml, that.contentHtml)) return false;
        if (!ObjectUtils.equalsNullSafe(title, that.title)) return false;
        if (!ObjectUtils.equalsNullSafe(imageUrl, that.imageUrl)) return false;
        if (!ObjectUtils.equalsNullSafe(thumbnailUrl, that.thumbnailUrl)) return false;
        return ObjectUtils.equalsNullSafe(timestamp, that.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCommentCounter() {
        return commentCounter;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPath() {
        return path;
    }

    public int getSaveCounter() {
        return saveCounter;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // Covers the fields that equals compares, so items equal by equals share a hash.
        return ObjectUtils.hashAll(id,
                path,
                content,
                contentHtml,
                title,
                imageUrl,
                thumbnailUrl,
                timestamp,
                saveCounter,
                commentCounter);
    }

    public BVCopyableDocument makeDocument(Context context, DiscoverStory stroy) {
        // The folder part of the slide path picks the document type below. It must not be null,
        // since a switch on a null String throws NullPointerException.
        String vitalId = DB.getFolderFromId(getPath());
        // The story id gets a vital/ prefix unless it already contains that text anywhere. For
        // example, id abc becomes vital/abc, while vital/abc stays as is.
        String vital = stroy.getId();
        if (vital.indexOf("vital/") < 0)
            vital = "vital/" + stroy.getId();

        String user = stroy.getUser();
        switch (vitalId) {
            case "highlights":
                // Highlights keep the HTML and derive plain content from it through
                // SpanUtils.fromHtml, so the stored content field is not used here.
                Highlight highlight = new Highlight(user, vital);
                highlight.setDocumentId(getPath());
                highlight.setContentHtml(getContentHtml());
                highlight.setContent(SpanUtils.fromHtml(context, getContentHtml()).toString());
                highlight.setImageUrl(getImageUrl());
                highlight.setThumbnailUrl(getThumbnailUrl());
                return highlight;
            case "idea":
                Idea idea = new Idea(user, vital);
                idea.setDocumentId(getPath());
                idea.setMediaUrl(getMediaUrl());
                idea.setContentHtml(getContentHtml());
                idea.setContent(SpanUtils.fromHtml(context, getContentHtml()).toString());
                idea.setTitle(getTitle());
                return idea;
            // Quotes have no HTML step; the stored content is copied as is.
            case "quote":
                Quote quote = new Quote(user, vital);
                quote.setDocumentId(getPath());
                quote.setImageUrl(getImageUrl());
                quote.setContent(getContent());
                quote.setThumbnailUrl(getThumbnailUrl());
                return quote;
        }
        // Any folder other than the three handled gives null, so callers must check the result.
        return null;
    }

    public
    @Exclude
    BVCopyableDocument makeDocumentCopy(String user, String vital, DiscoverStory story) {
        // Reads the path field directly, which is the value getPath returns, so both factories
        // classify an item the same way.
        String id = DB.getFolderFromId(path);
        switch (id) {
            case "highlights":
                Highlight highlight = new Highlight(user, vital);
                highlight.setContentHtml(getContentHtml());
                highlight.setContent(getContent());
                highlight.setImageUrl(getImageUrl());
                highlight.setThumbnailUrl(getThumbnailUrl());
                highlight.setSource(new DocumentSource(getPath(),
                        story.getVital(),
                        story.getUser(),
                        story.getUserDisplayName(),
                        story.getUserThumbnailUrl()));
                return highlight;
            case "idea":
                Idea idea = new Idea(user, vital);
                idea.setContentHtml(getContentHtml());
                idea.setContent(getContent());
                idea.setTitle(getTitle());
                idea.setSource(new DocumentSource(getPath(),
                        story.getVital(),
                        story.getUser(),
                        story.getUserDisplayName(),
                        story.getUserThumbnailUrl()));
                return idea;
            case "quote":
                Quote quote = new Quote(user, vital);
                quote.setImageUrl(getImageUrl());
                quote.setContent(getContent());
                quote.setThumbnailUrl(getThumbnailUrl());
                quote.setSource(new DocumentSource(getPath(),
                        story.getVital(),
                        story.getUser(),
                        story.getUserDisplayName(),
                        story.getUserThumbnailUrl()));
                return quote;
        }
        // Unhandled folders yield null here too.
        return null;
    }

    public void setCommentCounter(int commentCounter) {
        this.commentCounter = commentCounter;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSaveCounter(int saveCounter) {
        this.saveCounter = saveCounter;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(content);
        dest.writeString(contentHtml);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        // A null timestamp is written as -1 so the Parcel constructor can restore null; the write
        // order here is the read order there.
        dest.writeLong(timestamp != null ? timestamp.getTime() : -1);
        dest.writeInt(saveCounter);
        dest.writeInt(commentCounter);
        dest.writeString(mediaUrl);
    }
}
