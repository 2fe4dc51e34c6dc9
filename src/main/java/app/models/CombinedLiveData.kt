/*
 * Combines several MutableLiveData sources into one observable that emits the whole source array.
 * It emits only after each source has delivered a value while active. Sources attach in onActive
 * and detach in onInactive, and a locked bitmask records which ones have reported.
 */
package app.models

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.locks.ReentrantLock

class CombinedLiveData<T>(private val owner:String, private val liveDatas:Array<MutableLiveData<T>>) : MediatorLiveData<Array<MutableLiveData<T>>>() {
    private var readyMask = 0L
    private val lock = ReentrantLock()

    // Each source sets its bit; the sources are posted once every one of them has delivered a value
    private fun markSourceReady(pos:Int, value:T) {
        lock.lock()
        readyMask = readyMask or (1L shl pos)
        // For three sources the full mask is (1 shl 3) - 1 = 7, binary 111. The mask is never
        // cleared, so once it is full, every later value from any source posts again.
        if (readyMask == (1L shl liveDatas.size) - 1L) {
            postValue(liveDatas)
        }
        lock.unlock()
    }

    override fun onActive() {
        super.onActive()
        for ((pos, liveData) in liveDatas.withIndex()) {
            addSource(liveData) {
                markSourceReady(pos, it)
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        for (liveData in liveDatas) {
            removeSource(liveData)
        }
    }
}
