/*
 * A MutableLiveData that forwards each set value at most once, so a stored value is not replayed
 * when an observer becomes active again.
 */
package app.timepick

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleEventLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)
    companion object {}

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // With several observers, the first wrapper to clear the flag gets the value and the rest
        // skip it.
        if (hasActiveObservers()) {
            Log.w("TimePickedLiveData", "Multiple observers registered but only one will be notified of changes.")
        }
        // Each value set is delivered only once.
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(t: T?) {
        // Raised before super.setValue, which dispatches synchronously to active observers;
        // raising it afterwards would make them see false and drop the value.
        pending.set(true)
        super.setValue(t)
    }
}
