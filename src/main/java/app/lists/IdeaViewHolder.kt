/*
 * Shows an idea's text in an editable list row and saves the user's edits back to it through a
 * listener after typing pauses. bindIdea stores the idea and listener, fills the field and shows
 * the options menu only for ideas already in the database. The watcher cancels and reschedules a
 * save on one handler for every edit, so a burst of typing ends in a single save a second after
 * the last key. A save of non-empty text also reveals the options menu, so a new idea becomes
 * clickable once it has content.
 */
package app.lists

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.binding.SaveActionsBinding
import app.ui2.ListViewHolder
import app.util.ViewUtils
import com.veldenex.core.db.documents.Idea

class IdeaViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

    private val handler: Handler
    private var idea: Idea? = null
    private var listener: IdeaListener? = null
    private lateinit var notesBinding: SaveActionsBinding
    private val textWatcher: IdeaTextWatcher = IdeaTextWatcher()

    init {
        handler = Handler()
    }

    /**
     * Requires bindIdea to have run, since notesBinding is lateinit.
     */
    fun attachTextWatcher() {
        notesBinding.content.addTextChangedListener(textWatcher)
    }

    fun bindIdea(idea: Idea, listener: IdeaListener) {
        this.listener = listener
        this.idea = idea
        this.notesBinding = SaveActionsBinding.bind(itemView)

        notesBinding.content.setText(idea.content)
        // An idea not yet stored has nothing to act on, so its menu stays hidden until a save
        // reveals it.
        if (!idea.isDocumentInDatabase()) {
            notesBinding.optionsMenu.visibility = View.GONE
        } else {
            notesBinding.optionsMenu.visibility = View.VISIBLE
        }
        notesBinding.optionsMenu.setOnClickListener(IdeaClickHandler(listener, idea))
    }

    fun detachTextWatcher() {
        notesBinding.content.removeTextChangedListener(textWatcher)
    }


    /**
     * An inner class, so it can read the holder's idea, listener, handler and binding.
     */
    inner class IdeaTextWatcher: TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            val theListener = listener ?: return
            val theIdea = idea ?: return
            // Save only once typing has paused for a second
            handler.removeCallbacksAndMessages(null)
            // Typing at 0 ms and again at 300 ms runs only one save, at 1300 ms, with the idea
            // captured at the last edit.
            handler.postDelayed( { saveIdeaContent(theIdea, editable, theListener) }, 1000)
        }

        private fun saveIdeaContent(idea: Idea, editable: Editable?, listener: IdeaListener) {
            if (idea.content != editable.toString()) {
                idea.content = editable.toString()
                // The menu is only ever shown here, never hidden, so clearing the text leaves a
                // visible menu in place.
                if (notesBinding.content.length() > 0) {
                    notesBinding.optionsMenu.visibility = View.VISIBLE
                }
                listener.onIdeaContentChanged(idea)
            }
        }
    }

    interface IdeaListener {
        fun onIdeaContentChanged(idea: Idea)
        fun onIdeaClick(idea: Idea)
    }

    class IdeaClickHandler constructor(private val listener: IdeaListener, private val idea: Idea) : ViewUtils.DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            listener.onIdeaClick(idea)
        }
    }
}
