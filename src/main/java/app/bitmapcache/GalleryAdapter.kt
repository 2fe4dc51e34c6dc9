/*
 * Feeds GalleryImage thumbnails to a list: setItems replaces the backing list and redraws
 * everything, and each bind passes one image plus the shared click listener to a
 * GalleryViewHolder.
 */
package app.bitmapcache

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.ListViewHolder
import app.ui2.NamedItem
import com.underline.booktracker.R

/** Adapter for populating gallery thumbnails. */
class GalleryAdapter(
  owner: String,
  private val listener: GalleryViewHolder.OnThumbnailClickListener
) : NamedItem<ListViewHolder>(owner) {
  private var items = mutableListOf<GalleryImage?>()

  override fun onCreateViewHolder(parent: ViewGroup, i: Int) =
      GalleryViewHolder(name, LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_thumbnail, parent, false))

  override fun onBindViewHolder(holder: ListViewHolder, i: Int) {
    (holder as GalleryViewHolder).bind(items[i]!!, listener)
  }

  override fun getItemCount() = items.size

  /**
   * Sets [items] to draw
   *
   * @param items The thumbnails to draw
   */
  fun setItems(items: ArrayList<GalleryImage?>?) {
    this.items = mutableListOf<GalleryImage?>()
    // Nulls are dropped here, which keeps the !! in onBindViewHolder from failing; a null argument
    // leaves an empty list.
    items?.filterNotNull()?.forEach {
      this.items.add(it)
    }
    notifyDataSetChanged()
  }

}
