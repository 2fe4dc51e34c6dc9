/*
 * Binds a book item to one list row: it reads the item's document as a Vital, loads its cached
 * thumbnail with a book placeholder, fills title and authors, mirrors the selection state in the
 * check control and forwards debounced clicks to an OnVitalClickListener.
 */
package app.bitmapcache

import android.view.View
import app.binding.BookItemBinding
import app.documents.list.DocumentItem
import com.veldenex.core.db.BVDocument
import app.ui2.ListViewHolder
import app.util.ImageUrlCache
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.core.db.documents.BVSharableDocument
import com.veldenex.core.db.documents.Vital
import com.underline.booktracker.R

class VitalViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

  companion object {
    private val TAG = "BookApiHolder"
  }

  interface OnVitalClickListener {
    fun onVitalClick(item: DocumentItem, position: Int)
  }

  fun bind(item: DocumentItem?, listener: OnVitalClickListener) {
    val binding = BookItemBinding.bind(itemView)
    val thumbnail = binding.thumbnail
    val check = binding.check
    val title = binding.title
    val authors = binding.authors
    val context = authors.context
    // A null item leaves every view as it was.
    if (item != null) {
      // Throws ClassCastException when the item's document is not a Vital.
      val document: BVSharableDocument = item.getDocument<BVDocument>() as Vital
      ImageUtils.loadImageWithPlaceholder(
          tagName,
          ImageUrlCache.cachedThumbnailUrl(document),
          false,
          R.drawable.placeholder_book,
          thumbnail
      )
      title.text = document.bookTitle
      authors.text = context.getString(R.string.by_authors, document.bookAuthorsCSV)

      // Set a listener on the item
      itemView.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
        // adapterPosition is read at click time, so the callback gets the row's current position
        // rather than the one at bind time.
        override fun onDebouncedClick(view: View) {
          listener.onVitalClick(item, this@VitalViewHolder.adapterPosition)
        }
      })

      check.isChecked = item.isSelected
    }
  }
}
