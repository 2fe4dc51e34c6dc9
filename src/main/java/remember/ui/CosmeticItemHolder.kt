/*
 * Row holder for CosmeticItem entries: after the base click wiring it shows the item's text.
 * Binding any other item type throws a ClassCastException.
 */
package remember.ui

import android.view.View
import android.widget.TextView
import com.underline.booktracker.R

class CosmeticItemHolder(owner: String, itemView: View) : BaseItemHolder(owner, itemView) {
	private val titleView: TextView = itemView.findViewById(R.id.text)

	override fun bind(item: RememberItem, listener: ItemClickListener) {
		super.bind(item, listener)
		titleView.text = (item as CosmeticItem).text
	}
}
