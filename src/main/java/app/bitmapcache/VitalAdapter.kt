package app.bitmapcache

import android.view.LayoutInflater
import android.view.ViewGroup
import app.documents.list.DocumentList
import app.ui2.ListViewHolder
import app.ui2.NamedItem
import com.underline.booktracker.R

/** Adapter for populating vital/book items. */
class VitalAdapter(
  owner: String,
  private val listener: VitalViewHolder.OnVitalClickListener
) : NamedItem<ListViewHolder>(owner) {
  private var vitals: DocumentList? = null

  override fun onCreateViewHolder(parent: ViewGroup, i: Int) =
      VitalViewHolder(name, LayoutInflater.from(parent.context).inflate(R.layout.item_input_vital, parent, false))

  /**
   * Not called while vitals is null, because the item count is then zero.
   */
  override fun onBindViewHolder(holder: ListViewHolder, i: Int) =
      (holder as VitalViewHolder).bind(vitals!![i], listener)

  override fun getItemCount() = vitals?.size ?: 0

  /**
   * Sets [vitals] to draw given an initial set of [vitals]
   *
   * @param vitals The vitals to draw
   */
  fun setVitals(vitals: DocumentList?) {
    // A null argument clears the list, leaving zero rows.
    this.vitals = null
    vitals?.let { this.vitals = DocumentList(it) }
    notifyDataSetChanged();
  }

}
