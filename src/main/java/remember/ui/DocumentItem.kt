/*
 * Wraps a document as a list item and picks its row type: text or image highlight, or Idea for any
 * non-highlight.
 */
package remember.ui

import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Highlight
import remember.ui.RememberItem.ItemType

class DocumentItem(val document: BVDocument) : RememberItem(if (document is Highlight) (if (document.isText()) ItemType.HighlightText else ItemType.HighlightImage) else ItemType.Idea) {
}
