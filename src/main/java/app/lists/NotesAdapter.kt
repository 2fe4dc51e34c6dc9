/*
 * Shows a mixed list of notes (ideas, quotes, text highlights and image-only highlights), with one
 * view type and one holder class per kind. getItemViewType picks a number from the document's
 * class, onCreateViewHolder turns that number into a layout and holder, and onBindViewHolder casts
 * the document to match the holder. The adapter itself is the listener handed to every holder, and
 * it relays their callbacks to the NoteListener given at construction. Text watchers on idea and
 * highlight rows follow window attachment.
 */
package app.lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.ListViewHolder
import app.ui2.NamedItem
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.underline.booktracker.R

class NotesAdapter(owner: String, listener: NoteListener) :
    NamedItem<ListViewHolder>(owner), IdeaViewHolder.IdeaListener, QuoteViewHolder.QuoteListener,
    HighlightViewHolder.HighlightListener,
    ImageHighlightViewHolder.ImageHighlightListener {
    private val listener: NoteListener
    private var notes: BVDocuments? = null

    companion object {}

    /**
     * The numbers here must match those returned by getItemViewType; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        return when (viewType) {
            0 -> {
                val ideaItem: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notes_idea, parent, false)
                IdeaViewHolder(name, ideaItem)
            }
            1 -> {
                val highlightItem: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notes_highlight, parent, false)
                HighlightViewHolder(name, highlightItem)
            }
            // Display images highlights directly
            2 -> {
                val highlightItem: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notes_highlight_image, parent, false)
                ImageHighlightViewHolder(name, highlightItem)
            }
            3 -> {
                val highlightItem: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_notes_quote, parent, false)
                QuoteViewHolder(name, highlightItem)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        // The holder was created for this position's view type, so each cast below matches the
        // document's class. For example, a Highlight with an image URL and no content got type 2,
        // so it has an ImageHighlightViewHolder and is bound as a Highlight.
        val note = notes!![position] as BVDocument?
        when (holder) {
            is IdeaViewHolder -> {
                holder.bindIdea(note as Idea, this)
            }
            is HighlightViewHolder -> {
                holder.bindHighlight(note as Highlight, this)
            }
            is ImageHighlightViewHolder -> {
                holder.bindHighlight(note as Highlight, this)
            }
            is QuoteViewHolder -> {
                holder.bindQuote(note as Quote, this)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Idea and highlight rows get attachTextWatcher when they enter the window and
     * detachTextWatcher when they leave it. Other rows are untouched.
     */
    override fun onViewDetachedFromWindow(holder: ListViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is IdeaViewHolder -> {
                holder.detachTextWatcher()
            }
            is HighlightViewHolder -> {
                holder.detachTextWatcher()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ListViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is IdeaViewHolder -> {
                holder.attachTextWatcher()
            }
            is HighlightViewHolder -> {
                holder.attachTextWatcher()
            }
        }
    }

    override fun getItemCount(): Int {
        return if (notes == null)
            0
        else notes!!.size
    }

    init {
        this.listener = listener
    }

    /**
     * Quote is tested before Highlight, so a document that is an instance of both shows as a
     * quote. A note of any other class throws, with its position in the message.
     */
    override fun getItemViewType(position: Int): Int {
        val note = notes!![position] as BVDocument?
        return when (note) {
            is Idea -> {
                0
            }
            is Quote -> {
                3
            }
            is Highlight -> {
                // Highlights that only carry an image get their own view type
                if (note.hasImageUrl() && !note.hasContent())
                    2 else 1
            }
            else -> {
                throw IllegalArgumentException("Invalid type of data $position")
            }
        }
    }

    /**
     * Only replaces the reference; redrawing the list is left to the caller.
     */
    fun setNotes(notes: BVDocuments?) {
        this.notes = notes
    }

    /**
     * Each of these overrides receives a holder callback and passes it on to listener.
     */
    override fun onIdeaClick(idea: Idea) {
        listener.onIdeaClick(idea)
    }

    override fun onQuoteClick(quote: Quote) {
        listener.onQuoteClick(quote)
    }

    override fun onHighlightClick(highlight: Highlight) {
        listener.onHighlightClick(highlight)
    }

    /**
     * A changed idea is reported through onIdeaLongClick, since NoteListener has no
     * content-changed method.
     */
    override fun onIdeaContentChanged(idea: Idea) {
        listener.onIdeaLongClick(idea)
    }

    /**
     * Likewise, a changed highlight goes to onHighlightLongClick.
     */
    override fun onHighlightContentChanged(highlight: Highlight) {
        listener.onHighlightLongClick(highlight)
    }

    /**
     * Receives the relayed note events. The parameters are nullable here, though the adapter
     * always passes non-null notes.
     */
    interface NoteListener {
        fun onIdeaClick(idea: Idea?)
        fun onIdeaLongClick(idea: Idea?)
        fun onHighlightClick(highlight: Highlight?)
        fun onHighlightLongClick(highlight: Highlight?)
        fun onQuoteClick(quote: Quote?)
    }
}
