package spans

import android.graphics.Typeface
import android.text.style.StyleSpan
import richtext.SplittableSpan

/**
 * Bold text in the rich text editor; written to HTML as the platform bold style.
 */
class BoldSpan : StyleSpan(Typeface.BOLD), SplittableSpan
{
    override fun split(): BoldSpan = BoldSpan()

    override fun equals(other: Any?): Boolean = other is BoldSpan

    override fun hashCode(): Int = javaClass.hashCode()
}
