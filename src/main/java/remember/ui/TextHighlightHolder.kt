/*
 * Row holder for text highlights. The base class binds the click and the remember status, then the
 * highlight's display content is set as spannable text. Other item types fail the casts.
 */
package remember.ui

import android.view.View
import android.widget.TextView
import com.veldenex.core.db.documents.Highlight
import com.underline.booktracker.R

class TextHighlightHolder(owner: String, itemView: View) : RememberItemHolder(owner, itemView) {
	private val contentView: TextView = itemView.findViewById(R.id.content)

	override fun bind(item: RememberItem, listener: ItemClickListener) {
		super.bind(item, listener)
		val highlight = (item as DocumentItem).document as Highlight
		contentView.setText(highlight.getContentDisplay(itemView.context), TextView.BufferType.SPANNABLE)
	}
}
