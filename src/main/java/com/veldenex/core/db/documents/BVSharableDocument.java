/*
 * Holds a document's public flag plus cached copies of book and user details. updateBookCacheFrom
 * and updateUserCacheFrom copy those details from a Vital and from a User through the setters.
 * keysIntersects tests whether any cached book key matches a given list, and getBookAuthorsCSV
 * joins the authors into one string. Equality, hashing and parceling all cover the same eight
 * fields on top of the base document.
 */
package com.veldenex.core.db.documents;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.ObjectUtils;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.DB;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class BVSharableDocument extends BVDocument
{
	public static final String FIELD_IS_PUBLIC = "isPublic";
	/**
	 * A dotted path naming the vitalPath property inside the nested source value, not a top-level
	 * field.
	 */
	public static final String FIELD_SOURCE_VITAL_PATH = "source.vitalPath";

	protected boolean isPublic;
	protected String userDisplayName;
	protected String userThumbnailUrl;
	protected String book;
	protected String bookTitle;
	protected ArrayList<String> bookAuthors = new ArrayList<>();
	protected String bookThumbnailUrl;
	protected ArrayList<String> book_keys = new ArrayList<>();

	public BVSharableDocument()
	{
	}

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if((other instanceof BVSharableDocument) == false) return false;
		if(super.equals(other) == false) return false;

		BVSharableDocument lhs = (BVSharableDocument)other;
		if(isPublic != lhs.isPublic) return false;
		if(ObjectUtils.equalsNullSafe(userDisplayName, lhs.userDisplayName) == false) return false;
		if(ObjectUtils.equalsNullSafe(userThumbnailUrl, lhs.userThumbnailUrl) == false) return false;
		if(ObjectUtils.equalsNullSafe(book, lhs.book) == false) return false;
		if(ObjectUtils.equalsNullSafe(bookTitle, lhs.bookTitle) == false) return false;
		if(ObjectUtils.equalsNullSafe(bookAuthors, lhs.bookAuthors) == false) return false;
		if(ObjectUtils.equalsNullSafe(bookThumbnailUrl, lhs.bookThumbnailUrl) == false) return false;
		if(ObjectUtils.equalsNullSafe(book_keys, lhs.book_keys) == false) return false;

		return true;
	}

	public String getBook()
	{
		return book;
	}

	public ArrayList<String> getBookAuthors()
	{
		return bookAuthors;
	}

	/**
	 * Excluded from Firestore mapping, so this getter is not stored as a field. Returns an empty
	 * string when the authors list is null, and otherwise joins the entries with ", ", e.g. [A, B]
	 * becomes "A, B".
	 */
	@Exclude
	public String getBookAuthorsCSV()
	{
		StringBuilder result = new StringBuilder();
		if(bookAuthors == null) return result.toString();
		for(int x = 0; x < bookAuthors.size(); ++x)
		{
			if(x != 0) result.append(", ");
			result.append(bookAuthors.get(x));
		}
		return result.toString();
	}

	public String getBookThumbnailUrl()
	{
		return bookThumbnailUrl;
	}

	public String getBookTitle()
	{
		return bookTitle;
	}

	public ArrayList<String> getBook_keys()
	{
		return book_keys;
	}

	public boolean getIsPublic()
	{
		return isPublic;
	}

	public String getUserDisplayName()
	{
		return userDisplayName;
	}

	/**
	 * Resolves the stored name through DB.getDisplayName using a Context; excluded from Firestore
	 * mapping.
	 */
	@Exclude
	public String getUserDisplayName(Context context)
	{
		return DB.getDisplayName(context, userDisplayName);
	}

	public String getUserThumbnailUrl()
	{
		return userThumbnailUrl;
	}

	@Override
	public int hashCode()
	{
		return ObjectUtils.hashAll(super.hashCode(), isPublic, userDisplayName, userThumbnailUrl, book, bookTitle, bookAuthors, bookThumbnailUrl, book_keys);
	}

	/**
	 * True when any key in book_keys equals any key in the given list, with every pair compared.
	 * Either list being null gives false, and TextUtils.equals counts two null entries as equal.
	 */
	@Exclude
	public boolean keysIntersects(ArrayList<String> book_keysToMatch)
	{
		if(book_keys == null || book_keysToMatch == null) return false;

		for(String key : book_keys)
		{
			for(String matchKey : book_keysToMatch)
			{
				if(TextUtils.equals(key, matchKey)) return true;
			}
		}
		return false;
	}

	public void setBook(String book)
	{
		this.book = book;
	}

	public void setBookAuthors(ArrayList<String> bookAuthors)
	{
		this.bookAuthors = bookAuthors;
	}

	public void setBookThumbnailUrl(String bookThumbnailUrl)
	{
		this.bookThumbnailUrl = bookThumbnailUrl;
	}

	public void setBookTitle(String bookTitle)
	{
		this.bookTitle = bookTitle;
	}

	public void setBook_keys(ArrayList<String> book_keys)
	{
		this.book_keys = book_keys;
	}

	public void setIsPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}

	public void setUserDisplayName(String userDisplayName)
	{
		this.userDisplayName = userDisplayName;
	}

	public void setUserThumbnailUrl(String userThumbnailUrl)
	{
		this.userThumbnailUrl = userThumbnailUrl;
	}

	/**
	 * Replaces all five book cache fields with the Vital's values through the setters, including
	 * nulls.
	 */
	@Exclude
	public void updateBookCacheFrom(Vital source)
	{
		setBook(source.getBook());
		setBookAuthors(source.getBookAuthors());
		setBookThumbnailUrl(source.getBookThumbnailUrl());
		setBookTitle(source.getBookTitle());
		setBook_keys(source.getBook_keys());
	}

	/**
	 * Replaces the cached display name and thumbnail with the User's values.
	 */
	@Exclude
	public void updateUserCacheFrom(User source)
	{
		setUserDisplayName(source.getDisplayName());
		setUserThumbnailUrl(source.getThumbnailUrl());
	}

	/**
	 * The order must match the Parcel constructor. The two string lists are written with
	 * writeStringList and read back with createStringArrayList.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);

		parcel.writeByte((byte)(isPublic ? 1 : 0));
		parcel.writeString(userDisplayName);
		parcel.writeString(userThumbnailUrl);
		parcel.writeString(book);
		parcel.writeString(bookTitle);
		parcel.writeStringList(bookAuthors);
		parcel.writeString(bookThumbnailUrl);
		parcel.writeStringList(book_keys);
	}

	public static final Parcelable.Creator<BVSharableDocument> CREATOR = new Creator<BVSharableDocument>()
	{
		@Override
		public BVSharableDocument createFromParcel(Parcel parcel)
		{
			return new BVSharableDocument(parcel);
		}

		@Override
		public BVSharableDocument[] newArray(int size)
		{
			return new BVSharableDocument[size];
		}
	};

	/**
	 * Reads in writeToParcel's order, after the parent's state.
	 */
	protected BVSharableDocument(Parcel parcel)
	{
		super(parcel);

		isPublic = parcel.readByte() != 0;
		userDisplayName = parcel.readString();
		userThumbnailUrl = parcel.readString();
		book = parcel.readString();
		bookTitle = parcel.readString();
		bookAuthors = parcel.createStringArrayList();
		bookThumbnailUrl = parcel.readString();
		book_keys = parcel.createStringArrayList();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
