/*
 * Parcelable pair of times with mutable start and end, either of which may be null.
 */
package app.timepicker

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TimeRange(var start: TimeValue?, var end: TimeValue?) : Parcelable
