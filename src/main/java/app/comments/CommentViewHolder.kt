/*
 * Fills one comment row with the author's thumbnail, name, message and time, and shows a delete
 * control only on comments by the signed-in user, whose clicks go to an OnCommentClickListener.
 */
package app.comments

import android.view.View
import app.binding.CommentItemBinding
import app.format.TimeFormatter
import app.ui2.BaseActivity
import app.ui2.ListViewHolder
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.MainApplication
import com.veldenex.core.db.documents.Comment
import com.underline.booktracker.R
import java.util.Date

class CommentViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {

  private lateinit var binding: CommentItemBinding
  fun bind(comment: Comment, listener: OnCommentClickListener) {
    binding = CommentItemBinding.bind(itemView)
    ImageUtils.loadImageWithPlaceholder(
        tagName,
        comment.userThumbnailUrl,
        false,
        R.drawable.user_settings_low,
        binding.userThumbnail
    )
    binding.user.text = comment.userDisplayName
    binding.userComment.text = comment.message
    // A missing timestamp is shown as the current time.
    binding.commentTime.text = TimeFormatter.formatTimestamp((comment.timestamp ?: Date()).time)
    // A context that is not a BaseActivity or an application that is not a MainApplication yields
    // null here, which keeps the control hidden.
    val user = ((itemView.context as? BaseActivity)?.application as? MainApplication)?.sessionManager?.user
    // Reset first because holders are reused; a row that earlier showed the user's own comment
    // would otherwise keep the control visible.
    binding.deleteComment.visibility = View.GONE
    if (user != null && user.documentId == comment.user) {
      binding.deleteComment.visibility = View.VISIBLE
      binding.deleteComment.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
        override fun onDebouncedClick(view: View?) {
          listener.onCommentClick(comment)
        }
      })
    }
  }
  interface OnCommentClickListener {
    /**
     * A callback when the button on the user's own comment is clicked.
     *
     * @param item The comment the button belongs to
     */
    fun onCommentClick(item: Comment)
  }
}
