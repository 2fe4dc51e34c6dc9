/*
 * Adds copy-tracking fields to the sharable document: the source it came from, a save counter and
 * the last user who saved it. equals and hashCode extend the parent's with these three fields. The
 * parcel code appends them after the parent's data, in the same order on write and on read.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ObjectUtils;
import com.veldenex.core.db.documents.inlined.DocumentSource;
import com.veldenex.core.db.documents.inlined.UserInfo;
import com.google.firebase.firestore.Exclude;

public class BVCopyableDocument extends BVSharableDocument
{
	protected DocumentSource source;
	protected int saveCounter;
	protected UserInfo lastUserWhoSaved;

	public BVCopyableDocument()
	{
	}

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if((other instanceof BVCopyableDocument) == false) return false;
		if(super.equals(other) == false) return false;

		BVCopyableDocument lhs = (BVCopyableDocument)other;
		if(saveCounter != lhs.saveCounter) return false;
		if(ObjectUtils.equalsNullSafe(source, lhs.source) == false) return false;
		if(ObjectUtils.equalsNullSafe(lastUserWhoSaved, lhs.lastUserWhoSaved) == false) return false;

		return true;
	}

	public UserInfo getLastUserWhoSaved()
	{
		return lastUserWhoSaved;
	}

	public int getSaveCounter()
	{
		return saveCounter;
	}

	public DocumentSource getSource()
	{
		return source;
	}

	@Override
	public int hashCode()
	{
		return ObjectUtils.hashAll(super.hashCode(), source, saveCounter, lastUserWhoSaved);
	}

	@Exclude
	public boolean hasSameContent(BVCopyableDocument other)
	{
		return true;
	}

	public void setLastUserWhoSaved(UserInfo lastUserWhoSaved)
	{
		this.lastUserWhoSaved = lastUserWhoSaved;
	}

	public void setSaveCounter(int saveCounter)
	{
		this.saveCounter = saveCounter;
	}

	public void setSource(DocumentSource source)
	{
		this.source = source;
	}

	/**
	 * These fields follow the parent's data; the Parcel constructor reads source, saveCounter and
	 * lastUserWhoSaved in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);

		parcel.writeParcelable(source, flags);
		parcel.writeInt(saveCounter);
		parcel.writeParcelable(lastUserWhoSaved, flags);
	}

	public static final Parcelable.Creator<BVCopyableDocument> CREATOR = new Creator<BVCopyableDocument>()
	{
		@Override
		public BVCopyableDocument createFromParcel(Parcel parcel)
		{
			return new BVCopyableDocument(parcel);
		}

		@Override
		public BVCopyableDocument[] newArray(int size)
		{
			return new BVCopyableDocument[size];
		}
	};

	/**
	 * Parent state is read first because writeToParcel calls super before writing these fields.
	 */
	protected BVCopyableDocument(Parcel parcel)
	{
		super(parcel);

		source = parcel.readParcelable(DocumentSource.class.getClassLoader());
		saveCounter = parcel.readInt();
		lastUserWhoSaved = parcel.readParcelable(UserInfo.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
