/*
 * Binds one ReadingSession into a session info row: an optional feeling icon, an optional like
 * message, reading time, pages read and start time. Taps on the row and on the options button go
 * through debounced listeners to SessionListener, carrying the bound session.
 */
package app.lists

import android.view.View
import app.binding.SessionInfoBinding
import app.ui2.ListViewHolder
import app.util.ReadingStats
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.views.ViewFeelings

class SessionViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
    private var binding: SessionInfoBinding? = null


    fun bind(session: ReadingSession, listener: SessionListener) {
        // Each bind re-creates the binding and replaces both click listeners, so a recycled row
        // never reports an older session.
        binding = SessionInfoBinding.bind(itemView)
        itemView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onSessionClick(session)
            }
        })
        // A missing feeling or an unknown name hides the icon. A known one sets the image and shows
        // the icon.
        if (session.feeling != null) {
            val feeling: ViewFeelings.Feeling? = ViewFeelings.fromName(itemView.context, session.feeling)
            if (feeling != null) {
                binding!!.feeling.setImageResource(feeling.iconRes)
                binding!!.feeling.visibility = View.VISIBLE
            } else {
                binding!!.feeling.visibility = View.GONE
            }
        } else {
            binding!!.feeling.visibility = View.GONE
        }
        // A null likeMessage hides the text view rather than leaving the previous row's text
        // visible.
        if (session.likeMessage != null) {
            binding!!.sessionMessage.text = session.likeMessage
            binding!!.sessionMessage.visibility = View.VISIBLE
        } else {
            binding!!.sessionMessage.visibility = View.GONE
        }
        binding!!.sessionOptions.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onSessionOptionsClick(session)
            }
        })
        binding!!.readingTime.text =
            ReadingStats.formatReadingTime(itemView.context, session.readingSeconds.toLong())
        // Pages read is the difference of the two page numbers; for example, start 10 and end 42
        // show 32.
        binding!!.readingPages.text = Integer.toString(session.endPage - session.startPage)
        // started is shown as stored, with no formatting here.
        binding!!.sessionTime.text = session.started
    }

    interface SessionListener {
        fun onSessionClick(session: ReadingSession)
        fun onSessionOptionsClick(session: ReadingSession)
    }
}
