/*
 * Row holder for Idea documents. The base class binds the click and the remember status, then this
 * holder fills the title and the spannable content text. Each view is hidden with GONE when the
 * idea lacks that part.
 */
package remember.ui

import android.view.View
import android.widget.TextView
import com.veldenex.core.db.documents.Idea
import com.underline.booktracker.R

class IdeaHolder(owner: String, itemView: View) : RememberItemHolder(owner, itemView) {
	private val contentView: TextView = itemView.findViewById(R.id.content)
	private val titleView: TextView = itemView.findViewById(R.id.title)

	override fun bind(item: RememberItem, listener: ItemClickListener) {
		super.bind(item, listener)
		val idea = (item as DocumentItem).document as Idea
		titleView.text = idea.title
		contentView.setText(idea.getContentDisplay(itemView.context), TextView.BufferType.SPANNABLE)
		// Visibility is set both ways on every bind, because recycled holders keep the previous
		// item's state.
		titleView.visibility = if (idea.hasTitle()) View.VISIBLE else View.GONE
		contentView.visibility = if (idea.hasContent()) View.VISIBLE else View.GONE
	}
}
