/*
 * Shows a highlight's text in an editable list row and writes the user's edits back to that
 * highlight, reporting each change to a listener. bindHighlight stores the highlight and listener
 * and fills the field, and the text watcher reads both of these later. Each edit cancels any
 * pending save on the shared handler and schedules a new one a second later, so only the last edit
 * in a burst is saved. Taps on the options menu go through a debounced click handler to the same
 * listener.
 */
package app.lists

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.binding.ItemEditorBinding
import app.ui2.ListViewHolder
import app.util.ViewUtils
import com.veldenex.core.db.documents.Highlight

class HighlightViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

    private val handler: Handler = Handler()
    private var highlight: Highlight? = null
    private var listener: HighlightListener? = null
    private lateinit var binding: ItemEditorBinding

    /**
     * Call only after bindHighlight, because binding is lateinit and touching it before the first
     * bind throws.
     */
    fun attachTextWatcher() {
        binding.content.addTextChangedListener(textWatcher)
    }

    fun detachTextWatcher() {
        binding.content.removeTextChangedListener(textWatcher)
    }

    fun bindHighlight(highlight: Highlight, listener: HighlightListener) {
        this.binding = ItemEditorBinding.bind(itemView)
        this.highlight = highlight
        this.listener = listener

        binding.content.setText(highlight.content)
        binding.optionsMenu.setOnClickListener(HighlightClickHandler(listener, highlight));
    }


    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            // Edits made before any bind are ignored.
            val theListener = listener ?: return
            val theHighlight = highlight ?: return
            // Save only once typing has paused for a second
            handler.removeCallbacksAndMessages(null)
            // For example, keystrokes at 0 ms and 400 ms leave only the second post, which saves
            // at 1400 ms. The lambda captures the highlight and listener current at this edit.
            handler.postDelayed( { saveHighlightContent(theHighlight, editable, theListener) }, 1000)
        }

        private fun saveHighlightContent(highlight: Highlight, editable: Editable?, listener: HighlightListener) {
            // A delayed save whose text already matches the stored content changes nothing and
            // sends no callback.
            if (highlight.content != editable.toString()) {
                highlight.content = editable.toString()
                listener.onHighlightContentChanged(highlight)
            }
        }
    }

    interface HighlightListener {
        fun onHighlightClick(highlight: Highlight)
        fun onHighlightContentChanged(highlight: Highlight)
    }

    /**
     * Keeps the listener and highlight given at bind time, so a click reports the highlight this
     * row showed then.
     */
    class HighlightClickHandler constructor(private val listener: HighlightListener, private val highlight: Highlight) : ViewUtils.DebouncedClickListener() {

        override fun onDebouncedClick(v: View) {
            listener.onHighlightClick(highlight)
        }
    }
}
