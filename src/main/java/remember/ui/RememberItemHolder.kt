/*
 * Shared holder for document rows. After the click wiring, it takes the remember state from the
 * DocumentItem's highlight or idea, shows its message text and passes it to the ViewRemember
 * status view. The text, image and idea holders extend it and add their content.
 */
package remember.ui

import android.view.View
import android.widget.TextView
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.views.remember.ViewRemember
import com.underline.booktracker.R

open class RememberItemHolder(owner: String, itemView: View) : BaseItemHolder(owner, itemView) {
	private val statusView: TextView = itemView.findViewById(R.id.status)
	private val rememberView: ViewRemember = itemView.findViewById(R.id.remember_status)

	override fun bind(item: RememberItem, listener: ItemClickListener) {
		super.bind(item, listener)
		val work = (item as DocumentItem).document
		val remember = if (work is Highlight) work.remember else (work as Idea).remember
		statusView.text = remember.getMessage(itemView.context)
		rememberView.remember = remember
	}
}
