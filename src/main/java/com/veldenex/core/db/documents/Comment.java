/*
 * Represents a comment as a parcelable document holding the commenter's user id, display name,
 * thumbnail URL and message text. The five-argument constructor asks Firestore for a new document
 * path under the parent document's "comments" subcollection and stores that path as the document
 * id, so a new comment knows its location before anything is written. equals and hashCode cover
 * the base document and all four fields. The Parcel write and read sides keep the same order.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;

import com.veldenex.core.db.BVDocument;
import com.google.firebase.firestore.FirebaseFirestore;

public class Comment extends BVDocument
{
    /**
     * Unlike Book's fields, these start as null when the no-argument constructor is used.
     */
    protected String      userDisplayName;
    protected String      userThumbnailUrl;
    protected String      user;
    protected String      message;

    public Comment()
    {
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Comment)) return false;
        if (!super.equals(o)) return false;

        Comment comment = (Comment) o;

        return ObjectUtils.equalsNullSafe(userDisplayName, comment.userDisplayName) &&
            ObjectUtils.equalsNullSafe(userThumbnailUrl, comment.userThumbnailUrl) &&
            ObjectUtils.equalsNullSafe(user, comment.user) &&
            ObjectUtils.equalsNullSafe(message, comment.message);
    }

    public String getMessage()
    {
        return message;
    }

    public String getUser()
    {
        return user;
    }

    public String getUserDisplayName()
    {
        return userDisplayName;
    }

    public String getUserThumbnailUrl()
    {
        return userThumbnailUrl;
    }

    @Override
    public int hashCode()
    {
        // This hashes the same four fields that equals compares, keeping equal comments' hash
        // codes equal.
        return ObjectUtils.hashAll(super.hashCode(),
        userDisplayName,
            userThumbnailUrl,
            user,
            message);
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public void setUserDisplayName(String userDisplayName)
    {
        this.userDisplayName = userDisplayName;
    }

    public void setUserThumbnailUrl(String userThumbnailUrl)
    {
        this.userThumbnailUrl = userThumbnailUrl;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(this.userDisplayName);
        dest.writeString(this.userThumbnailUrl);
        dest.writeString(this.user);
        dest.writeString(this.message);
    }

    public Comment(String parentDocPath, String username, String userThumbnailUrl, String user, String message)
    {
        // Calling document() with no argument makes Firestore generate a new id locally, and
        // getPath returns the full path, so a parent of "books/b1" gives
        // "books/b1/comments/<generated id>". The Firestore instance must already be initialised.
        setDocumentId(FirebaseFirestore.getInstance().collection(parentDocPath + "/comments").document().getPath());
        // Names shorter than two characters, such as "" or "J", are replaced by "Anonymous". A
        // null username throws NullPointerException at length().
        this.userDisplayName  = username.length() < 2 ? "Anonymous" : username;
        this.user             = user;
        this.userThumbnailUrl = userThumbnailUrl;
        this.message          = message;
    }

    /**
     * Reads the superclass part first, then the four strings in the order writeToParcel wrote
     * them.
     */
    protected Comment(Parcel in)
    {
        super(in);

        this.userDisplayName  = in.readString();
        this.userThumbnailUrl = in.readString();
        this.user             = in.readString();
        this.message          = in.readString();
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>()
    {
        @Override
        public Comment createFromParcel(Parcel source)
        {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size)
        {
            return new Comment[size];
        }
    };
}
