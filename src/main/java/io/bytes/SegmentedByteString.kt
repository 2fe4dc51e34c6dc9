/*
 * Presents several byte-array slices as one read-only byte string without copying them together.
 * Every lookup goes through directory: its first segments.size entries are running end offsets,
 * and the next segments.size entries are where each slice starts inside its array. For example, 3
 * bytes from index 2 of one array and 4 bytes from index 0 of another give directory [3, 7, 2, 0]
 * and size 7. base64, hex, toAsciiLowercase and toString first join the slices into a plain
 * ByteString, while digest, hashCode, rangeEquals and write walk the slices in place.
 */
package io.bytes

import io.bytes.internal.segmentIndex
import java.security.MessageDigest

/**
 * An immutable byte string composed of segmented byte arrays.
 *
 * @param segments the data segments.
 * @param directory the cumulative end offset of each segment, followed by each segment's start
 * position within its array.
 */
class SegmentedByteString(
        @Transient val segments: Array<ByteArray>,
        @Transient val directory: IntArray) : ByteString(EMPTY.data) {

    // Serializes as a plain ByteString.
    private fun writeReplace(): Any = toByteString()

    override fun base64(): String = toByteString().base64()

    override fun hex(): String = toByteString().hex()

    override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()

    /**
     * Feeds each slice straight into the MessageDigest; a slice's length is its end offset minus
     * the previous one, 3 then 4 for directory [3, 7, 2, 0].
     */
    override fun digest(algorithm: String): ByteString {
        val digest = MessageDigest.getInstance(algorithm)
        var pos = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            digest.update(segments[s], segmentPos, nextSegmentOffset - pos)
            pos = nextSegmentOffset
        }
        return ByteString(digest.digest())
    }

    /**
     * Checks pos against the total size, then maps it into a slice: with directory [3, 7, 2, 0],
     * pos 5 lies in segment 1, whose start offset is directory[0] = 3 and array start is 0, giving
     * segments[1][2].
     */
    override fun getByte(pos: Int): Byte {
        checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1)
        val segment = segmentIndex(this, pos)
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override val size: Int
        get() = directory[segments.size - 1]

    override fun toByteArray(): ByteArray {
        return join()
    }

    override fun join(): ByteArray {
        val result = ByteArray(size)
        var resultPos = 0
        for (s in segments.indices) {
            val segmentOffset = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            val segmentSize = nextSegmentOffset - resultPos
            segments[s].copyInto(result, destinationOffset = resultPos,
                    startIndex = segmentOffset, endIndex = segmentOffset + segmentSize)
            resultPos += segmentSize
        }
        return result
    }

    /**
     * Appends byteCount bytes from offset to the buffer as Segment views over the existing arrays,
     * marked shared and not owner, instead of copying bytes. An empty buffer gets a one-node ring
     * as head; otherwise each view goes after head.prev, the tail.
     */
    override fun write(buffer: Buffer2, offset: Int, byteCount: Int) {
        val segment = segmentIndex(this, offset)
        var s = segment
        var pos = offset
        var remaining = byteCount
        while (remaining > 0) {
            val segmentPos = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentPos
            // Bytes left in the current slice after pos; with directory [3, 7, 2, 0], pos 1 leaves
            // 3 - 1 = 2 in segment 0 before moving to segment 1.
            val skip = segmentSize - (pos - segmentPos)
            val segmentOffset = directory[segments.size + s]
            val toCopy = minOf(remaining, skip)
            val newSegment = Segment(segments[s],
                    pos = segmentOffset + (pos - segmentPos),
                    limit = segmentOffset + (pos - segmentPos) + toCopy,
                    shared = true,
                    owner = false)
            val head = buffer.head
            if (head == null) {
                newSegment.prev = newSegment
                newSegment.next = newSegment
                buffer.head = newSegment
            } else {
                head.prev!!.append(newSegment)
            }
            remaining -= toCopy
            pos += toCopy
            s++
        }
        buffer.size += byteCount
    }

    override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
        // Only this string's range is checked here; bounds on other are left to other.rangeEquals.
        // A range running past the end returns false rather than throwing.
        if (offset < 0 || offset > size - byteCount) {
            return false
        }
        val segment = segmentIndex(this, offset)
        var s = segment
        var pos = offset
        var otherPos = otherOffset
        var remaining = byteCount
        while (remaining > 0) {
            val segmentPos = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentPos
            val skip = segmentSize - (pos - segmentPos)
            val segmentOffset = directory[segments.size + s]
            val toCopy = minOf(remaining, skip)
            if (!other.rangeEquals(otherPos, segments[s],
                            segmentOffset + (pos - segmentPos),
                            toCopy)) {
                return false
            }
            remaining -= toCopy
            pos += toCopy
            otherPos += toCopy
            s++
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        // Both ranges are checked up front, so arrayRangeEquals is only reached with in-bounds
        // indexes.
        if (offset < 0 || offset > size - byteCount ||
                otherOffset < 0 || otherOffset > other.size - byteCount) {
            return false
        }
        val segment = segmentIndex(this, offset)
        var s = segment
        var pos = offset
        var otherPos = otherOffset
        var remaining = byteCount
        while (remaining > 0) {
            val segmentPos = if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentPos
            val skip = segmentSize - (pos - segmentPos)
            val segmentOffset = directory[segments.size + s]
            val toCopy = minOf(remaining, skip)
            if (!arrayRangeEquals(segments[s], segmentOffset + (pos - segmentPos), other,
                            otherPos,
                            toCopy)) {
                return false
            }
            remaining -= toCopy
            pos += toCopy
            otherPos += toCopy
            s++
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // Any ByteString of the same size with equal bytes is equal, whatever its segmentation,
        // since rangeEquals compares byte by byte.
        return other is ByteString && other.size == size
                && rangeEquals(0, other, 0, size)
    }

    override fun hashCode(): Int {
        // The computed hash is cached in hashCode; 0 counts as not yet computed, so a hash that
        // really is 0 is recomputed on each call.
        var result = hashCode
        if (result != 0) return result

        result = 1
        var pos = 0
        var s = 0
        for (start in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            val segment = segments[s]
            // Covers nextSegmentOffset - pos bytes starting at segmentPos, folding each in as
            // result = 31 * result + byte.
            for (i in segmentPos until (nextSegmentOffset - pos + segmentPos)) {
                result = 31 * result + segment[i]
            }
            pos = nextSegmentOffset
            s++
        }
        hashCode = result
        return result
    }

    override fun toString(): String {
        return toByteString().toString()
    }

    // Copies the segments into a plain ByteString.
    private fun toByteString(): ByteString = ByteString(join())
}
