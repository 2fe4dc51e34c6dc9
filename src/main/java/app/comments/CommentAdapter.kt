/*
 * Shows a BVDocuments collection as comment rows, each bound with the shared
 * OnCommentClickListener.
 */
package app.comments

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.NamedItem
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Comment
import com.underline.booktracker.R

class CommentAdapter(owner: String, private val listener: CommentViewHolder.OnCommentClickListener) : NamedItem<CommentViewHolder>(owner) {
  /**
   * Callers assign this directly; nothing here notifies the list, so changes show only after a
   * separate refresh.
   */
  var documents: BVDocuments? = null

  override fun onCreateViewHolder(parent: ViewGroup, p: Int) =
      CommentViewHolder(name, LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

  override fun getItemCount() = documents?.size ?: 0

  override fun onBindViewHolder(holder: CommentViewHolder, p: Int) {
    // Each document must be a Comment, or the cast throws.
    holder.bind(documents!![p] as Comment, listener)
  }
}
