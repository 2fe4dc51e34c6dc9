/*
 * Loads a quote's image into a list row, using a quote placeholder, and sends taps on its options
 * menu to a listener. Each bindQuote creates the binding again and installs a new click handler
 * for that quote.
 */
package app.lists

import android.view.View
import app.binding.BookActionsBinding
import app.ui2.ListViewHolder
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.core.db.documents.Quote
import com.underline.booktracker.R

class QuoteViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

    private lateinit var notesBinding: BookActionsBinding

    fun bindQuote(quote: Quote, listener: QuoteListener) {
        this.notesBinding = BookActionsBinding.bind(itemView)
        ImageUtils.loadImageWithPlaceholder(tagName, quote.imageUrl, false, R.drawable.placeholder_quote, notesBinding.content)
        // Replaces the previous click handler, so only the quote from the latest bind is reported.
        notesBinding.optionsMenu.setOnClickListener(QuoteClickHandler(listener, quote));
    }

    interface QuoteListener {
        fun onQuoteClick(quote: Quote)
    }

    class QuoteClickHandler constructor(private val listener: QuoteListener, private val quote: Quote) : ViewUtils.DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            listener.onQuoteClick(quote)
        }
    }
}
