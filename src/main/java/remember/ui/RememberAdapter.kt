/*
 * List adapter for the remember screen. It keeps its own copy of the RememberItems and reports
 * each item's ItemType ordinal as its view type. onCreateViewHolder maps that ordinal back to a
 * layout and a holder, and binding passes the item and the shared click listener to that holder.
 */
package remember.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.NamedItem
import com.underline.booktracker.R
import remember.ui.BaseItemHolder.ItemClickListener
import remember.ui.RememberItem.ItemType

class RememberAdapter(owner: String, private val listener: ItemClickListener) : NamedItem<BaseItemHolder>(owner) {
	private var itemList = ArrayList<RememberItem>()

	val items get() = itemList

	override fun onBindViewHolder(holder: BaseItemHolder, position: Int) {
		holder.bind(items.get(position), listener)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemHolder {
		// This reverses getItemViewType: the ordinal indexes ItemType.values(), so both sides stay
		// in step whatever the enum order.
		val type = ItemType.values().get(viewType)
		val view: View
		return when (type) {
			ItemType.Cosmetic -> {
				view = LayoutInflater.from(parent.context).inflate(R.layout.item_remember_cosmetic, parent, false)
				CosmeticItemHolder(name, view)
			}
			ItemType.HighlightText -> {
				view = LayoutInflater.from(parent.context).inflate(R.layout.item_remember_highlight_text, parent, false)
				TextHighlightHolder(name, view)
			}
			ItemType.HighlightImage -> {
				view = LayoutInflater.from(parent.context).inflate(R.layout.item_remember_highlight_image, parent, false)
				ImageHighlightHolder(name, view)
			}
			else -> {
				view = LayoutInflater.from(parent.context).inflate(R.layout.item_remember_idea, parent, false)
				IdeaHolder(name, view)
			}
		}
	}

	override fun getItemCount(): Int {
		return items.size
	}

	override fun getItemViewType(position: Int): Int {
		return items.get(position).type.ordinal
	}

	/**
	 * The list is copied, so later changes to the caller's list don't reach the adapter;
	 * notifyDataSetChanged then redraws every row.
	 */
	fun setItems(value: ArrayList<RememberItem>) {
		itemList = ArrayList(value)
		notifyDataSetChanged()
	}
}
