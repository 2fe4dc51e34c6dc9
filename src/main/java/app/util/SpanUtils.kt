package app.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import html.HtmlUtils
import spans.BackgroundSpan
import spans.BoldSpan
import spans.ItalicSpan
import spans.MarkerSpan
import richtext.SplittableSpan
import spans.UnderlineStyleSpan

/**
 * Span manipulation utilities.
 */
class SpanUtils
{
    companion object helper
    {
        private fun trimTrailingWhitespace(string: SpannableString): SpannableString
        {
            val length = string.length
            // An empty string, or one without trailing whitespace, is returned as the same
            // instance. Only a trimmed string is a new object.
            if (length - 1 < 0) return string

            // Locate the last character that is not whitespace
            var end = length - 1
            // The loop stops at index 0, so an all-whitespace string keeps its first character.
            // For example, three spaces become one.
            while (string[end].isWhitespace() && end > 0) end--

            // Delete the trailing whitespace
            var newString: SpannableString = string
            if (end != length - 1)
            {
                val builder = SpannableStringBuilder(string)
                var begin = end + 1
                builder.delete(begin, length)
                newString = SpannableString.valueOf(builder)
            }

            return newString
        }

        /**
         * Whether two spans of the same kind can be merged.
         * Background spans only match when their colors are equal.
         */
        fun sameSpan(a: Any, b: Any): Boolean
        {
            // Every kind other than BackgroundSpan always counts as mergeable.
            return when (a)
            {
                is BackgroundSpan -> (a.backgroundColor == (b as BackgroundSpan).backgroundColor)
                is BoldSpan, is ItalicSpan -> true
                is UnderlineStyleSpan -> true
                else -> true
            }
        }

        /**
         * @param removeUnknown Strip spans that are not deemed relevant
         */
        fun convertSpans(spannable: Spannable, removeUnknown: Boolean): Spannable
        {
            // The span array is a snapshot, so the replacement spans added in this loop are not
            // visited again.
            val spans = spannable.getSpans(0, spannable.length, Any::class.java)

            for (span in spans)
            {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)

                when (span)
                {
                    is SplittableSpan ->
                    {
                        // Custom spans stay as they are
                    }

                    is BackgroundColorSpan ->
                    {
                        spannable.removeSpan(span)
                        spannable.setSpan(BackgroundSpan(span.backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    is StyleSpan ->
                    {
                        spannable.removeSpan(span)
                        // A StyleSpan of any other style, such as NORMAL, is removed without a
                        // replacement.
                        when (span.style)
                        {
                            Typeface.BOLD -> spannable.setSpan(BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            Typeface.ITALIC -> spannable.setSpan(ItalicSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            Typeface.BOLD_ITALIC ->
                            {
                                spannable.setSpan(ItalicSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                spannable.setSpan(BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }

                    is UnderlineSpan ->
                    {
                        spannable.removeSpan(span)
                        spannable.setSpan(UnderlineStyleSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    else ->
                    {
                        // When removeUnknown is false, unrecognised spans stay in place. The
                        // spannable passed in is modified and returned.
                        if (removeUnknown) spannable.removeSpan(span)
                    }
                }
            }

            return spannable
        }


        fun hasBackgroundColor(offset: Int, spannable: Spannable, color: Int): Boolean
        {
            // A zero-width query also returns spans that start or end exactly at offset.
            for (s in spannable.getSpans(offset, offset, BackgroundSpan::class.java))
            {
                if (s.backgroundColor == color) return true
            }

            return false
        }

        /**
         * Splits the spans that cross an offset into two spans.
         *
         * @param offset     Location to split at
         * @param spannable  where to modify spans
         * @param <T>        Split-able span class
         */
        fun <T : SplittableSpan> splitSpansAt(offset: Int, spannable: Spannable, spans: Array<T>)
        {
            for (span in spans)
            {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)

                // Only spans with start < offset < end are split, so a span whose edge is at
                // offset stays whole. For example, [2,8) split at 5 becomes [2,5) and [5,8), with
                // the split() copy on the right.
                if ((start + 1) <= offset && offset < end)
                {
                    // Split span
                    spannable.removeSpan(span)
                    spannable.setSpan(span, start, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(span.split(), offset, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        /**
         * In-place extends the spans of a type that end at an offset to a new end.
         *
         * @param offset     Offset where the spans end
         * @param end        New end of the spans
         * @param spannable  text spannable
         * @param <T>        Span type
         */
        fun <T : SplittableSpan> extendSpansEndingAt(offset: Int, end: Int, spannable: Spannable, type: Class<T>): Boolean
        {
            // Only spans ending exactly at offset are moved to end, so with offset 5 and end 9,
            // [2,5) becomes [2,9). The result is also true when the only spans found merely start
            // at or cover offset.
            val spans = spannable.getSpans(offset, offset, type)

            for (span in spans)
            {
                val start = spannable.getSpanStart(span)
                if (spannable.getSpanEnd(span) == offset) spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Whether any span of the type was found at the offset
            return spans.isNotEmpty()
        }

        /**
         * Checks whether two Spannable objects are equal once their unsupported spans are removed.
         *
         * @param spannable  Spannable object A
         * @param other      Spannable object B
         * @return           True if the filtered copies of A and B are equal
         */
        @JvmStatic
        fun areEquivalent(spannable: Spannable, other: Spannable): Boolean
        {
            // Copies are filtered so that the caller's spannables keep their spans.
            val spannableCopy = filterOutputSpans(SpannableString(spannable))
            val otherCopy = filterOutputSpans(SpannableString(other))
            return spannableCopy == otherCopy
        }

        /**
         * Removes unsupported spans and empty supported spans.
         *
         * @param spannable
         * @return  Spannable instance that was modified, for convenience
         */
        @JvmStatic
        fun filterOutputSpans(spannable: Spannable): Spannable
        {
            fun preSortSpanFilter(spans: Array<Any>, remove: Boolean)
            {
                spans.forEach { span ->
                    if (remove || span !is MarkerSpan && span !is BackgroundSpan
                        && span !is ItalicSpan && span !is BoldSpan && span !is UnderlineStyleSpan
                    )
                    {
                        spannable.removeSpan(span)
                    }
                    else
                    {
                        // Remove empty spans
                        if (spannable.getSpanStart(span) == spannable.getSpanEnd(span)) spannable.removeSpan(span)
                    }
                }
            }

            // With remove false, spans of the five listed types survive unless they are empty, and
            // every other span is removed.
            preSortSpanFilter(spannable.getSpans(0, spannable.length, Any::class.java), false)
            return spannable
        }

        /**
         * Removes the platform style spans and the empty supported spans.
         *
         * @param spannable
         * @return The same spannable, modified in place.
         */
        @JvmStatic
        fun stripFormatSpans(spannable: Spannable): Spannable
        {
            // Unlike filterOutputSpans, spans of other types are left untouched. Only the four
            // platform style spans are removed, along with empty spans of the listed types.
            fun preSortSpanFilter(spans: Array<Any>, remove: Boolean)
            {
                spans.forEach { span ->
                    if (remove || span is MarkerSpan || span is BackgroundSpan
                        || span is ItalicSpan || span is BoldSpan || span is UnderlineStyleSpan
                    )
                    {
                        if (spannable.getSpanStart(span) == spannable.getSpanEnd(span)) spannable.removeSpan(span)
                    }
                    else if (span is ForegroundColorSpan || span is BackgroundColorSpan
                        || span is StyleSpan || span is UnderlineSpan
                    )
                    {
                        spannable.removeSpan(span)
                    }
                }
            }

            preSortSpanFilter(spannable.getSpans(0, spannable.length, Any::class.java), false)
            return spannable
        }

        /**
         * Create a spannable from HTML
         *
         * @param context  Context used get config values
         * @param textHtml Input HTML
         * @return         Styled text
         */
        @JvmStatic
        fun fromHtml(context: Context, textHtml: String): SpannableString
        {
            // Trimming runs first because it may return a new object, and the conversion must
            // apply to that object. With removeUnknown true, only SplittableSpans and converted
            // spans remain.
            val result: CharSequence = HtmlUtils.fromHtml(context, textHtml, 0)
            var spannable: SpannableString = SpannableString(result)

            // Trim trailing whitespace
            spannable = trimTrailingWhitespace(spannable)

            convertSpans(spannable, true)
            return spannable
        }

        /**
         * Background color of the last background span covering an offset.
         *
         * @param offset
         * @param spannable
         * @return The color, or null if no span covers the offset
         */
        fun backgroundColorAt(offset: Int, spannable: Spannable): Int?
        {
            var background: Int? = null
            for (span in spannable.getSpans(offset, offset, BackgroundSpan::class.java))
            {
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)
                // Because the range is (start, end], this reports the colour of the character
                // before offset. A span [3,6) counts at offset 6 but not at 3. When several spans
                // match, the last one returned wins.
                if (isOffsetInRange(offset, spanStart, spanEnd)) background = span.backgroundColor
            }

            return background
        }

        // The interval is (spanStart, spanEnd], so offset == spanStart is outside and offset ==
        // spanEnd is inside.
        fun isOffsetInRange(offset: Int, spanStart: Int, spanEnd: Int): Boolean
        {
            return (offset > spanStart) && (offset <= spanEnd)
        }

        /**
         * Compares two ranges.
         *
         * @param aStart  Start offset, inclusive
         * @param aEnd    End offset, inclusive
         * @param bStart  Start offset, inclusive
         * @param bEnd    End offset, inclusive
         * @return        Overlap type
         */
        fun classifyRange(aStart: Int, aEnd: Int, bStart: Int, bEnd: Int): OverlapType
        {
            var overlap: OverlapType = OverlapType.None
            // Bounds are compared inclusively, so ranges that only touch, such as [0,3] and [3,5],
            // count as Intersects rather than None. Equality is tested first because equal ranges
            // also pass both containment tests.
            if (aStart <= bEnd && bStart <= aEnd)
            {
                if (aStart == bStart && aEnd == bEnd)
                {
                    // Equal
                    overlap = OverlapType.Equals
                }
                else if (aStart <= bStart && aEnd >= bEnd)
                {
                    // A contains B
                    overlap = OverlapType.AContainsB
                }
                else if (bStart <= aStart && bEnd >= aEnd)
                {
                    // B contains A
                    overlap = OverlapType.BContainsA
                }
                else
                {
                    // Partially Overlap
                    overlap = OverlapType.Intersects
                }
            }

            return overlap
        }

        /**
         * Merges adjacent spans of the same kind.
         */
        fun <T> mergeAdjacentSpans(spannable: Spannable, spans: Array<T?>)
        {
            // Each span absorbs a neighbour that ends where it starts, or starts where it ends,
            // and keeps its own identity. For example, a [2,5) and b [5,9) leave a on [2,9). The
            // absorbed entry is set to null so it is neither merged again nor used as an outer
            // span.
            val len = spans.size
            var aStart = 0
            var aEnd = 0
            var bStart = 0
            var bEnd = 0

            for (i in 0 until len)
            {
                val a = spans[i]
                if (a != null)
                {
                    aStart = spannable.getSpanStart(a)
                    aEnd = spannable.getSpanEnd(a)
                    for (j in 0 until len)
                    {
                        val b = spans[j]
                        if (b != null)
                        {
                            // sameSpan casts b when a is a BackgroundSpan, so the array is
                            // expected to hold a single span class.
                            if (a !== b && sameSpan(a, b))
                            {
                                bStart = spannable.getSpanStart(b)
                                bEnd = spannable.getSpanEnd(b)

                                if (aEnd == bStart)
                                {
                                    spans[j] = null
                                    spannable.removeSpan(a)
                                    spannable.removeSpan(b)
                                    spannable.setSpan(a, aStart, bEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    aEnd = bEnd
                                } // Merge adjacent spans of the same type
                                else if (bEnd == aStart)
                                {
                                    spans[j] = null
                                    spannable.removeSpan(a)
                                    spannable.removeSpan(b)
                                    spannable.setSpan(a, bStart, aEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    aStart = bStart
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * In-place updates the background spans within a range.
         * Optionally assigns a new span instance that covers the entire range.
         *
         * @param spannable   Target spannable
         * @param updateSpan  Span to assign to persist within the range (nullable)
         * @param begin       Start offset
         * @param end         End offset
         */
        fun applyBackgroundSpan(spannable: Spannable, updateSpan: BackgroundSpan?, begin: Int, end: Int)
        {
            // The snapshot is taken before updateSpan is set, so the loop below never trims or
            // removes the new span itself. With a null updateSpan the range is only cleared of
            // background spans.
            val spans = spannable.getSpans(begin, end, BackgroundSpan::class.java)

            when
            {
                updateSpan != null -> spannable.setSpan(updateSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            for (span in spans)
            {
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)

                val rangeOverlap: OverlapType = classifyRange(begin, end, spanStart, spanEnd)

                when (rangeOverlap)
                {
                    // Remove old span when the new one covers the whole range
                    OverlapType.Equals, OverlapType.AContainsB ->
                    {
                        spannable.removeSpan(span)
                    }

                    // Shrink the old span out of the new range
                    OverlapType.BContainsA ->
                    {
                        // The old instance keeps the left part and a split() copy takes the right
                        // part. For example, old [0,10) and range [3,6) give [0,3) and [6,10). If
                        // one edge coincides, a zero-length piece can remain, and
                        // filterOutputSpans drops such pieces on output.
                        val updatedSplitSpan: BackgroundSpan = span
                        spannable.removeSpan(span)
                        spannable.setSpan(updatedSplitSpan, spanStart, begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(span.split(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    // Shrink span to one of the edges of the new range
                    OverlapType.Intersects ->
                    {
                        var intactStart: Int
                        var intactEnd: Int
                        spannable.removeSpan(span)

                        // If the old span starts before the range, its left part is kept, so [0,5)
                        // with range [3,8) becomes [0,3). Otherwise its right part is kept, so
                        // [5,10) becomes [8,10).
                        if (begin > spanStart)
                        {
                            intactStart = spanStart
                            intactEnd = begin
                        }
                        else
                        {
                            intactStart = end
                            intactEnd = spanEnd
                        }

                        spannable.setSpan(span, intactStart, intactEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    else -> Unit
                }
            }

            // Merge adjacent
            val mergeStart = maxOf(0, begin - 1)
            // The range is widened by one character on each side, clamped to the text, so spans
            // that only touch begin or end are found and merged.
            val mergeEnd = minOf(end + 1, spannable.length)
            val mergeSpans = spannable.getSpans(mergeStart, mergeEnd, BackgroundSpan::class.java)
            mergeAdjacentSpans(spannable, mergeSpans)
        }

        /**
         * In-place updates the spans of a given type within a range.
         * Optionally assigns a new span instance that covers the entire range.
         *
         * @param spannable   Target spannable
         * @param updateSpan  Span to assign to persist within the range (nullable)
         * @param begin       Start offset
         * @param end         End offset
         * @param spanType    Class of span to remove
         * @param <T>         Type of span to remove
         */
        fun <T : SplittableSpan> applySpan(spannable: Spannable, updateSpan: T?, begin: Int, end: Int, spanType: Class<T>)
        {
            // The snapshot is taken before updateSpan is set, so the loop below never trims or
            // removes the new span. With a null updateSpan the range is only cleared of spans of
            // spanType.
            val spans = spannable.getSpans(begin, end, spanType)

            when
            {
                updateSpan != null -> spannable.setSpan(updateSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            for (span in spans)
            {
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)

                val rangeOverlap: OverlapType = classifyRange(begin, end, spanStart, spanEnd)

                when (rangeOverlap)
                {
                    // Remove old span when the new one covers the whole range
                    OverlapType.Equals, OverlapType.AContainsB ->
                    {
                        spannable.removeSpan(span)
                    }

                    // Shrink the old span out of the new range
                    OverlapType.BContainsA ->
                    {
                        // The old instance keeps the left part and a split() copy takes the right
                        // part. For example, old [0,10) and range [3,6) give [0,3) and [6,10). A
                        // coinciding edge can leave a zero-length piece.
                        val updatedSplitSpan: T = span
                        spannable.removeSpan(span)
                        spannable.setSpan(updatedSplitSpan, spanStart, begin, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable.setSpan(span.split(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    // Shrink span to one of the edges of the new range
                    OverlapType.Intersects ->
                    {
                        val intactStart: Int
                        val intactEnd: Int
                        spannable.removeSpan(span)

                        // If the old span starts before the range, its left part is kept, so [0,5)
                        // with range [3,8) becomes [0,3). Otherwise its right part is kept, so
                        // [5,10) becomes [8,10).
                        if (begin > spanStart)
                        {
                            intactStart = spanStart
                            intactEnd = begin
                        }
                        else
                        {
                            intactStart = end
                            intactEnd = spanEnd
                        }

                        spannable.setSpan(span, intactStart, intactEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    else -> Unit
                }
            }

            // Merge adjacent
            val mergeStart = maxOf(0, begin - 1)
            val mergeEnd = minOf(end + 1, spannable.length)
            val mergeSpans = spannable.getSpans(mergeStart, mergeEnd, spanType)
            mergeAdjacentSpans(spannable, mergeSpans)
        }

        /**
         * Create a HTML string from a spannable with styled text
         *
         * @param context   Context used get config values
         * @param spannable Input text spannable
         * @return Trimmed string with html markers
         */
        @JvmStatic
        fun toHtml2(context: Context, spannable: Spannable): String
        {
            // filterOutputSpans strips the caller's spannable in place, because no copy is made
            // here.
            return HtmlUtils.toHtml(context, filterOutputSpans(spannable), 0)
                .trim()
        }
    }

    // A is the first range passed to classifyRange and B the second.
    enum class OverlapType
    {
        None,
        Equals,          // Equal range
        AContainsB,      // A contains B
        BContainsA,      // B contains A
        Intersects       // Partial set intersection
    }

    /**
     * Tracks which offsets of a range are covered by a set of spans.
     *
     * @param spannable Target spannable
     * @param start     Beginning index
     * @param end       End index
     * @param spans     Spans to operate on
     */
    class SpanCoverage(private val spannable: Spannable, private val spans: Array<out Any>, private val start: Int, private val end: Int)
    {
        private val coverage = ByteArray(end - start + 1)

        // Bit 0 is set for an uncovered offset, bit 1 for a covered one
        private val coverageFlags: Int

        init
        {
            for (span in spans)
            {
                // Span bounds are clamped to [start, end). A span outside the range gives s >= e
                // and marks nothing.
                val s = maxOf(spannable.getSpanStart(span), start)
                val e = minOf(spannable.getSpanEnd(span), end)
                for (c in s until e)
                {
                    coverage[c - start] = 1
                }
            }

            var flags = 0
            for (c in start until end)
            {
                // Each offset sets bit 0 when uncovered and bit 1 when covered. For example, the
                // range [0,4) with one span [1,4) gives flags 3.
                flags = flags or (1 shl coverage[c - start].toInt())
            }

            coverageFlags = flags
        }

        fun isFullyCovered(): Boolean
        {
            // This is true only when some offset is covered and none is uncovered. An empty range
            // leaves flags at 0 and returns false.
            return coverageFlags == 2
        }

        fun containsOffset(offset: Int): Boolean
        {
            // This checks the unclamped spans with the same (start, end] rule as
            // backgroundColorAt, ignoring start and end.
            for (span in spans)
            {
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)
                if (helper.isOffsetInRange(offset, spanStart, spanEnd)) return true
            }

            return false
        }
    }
}
