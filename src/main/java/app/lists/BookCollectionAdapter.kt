/*
 * Shows BookCollection entries as item_book_collection rows. Each row is bound by a
 * BookCollectionViewHolder that reports taps to the listener given at construction. The list is
 * swapped through setCollections, and a null list counts as empty.
 */
package app.lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.NamedItem
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection
import com.underline.booktracker.R

class BookCollectionAdapter(owner: String, private val listener: BookCollectionViewHolder.CollectionClickListener) : NamedItem<BookCollectionViewHolder>(owner) {
    private var collections: List<BookCollection>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookCollectionViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_book_collection, parent, false)
        return BookCollectionViewHolder(getName(), itemView)
    }

    override fun onBindViewHolder(holder: BookCollectionViewHolder, position: Int) {
        // Rows exist only for indexes below getItemCount, which is 0 while collections is null, so
        // this unwrap is reached only once a list is set.
        val collection = collections!![position]
        holder.bind(collection, listener)
    }

    override fun getItemCount(): Int {
        return if (collections == null) 0 else collections!!.size
    }

    /**
     * Only replaces the reference; nothing here asks the list to redraw.
     */
    fun setCollections(collections: List<BookCollection>?) {
        this.collections = collections
    }
}
