/*
 * Binds one Book into a row: a thumbnail with a placeholder, the title, an authors line and a
 * checkbox showing whether the current user follows the book. Taps on the row and on the checkbox
 * go through debounced listeners to BookItemListener, which receives positions rather than the
 * Book itself.
 */
package app.lists

import android.view.View
import app.binding.AuthorItemBinding
import app.ui2.ListViewHolder
import app.util.ImageUtils
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.MainApplication
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.User
import com.underline.booktracker.R

class BookViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

    private var binding: AuthorItemBinding? = null

    fun bind(book: Book, listener: BookItemListener) {
        val app = itemView.context.applicationContext as MainApplication
        // With no user in the session manager, the method returns before any view is touched, so
        // the row keeps what it showed from an earlier bind.
        val user: User = app.sessionManager.user ?: return
        val followed = user.isFollowingBook(book.documentId)

        binding = AuthorItemBinding.bind(itemView)
        ImageUtils.loadImageWithPlaceholder(
            tagName,
            book.thumbnailUrl,
            false,
            R.drawable.placeholder_book,
            binding!!.thumbnail
        )
        binding!!.title.text = book.title
        binding!!.authors.text = app.getString(R.string.by_authors, book.getAuthorsCSV())
        binding!!.followingCheck.isChecked = followed
        itemView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // adapterPosition is read at tap time, not captured at bind, so the reported index
                // follows any later move of the row.
                listener.onItemClick(adapterPosition)
            }
        })
        binding!!.followingCheck.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                binding!!.followingCheck.isChecked = !binding!!.followingCheck.isChecked
                // The listener receives the checkbox state as it stands after the toggle above.
                listener.onFollowChanged(adapterPosition, binding!!.followingCheck.isChecked)
            }
        })
    }

    interface BookItemListener {
        fun onItemClick(position: Int)
        fun onFollowChanged(position: Int, following: Boolean)
    }
}
