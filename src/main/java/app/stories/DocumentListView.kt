/*
 * Base vertical LinearLayout that shows a DocumentList as one child view per document. Assigning
 * documents either rebinds the existing children or asks the subclass to rebuild them, and
 * subclasses report clicks by position through Listener.
 */
package app.stories

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.documents.list.DocumentList

abstract class DocumentListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        orientation = VERTICAL
    }

    var documents: DocumentList = DocumentList()
        set(value) {
            field = value

            // Reuse the existing child views when their count matches, otherwise rebuild them
            if (childCount == field.size) {
                bindViews()
            } else {
                rebuildViews()
            }
        }

    var listener: Listener? = null

    interface Listener {
        fun onThumbnailClicked(position: Int)
        fun onReadClicked(position: Int)
        fun onListenClicked(position: Int)
        fun onUserClicked(position: Int)
    }

    /**
     * Must leave exactly one child per document, because bindViews pairs child i with document i.
     */
    protected abstract fun rebuildViews()
    protected abstract fun bindViews()
}
