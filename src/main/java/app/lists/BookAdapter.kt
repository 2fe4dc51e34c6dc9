/*
 * Feeds Book documents into item_book rows, each bound by a BookViewHolder with the listener given
 * at construction. The caller assigns books directly, and a null value shows as an empty list.
 */
package app.lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.NamedItem
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Book
import com.underline.booktracker.R

class BookAdapter(owner: String, private val listener: BookViewHolder.BookItemListener) : NamedItem<BookViewHolder>(owner) {

    var books: BVDocuments? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_book, parent, false)
        return BookViewHolder(name, itemView);
    }

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        // The force-unwrap holds because getItemCount reports 0 while books is null. Every entry
        // must be a Book, or the cast throws.
        val book: Book = books!![position] as Book
        holder.bind(book, listener)
    }

    override fun getItemCount(): Int {
        return if (books == null) 0 else books!!.size
    }
}
