package spans

import android.text.style.ForegroundColorSpan
import richtext.SplittableSpan

/**
 * Colours the text it covers, like a marker pen (a quote's coloured words, the blue "log in").
 */
class MarkerSpan(color: Int) : ForegroundColorSpan(color), SplittableSpan
{
    override fun split(): MarkerSpan = MarkerSpan(foregroundColor)

    override fun equals(other: Any?): Boolean = other is MarkerSpan && other.foregroundColor == foregroundColor

    override fun hashCode(): Int = foregroundColor
}
