/*
 * Exposes the picked time as a one-shot event for a single observer.
 */
package app.timepick

import androidx.lifecycle.ViewModel

class TimePickedViewModel() : ViewModel() {

    val liveData = SingleEventLiveData<TimePickedEvent>();

    fun setTime(hourOfDay:Int, minute:Int) {
        liveData.value = TimePickedEvent(hourOfDay, minute)
    }
}
