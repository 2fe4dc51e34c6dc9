package app.highlight.input

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bitmapcache.VitalAdapter
import app.bitmapcache.VitalViewHolder
import app.documents.list.DocumentItem
import app.documents.list.DocumentList
import app.util.ViewUtils
import com.veldenex.activities.input.InputActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.Vital
import com.underline.booktracker.R

/**
 * Lists the user's books for the highlight being added. The picked book becomes the input's vital
 * and is cached for the next input; then the text, or without text the image, is returned with it.
 */
class InputSelectBookFragment : AnalyticsBaseScreen(), VitalViewHolder.OnVitalClickListener {
    private var text: String? = null
    private var textHtml: String? = null
    private var highlightPath: Analytics.HighlightPath = Analytics.HighlightPath.write

    override fun getScreenName(): String = "input/book/select"
    override fun getLayoutId() = R.layout.screen_input_select_book
    override fun getFragmentName() = "ScreenInputSelectBook"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (wasHidden())
            return

        arguments?.let {
            text = it.getString("text")
            textHtml = it.getString("text_html")
            highlightPath = Analytics.HighlightPath.values()[it.getInt("analytics_path", 0)]
        }

        val input = hostActivity as InputActivity? ?: return
        val items = DocumentList(input.mainApplication.sessionManager.vitals ?: return)
        // The book the input already has is shown checked.
        for (item in items) {
            item.isSelected = item.getDocument<Vital>().documentId == input.getVital()?.documentId
        }

        val adapter = VitalAdapter(instanceName, this)
        adapter.setVitals(items)
        val books = requireView().findViewById<RecyclerView>(R.id.books)
        books.layoutManager = LinearLayoutManager(input, RecyclerView.VERTICAL, false)
        books.adapter = adapter

        requireView().findViewById<View>(R.id.dismiss).setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                hostActivity?.popFragments()
            }
        })
    }

    override fun onVitalClick(item: DocumentItem, position: Int) {
        val input = hostActivity as InputActivity? ?: return
        val vital = item.getDocument<Vital>()
        input.cacheVital(vital)
        text?.let {
            input.finishWithText(vital, it, textHtml!!, highlightPath)
        } ?: input.finishWithVital(vital)
    }

    companion object {
        fun newInstance(
            text: String?,
            textHtml: String?,
            analyticsContent: String,
            analyticsVitalId: String?,
            analyticsHighlightPath: Analytics.HighlightPath
        ): InputSelectBookFragment {
            val f = InputSelectBookFragment()

            val args = Bundle()
            args.putString("text", text)
            args.putString("text_html", textHtml)
            args.putString("analytics_content", analyticsContent)
            args.putString("analytics_vitalId", analyticsVitalId)
            args.putInt("analytics_path", analyticsHighlightPath.ordinal)
            f.arguments = args
            return f
        }
    }
}
