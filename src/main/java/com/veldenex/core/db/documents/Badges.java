/*
 * Holds a document's list of badge definitions, which getBadge searches by token. Equality,
 * hashing and parceling cover the list on top of the base document's fields.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.ObjectUtils;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.inlined.BadgeDef;

import java.util.ArrayList;
import java.util.List;

public class Badges extends BVDocument
{
	public static final String FIELD_BADGES = "badges";

	protected List<BadgeDef> badges = new ArrayList<BadgeDef>();

	public Badges()
	{
	}

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if((other instanceof Badges) == false) return false;
		if(super.equals(other) == false) return false;

		Badges lhs = (Badges)other;
		return ObjectUtils.equalsNullSafe(badges, lhs.badges);
	}

	/**
	 * A linear search that returns the first badge whose token equals type, or null when none
	 * does. TextUtils.equals also lets a null type match a null token.
	 */
	public BadgeDef getBadge(String type)
	{
		for(BadgeDef badge : badges)
		{
			if(TextUtils.equals(badge.getToken(), type)) return badge;
		}
		return null;
	}

	public List<BadgeDef> getBadges()
	{
		return badges;
	}

	@Override
	public int hashCode()
	{
		return ObjectUtils.hashAll(super.hashCode(), badges);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);

		parcel.writeList(badges);
	}

	public static final Parcelable.Creator<Badges> CREATOR = new Creator<Badges>()
	{
		@Override
		public Badges createFromParcel(Parcel in)
		{
			return new Badges(in);
		}

		@Override
		public Badges[] newArray(int size)
		{
			return new Badges[size];
		}
	};

	protected Badges(Parcel parcel)
	{
		super(parcel);

		// Reads into a fresh list using BadgeDef's class loader, matching the writeList call in
		// writeToParcel.
		parcel.readList(badges = new ArrayList<BadgeDef>(), BadgeDef.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
