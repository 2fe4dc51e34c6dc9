/*
 * Base holder for remember list rows. Binding installs a debounced click handler that passes the
 * bound item to the listener. Subclasses call super.bind before filling in their own views.
 */
package remember.ui

import android.view.View
import app.ui2.ListViewHolder
import app.util.ViewUtils

abstract class BaseItemHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
	open fun bind(item: RememberItem, listener: ItemClickListener) {
		itemView.setOnClickListener(ItemClickAdapterListener(listener, item))
	}

	interface ItemClickListener {
		fun onItemClick(item: RememberItem)
	}

	private class ItemClickAdapterListener(private val listener: ItemClickListener, private val item: RememberItem) : ViewUtils.DebouncedClickListener() {
		override fun onDebouncedClick(view: View?) {
			listener.onItemClick(item)
		}
	}
}
