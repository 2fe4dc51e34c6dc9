package app.bitmapcache

import android.view.View
import android.widget.ImageView
import app.ui2.ListViewHolder
import app.util.ImageUtils
import app.util.ViewUtils
import com.underline.booktracker.R

class GalleryViewHolder(
  owner: String,
  itemView: View
) : ListViewHolder(owner, itemView) {

  companion object

  /**
   * Attached once per holder. The click reads item and listener when it fires, so bind needs no
   * new listener.
   */
  private val thumbnail: ImageView = itemView.findViewById<ImageView>(R.id.thumbnail).also {
    it.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
      override fun onDebouncedClick(view: View?) {
        // If we have a thumbnail make the callback
        item?.let { item ->
          listener?.onThumbnailClick(item, this@GalleryViewHolder.adapterPosition)
        }
      }
    })
  }
  /** The cached thumbnail being drawn by this class. */
  private var item: GalleryImage? = null

  /** The listener for clicks on the thumbnail. */
  private var listener: OnThumbnailClickListener? = null

  /**
   * Interface definition for a callback to be invoked when a GalleryImage is clicked.
   */
  interface OnThumbnailClickListener {
    /**
     * A callback when the thumbnail photo is clicked.
     *
     * @param item The data associated with the clicked thumbnail
     * @param position Position in the adapter list where the item is found
     */
    fun onThumbnailClick(item: GalleryImage, position: Int)
  }

  /**
   * Attaches data from the [item] to the view
   *
   * @param item Gallery thumbnail to draw in the holder
   * @param listener Callback when the thumbnail is clicked
   */
  fun bind(item: GalleryImage, listener: OnThumbnailClickListener) {
    ImageUtils.loadImageWithPlaceholder(
        "GalleryHolder",
        item.thumbnailUri,
        false,
        R.drawable.placeholder_unsplash,
        thumbnail
    )
    // Before the first bind, item is null and clicks do nothing.
    this.item = item
    this.listener = listener
  }
}
