package spans

import android.graphics.Typeface
import android.text.style.StyleSpan
import richtext.SplittableSpan

/**
 * Italic text in the rich text editor; written to HTML as the platform italic style.
 */
class ItalicSpan : StyleSpan(Typeface.ITALIC), SplittableSpan
{
    override fun split(): ItalicSpan = ItalicSpan()

    override fun equals(other: Any?): Boolean = other is ItalicSpan

    override fun hashCode(): Int = javaClass.hashCode()
}
