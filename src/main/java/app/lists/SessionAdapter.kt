/*
 * Lists ReadingSession documents as item_book_profile_session rows, each bound by a
 * SessionViewHolder with the listener kept from construction. Sessions arrive through setSessions,
 * and a null value counts as an empty list.
 */
package app.lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.NamedItem
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.ReadingSession
import com.underline.booktracker.R

class SessionAdapter(owner: String, listener: SessionViewHolder.SessionListener) : NamedItem<SessionViewHolder>(owner) {

    private val listener: SessionViewHolder.SessionListener
    private var sessions: BVDocuments? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_book_profile_session, parent, false)
        return SessionViewHolder(name, itemView)
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        // Every entry must be a ReadingSession, or the cast throws. The unwrap is reached only
        // when getItemCount found a list.
        val session: ReadingSession = sessions!![position] as ReadingSession
        holder.bind(session, listener)
    }

    override fun getItemCount(): Int {
        return if (sessions == null) 0 else sessions!!.size
    }

    /**
     * Only swaps the reference; nothing here tells the list to redraw.
     */
    fun setSessions(sessions: BVDocuments?) {
        this.sessions = sessions
    }

    init {
        this.listener = listener
    }
}
