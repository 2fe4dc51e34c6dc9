/*
 * Loads a highlight's image into a card row, with a quote placeholder, and sends taps on its
 * options menu to a listener. Each bindHighlight creates the binding again and installs a new
 * click handler that holds that bind's highlight.
 */
package app.lists

import android.view.View
import app.binding.ItemCardActionsBinding
import app.ui2.ListViewHolder
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.core.db.documents.Highlight
import com.underline.booktracker.R

class ImageHighlightViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

    private lateinit var imageBinding: ItemCardActionsBinding

    fun bindHighlight(highlight: Highlight, listener: ImageHighlightListener) {
        this.imageBinding = ItemCardActionsBinding.bind(itemView)
        ImageUtils.loadImageWithPlaceholder(tagName, highlight.imageUrl, false, R.drawable.placeholder_quote, imageBinding.content)
        // The click handler is debounced and reports the highlight passed to this bind, not
        // whatever the row shows later.
        imageBinding.optionsMenu.setOnClickListener(ImageHighlightClickHandler(listener, highlight));
    }

    interface ImageHighlightListener {
        fun onHighlightClick(highlight: Highlight)
    }

    class ImageHighlightClickHandler constructor(private val listener: ImageHighlightListener, private val highlight: Highlight) : ViewUtils.DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            listener.onHighlightClick(highlight)
        }
    }
}
