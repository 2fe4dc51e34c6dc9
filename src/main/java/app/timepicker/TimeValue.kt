/*
 * Mutable, parcelable hour and minute pair; the code puts no bounds on either value.
 */
package app.timepicker

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TimeValue(var hour: Int, var minute: Int) : Parcelable
