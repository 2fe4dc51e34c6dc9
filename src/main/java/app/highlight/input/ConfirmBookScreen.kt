/*
 * Shows the book held by the host InputActivity and lets the user save, pick a different book, or
 * close the screen. newInstance packs text, HTML text, the analytics strings and the highlight
 * path ordinal into the arguments. onActivityCreated unpacks them, fills the title, authors and
 * thumbnail, and wires the three buttons. Save hands either the text or just the book back to the
 * activity. Change book forwards the same values to InputSelectBookFragment.
 */
package app.highlight.input

import android.os.Bundle
import android.view.View
import app.binding.BookSummaryBinding2
import app.util.ImageUrlCache
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.activities.input.InputActivity
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R

class ConfirmBookScreen : AnalyticsBaseScreen() {
    private lateinit var binding: BookSummaryBinding2
    private var text: String? = null
    private var textHtml: String? = null
    /**
     * Replaced in onActivityCreated whenever arguments exist, by the enum entry at the stored
     * ordinal.
     */
    private var highlightPath: Analytics.HighlightPath =
        Analytics.HighlightPath.write

    override fun getScreenName(): String = "input/book/current"
    override fun getLayoutId() = R.layout.screen_input_confirm_save
    override fun getFragmentName() = "ScreenInputConfirmBook"

    /**
     * Forwards everything this screen was given, so the picker can carry the text and analytics
     * values onward.
     */
    private fun openHighlightsScreen() {
        hostActivity?.showScreen(
            InputSelectBookFragment.newInstance(
                text, textHtml, analyticsContent!!, analyticsVitalId,
                highlightPath
            ), false
        )
    }

    /**
     * With text, finishes the activity with the vital, both text forms and the path, so textHtml
     * must be non-null whenever text is. Without text, it finishes with the vital alone. Nothing
     * happens when no host is attached.
     */
    private fun saveVital() {
        (hostActivity as InputActivity?)?.let { input ->
            text?.let {
                input.finishWithText(input.getVital()!!, it, textHtml!!, highlightPath)
            } ?: input.finishWithVital(input.getVital()!!)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Returning here leaves binding uninitialised and attaches no listeners.
        if (wasHidden())
            return

        binding = BookSummaryBinding2.bind(requireView())

        arguments?.let {
            text = it.getString("text")
            textHtml = it.getString("text_html")
            // Maps the ordinal written by newInstance back to an entry; a missing key reads as 0,
            // giving the first declared entry.
            highlightPath =
                Analytics.HighlightPath.values()[it.getInt("analytics_path", 0)]
        }

        (hostActivity as InputActivity?)?.let { input ->
            ImageUtils.loadImageWithPlaceholder(
                instanceName,
                ImageUrlCache.cachedThumbnailUrl(input.getVital()),
                false,
                R.drawable.placeholder_book,
                binding.thumbnail
            )
            binding.title.text = input.getVital()!!.bookTitle
            binding.authors.text = input.getVital()!!.bookAuthorsCSV
        }

        binding.save.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                saveVital()
            }
        })

        binding.changeBook.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                openHighlightsScreen()
            }
        })

        binding.dismiss.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                hostActivity?.popFragments()
            }
        })
    }

    companion object {
        fun newInstance(
            text: String?,
            textHtml: String?,
            analyticsContent: String,
            analyticsVitalId: String?,
            analyticsHighlightPath: Analytics.HighlightPath
        ): ConfirmBookScreen {
            val f = ConfirmBookScreen()

            val args = Bundle()
            args.putString("text", text)
            args.putString("text_html", textHtml)
            args.putString("analytics_content", analyticsContent)
            args.putString("analytics_vitalId", analyticsVitalId)
            // Only the ordinal is stored, so reordering the HighlightPath entries changes which
            // path an existing bundle restores.
            args.putInt("analytics_path", analyticsHighlightPath.ordinal)
            f.arguments = args
            return f
        }
    }
}
