package io.bytes

import okio.Buffer
import okio.Timeout
import java.io.Closeable

/**
 * Supplies a stream of bytes.
 */
interface Source : Closeable {
    /**
     * Removes up to `byteCount` bytes from this source and appends them to `sink`. Returns the
     * number of bytes read.
     */
    fun read(sink: Buffer, byteCount: Long): Long

    /** Returns the timeout for this source.  */
    fun timeout(): Timeout

    /**
     * Closes this source and releases the resources held by this source.
     */
    override fun close()
}
