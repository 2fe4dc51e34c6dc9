package spans

import android.text.style.UnderlineSpan
import richtext.SplittableSpan

/**
 * Underlined text in the rich text editor; written to HTML as the platform underline.
 */
class UnderlineStyleSpan : UnderlineSpan(), SplittableSpan
{
    override fun split(): UnderlineStyleSpan = UnderlineStyleSpan()

    override fun equals(other: Any?): Boolean = other is UnderlineStyleSpan

    override fun hashCode(): Int = javaClass.hashCode()
}
