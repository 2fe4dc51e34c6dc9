/*
 * Holds the screen and document identifiers attached to analytics events, writes them into an
 * event Bundle and carries them across Parcels. Values start as NONE and are filled by the
 * nullable-argument constructor, the copy constructor or set; applyTo writes the screen keys, then
 * the document keys.
 */
package com.veldenex.core.analytics

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class AnalyticsContext() : Parcelable {
    /**
     * Every string field starts as NONE rather than null, so hashCode and the Bundle code can use
     * it directly.
     */
    var name = NONE
    var content = NONE
    var discover = false
    var vital = NONE
    var dbid = NONE
    var bookid = NONE

    constructor(other: AnalyticsContext) : this() {
        set(other)
    }

    /**
     * Copies all six fields and backs the copy constructor; a new field must be added here and
     * also to equals, hashCode and both Parcel methods.
     */
    fun set(other: AnalyticsContext) {
        name = other.name
        content = other.content
        discover = other.discover
        vital = other.vital
        dbid = other.dbid
        bookid = other.bookid
    }

    fun applyTo(params: Bundle) {
        screenApplyTo(params)
        docsApplyTo(params)
    }

    fun screenApplyTo(params: Bundle) {
        // screen specific to screen view events
        params.putString(Analytics.Params.scr.name, name)
        params.putString(Analytics.Params.scr_book.name, bookid)
        params.putString(Analytics.Params.scr_content.name, content)
        params.putBoolean(Analytics.Params.scr_discover.name, discover)
    }

    /**
     * Unlike screenApplyTo, these two values pass through Analytics.getSmall before being stored.
     */
    fun docsApplyTo(params: Bundle) {
        // docs screen specific to document view events
        params.putString(Analytics.Params.scr_dbid.name, Analytics.getSmall(dbid))
        params.putString(Analytics.Params.scr_vital.name, Analytics.getSmall(vital))
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is AnalyticsContext) {
            return false
        }
        if (!TextUtils.equals(name, obj.name)) {
            return false
        }
        if (content != obj.content) {
            return false
        }
        if (discover != obj.discover) {
            return false
        }
        if (vital != obj.vital) {
            return false
        }
        if (dbid != obj.dbid) {
            return false
        }
        if (bookid != obj.bookid) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the same six fields that equals checks, multiplying by 31 at each step, so
        // contexts that are equal give equal hashes.
        var result = name.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + discover.hashCode()
        result = 31 * result + vital.hashCode()
        result = 31 * result + dbid.hashCode()
        result = 31 * result + bookid.hashCode()
        return result
    }

    override fun describeContents() = 0

    /**
     * Parcel values are read back by position, so the Parcel constructor must read in this same
     * order, with discover stored as one byte (1 true, 0 false).
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(name)
        writeString(content)
        writeByte(if (discover) 1 else 0)
        writeString(vital)
        writeString(dbid)
        writeString(bookid)
    }

    constructor(parcel: Parcel) : this() {
        // a missing string is stored as the text "null"
        name = parcel.readString().toString()
        content = parcel.readString().toString()
        discover = parcel.readByte() != 0.toByte()
        vital = parcel.readString().toString()
        dbid = parcel.readString().toString()
        bookid = parcel.readString().toString()
    }

    constructor(
        name: String,
        content: String,
        discover: Boolean?,
        vital: String?,
        dbid: String?,
        bookid: String?
    ) : this() {
        this.name = name
        this.content = content
        // A null discover becomes false, and a null vital, dbid or bookid becomes NONE, so this
        // constructor never leaves a field null.
        this.discover = discover ?: false
        this.vital = vital ?: NONE
        this.dbid = dbid ?: NONE
        this.bookid = bookid ?: NONE
    }

    companion object CREATOR : Parcelable.Creator<AnalyticsContext> {
        @JvmStatic
        val NONE = "none"

        override fun createFromParcel(parcel: Parcel): AnalyticsContext {
            return AnalyticsContext(parcel)
        }

        override fun newArray(size: Int): Array<AnalyticsContext?> {
            return arrayOfNulls(size)
        }
    }

}
