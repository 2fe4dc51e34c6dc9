/*
 * Fills a counter row with a BookCollection's count and title, and wires a debounced tap that
 * hands that same collection back through CollectionClickListener.
 */
package app.lists

import android.view.View
import app.binding.CounterItemBinding
import app.ui2.ListViewHolder
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection

class BookCollectionViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
    private var binding: CounterItemBinding? = null

    fun bind(collection: BookCollection, listener: CollectionClickListener) {
        binding = CounterItemBinding.bind(itemView)
        binding!!.counter.setText(collection.count.toString() + "")
        binding!!.name.text = collection.title
        // The listener captures the collection from this bind, so a recycled row reports whichever
        // collection it was last bound to.
        itemView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onCollectionClick(collection)
            }
        })
    }

    interface CollectionClickListener {
        fun onCollectionClick(collection: BookCollection)
    }
}
