/*
 * Counts how many text insertions came from each request source and, when logging, turns those
 * counts and the text's formatting spans into yes/no flags for an edit event. add is called once
 * per request before log, and the counters survive Parcel round trips.
 */
package com.veldenex.core.analytics.detail.edit

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import app.util.RequestType
import spans.BackgroundSpan
import spans.BoldSpan
import spans.ItalicSpan
import spans.UnderlineStyleSpan
import com.veldenex.core.analytics.Analytics

data class AnalyticsEditTextDetail(
	var s2t: Int = 0,
	var v2t: Int = 0,
	var highlight: Int = 0
) : Parcelable {

	fun add(request: RequestType) {
		// Any of the three S2T request types raises s2t; request types not listed leave every
		// counter unchanged.
		when (request) {
			RequestType.S2T_FROM_CAMERA,
			RequestType.S2T_FROM_GALLERY,
			RequestType.S2T_FROM_URL -> s2t += 1

			RequestType.V2T_FROM_LIVE -> v2t += 1

			RequestType.FROM_HIGHLIGHTS -> highlight += 1

			else -> {
			}
		}
	}

	fun log(event: Analytics.EditDetailEvent, spannable: Spannable) {
		val underlines: Array<out UnderlineStyleSpan> =
			spannable.getSpans(0, spannable.length, UnderlineStyleSpan::class.java)
		val bolds: Array<out BoldSpan> =
			spannable.getSpans(0, spannable.length, BoldSpan::class.java)
		val italics: Array<out ItalicSpan> =
			spannable.getSpans(0, spannable.length, ItalicSpan::class.java)
		val backgrounds: Array<out BackgroundSpan> =
			spannable.getSpans(0, spannable.length, BackgroundSpan::class.java)

		// A counter becomes a flag by being non-zero; underline, bold and italic spans merge into
		// one flag, while background spans get their own.
		Analytics.getInstance().log(
			event,
			v2t != 0,
			s2t != 0,
			highlight != 0,
			underlines.isNotEmpty() || bolds.isNotEmpty() || italics.isNotEmpty(),
			backgrounds.isNotEmpty()
		)
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
		writeInt(s2t)
		writeInt(v2t)
		writeInt(highlight)
	}

	override fun describeContents() = 0

	/**
	 * Reads three ints into s2t, v2t and highlight in the order writeToParcel wrote them.
	 */
	constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt())

	companion object CREATOR : Parcelable.Creator<AnalyticsEditTextDetail> {
		override fun createFromParcel(parcel: Parcel): AnalyticsEditTextDetail {
			return AnalyticsEditTextDetail(parcel)
		}

		override fun newArray(size: Int): Array<AnalyticsEditTextDetail?> {
			return arrayOfNulls(size)
		}
	}

}
