/*
 * Keeps up to COUNT (10) integer settings in an array, with a bitmask recording which ids were
 * assigned. Typed getters fall back to defaults for unset ids, and merge copies over only the ids
 * set in the other instance.
 */
package net.lorralin

/** Setting values by id, with a bitmask of the ids that were set. */
class Settings {
    private var set: Int = 0
    private val values = IntArray(COUNT)

    /**
     * Ignores the mask, so unset ids read 0; id must be in 0 until 10 or the array access throws.
     */
    operator fun get(id: Int): Int = values[id]

    /**
     * Returns -1 when this id was never assigned.
     */
    fun getHeaderTableSize(): Int = if ((set and (1 shl FLAG_HEADER_TABLE_SIZE)) != 0) values[FLAG_HEADER_TABLE_SIZE] else -1

    fun getInitialWindowSize(): Int =
        if ((set and (1 shl FLAG_INITIAL_WINDOW_SIZE)) != 0) values[FLAG_INITIAL_WINDOW_SIZE] else DEFAULT_INITIAL_WINDOW_SIZE

    fun getMaxConcurrentStreams(): Int =
        if ((set and (1 shl FLAG_MAX_CONCURRENT_STREAMS)) != 0) values[FLAG_MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE

    fun getMaxFrameSize(defaultValue: Int): Int =
        if ((set and (1 shl FLAG_MAX_FRAME_SIZE)) != 0) values[FLAG_MAX_FRAME_SIZE] else defaultValue

    fun isSet(id: Int): Boolean = ((1 shl id) and set) != 0

    fun merge(other: Settings) {
        for (i in 0 until COUNT) {
            // Ids set in other overwrite values already here.
            if (other.isSet(i)) set(i, other[i])
        }
    }

    /**
     * Ids outside 0..9 are silently ignored, but this is still returned for chaining. Example:
     * set(7, 100) ORs in 1 shl 7 = 128.
     */
    operator fun set(id: Int, value: Int): Settings {
        if (id in values.indices) {
            set = set or (1 shl id)
            values[id] = value
        }
        return this
    }

    /**
     * Counts assigned ids; e.g. ids 1 and 7 give mask 130, so size 2.
     */
    fun size(): Int = Integer.bitCount(set)

    companion object {
        internal const val DEFAULT_INITIAL_WINDOW_SIZE = 65535
        internal const val COUNT = 10

        internal const val HEADER_TABLE_SIZE = 1
        internal const val MAX_CONCURRENT_STREAMS = 4
        internal const val MAX_FRAME_SIZE = 5
        internal const val INITIAL_WINDOW_SIZE = 7

        private const val FLAG_HEADER_TABLE_SIZE = HEADER_TABLE_SIZE
        private const val FLAG_INITIAL_WINDOW_SIZE = INITIAL_WINDOW_SIZE
        private const val FLAG_MAX_CONCURRENT_STREAMS = MAX_CONCURRENT_STREAMS
        private const val FLAG_MAX_FRAME_SIZE = MAX_FRAME_SIZE
    }
}
