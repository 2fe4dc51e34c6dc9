package spans

import android.text.style.BackgroundColorSpan
import richtext.SplittableSpan

/**
 * Highlight colour behind the text it covers. Being a [BackgroundColorSpan], it is written to HTML
 * and read back like the platform span. Spans of the same colour are equal, so texts compare by
 * their styling.
 */
class BackgroundSpan(color: Int) : BackgroundColorSpan(color), SplittableSpan
{
    override fun split(): BackgroundSpan = BackgroundSpan(backgroundColor)

    override fun equals(other: Any?): Boolean = other is BackgroundSpan && other.backgroundColor == backgroundColor

    override fun hashCode(): Int = backgroundColor
}
