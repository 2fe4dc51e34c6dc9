/*
 * Carries a picked hour and minute as a Parcelable value.
 */
package app.timepick

import android.os.Parcel
import android.os.Parcelable

data class TimePickedEvent(val hour: Int, val minute: Int) : Parcelable {
    /**
     * Reads hour then minute, the same order writeToParcel writes them; swapping either side would
     * exchange the two fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hour)
        parcel.writeInt(minute)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TimePickedEvent> {
        override fun createFromParcel(parcel: Parcel): TimePickedEvent {
            return TimePickedEvent(parcel)
        }

        override fun newArray(size: Int): Array<TimePickedEvent?> {
            return arrayOfNulls(size)
        }
    }
}
