/*
 * Row holder for image highlights. After the status is bound in RememberItemHolder, it loads the
 * highlight's thumbnailUrl into the image view, showing placeholder_highlight until then and
 * tagging the request with the holder's tagName.
 */
package remember.ui

import android.view.View
import android.widget.ImageView
import app.util.ImageUtils
import com.veldenex.core.db.documents.Highlight
import com.underline.booktracker.R

class ImageHighlightHolder(owner: String, itemView: View) : RememberItemHolder(owner, itemView) {
	private val imageView: ImageView = itemView.findViewById(R.id.image)

	override fun bind(item: RememberItem, listener: ItemClickListener) {
		super.bind(item, listener)
		val highlight = (item as DocumentItem).document as Highlight
		ImageUtils.loadImageWithPlaceholder(tagName, highlight.thumbnailUrl, false, R.drawable.placeholder_highlight, imageView)
	}
}
