package html

import android.content.Context
import android.text.Html
import android.text.Spanned

/**
 * HTML form of the rich text. The editor's spans extend the platform style spans, so the platform
 * converter writes them (bold, italic, underline, text and background colours) and reads them
 * back as platform spans, which SpanUtils then turns into the editor's spans. The context is the
 * caller's; the platform converter needs none.
 */
object HtmlUtils
{
    fun fromHtml(context: Context, html: String, flags: Int): Spanned = Html.fromHtml(html, flags)

    fun toHtml(context: Context, text: Spanned, flags: Int): String = Html.toHtml(text, flags)
}
