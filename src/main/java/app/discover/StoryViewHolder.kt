/*
 * Binds one discover story row and turns its taps into selection-listener callbacks keyed by the
 * holder's adapter position. attachGestureListeners wires the fixed click targets, and
 * bindSelectionViews runs the base binding before loading the story's images and user name. The
 * listen button is rewired on every bind because it only works when the story has media. Its
 * original text colors are saved when the holder is built so that a reused row can undo the gray.
 */
package app.discover

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.documents.list.DocumentItem
import app.documents.list.SelectableViewHolder
import app.documents.list.SelectableViewHolder.SelectionListener
import app.documents.list.SelectableViewHolder.SelectionState
import app.util.ImageUtils
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.core.db.documents.Story
import com.underline.booktracker.R

class StoryViewHolder(
    screenName: String,
    itemView: View,
    connection: SelectionListener,
) : SelectableViewHolder(screenName, connection, itemView) {
    private val thumbnailContainer: View = itemView.findViewById(R.id.user_thumbnail_container)
    private val userThumbnail: ImageView = itemView.findViewById(R.id.user_thumbnail)
    private val userName: TextView = itemView.findViewById(R.id.user_name)
    private val storyImage: ImageView = itemView.findViewById(R.id.image)
    private val bookThumbnail: ImageView = itemView.findViewById(R.id.book_thumbnail)

    private val readButton: View = itemView.findViewById(R.id.btn_read)
    private val listenButton: View = itemView.findViewById(R.id.btn_listen)
    private val listenIcon: ImageView = itemView.findViewById(R.id.btn_listen_icon)
    private val listenText: TextView = itemView.findViewById(R.id.btn_listen_text)
    /**
     * Captured before any bind changes the color, so the media branch can restore the layout's
     * original color list after a recycled row was grayed out.
     */
    private val listenTextColors = listenText.textColors

    /**
     * The image and the read button both open the item, while the user thumbnail area and the book
     * thumbnail go to their own callbacks. Each callback reads adapterPosition when the tap
     * happens, not when the listener is attached.
     */
    override fun attachGestureListeners(item: DocumentItem?) {
        storyImage.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onItemClick(adapterPosition)
            }
        })

        thumbnailContainer.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onUserClick(adapterPosition)
            }
        })

        bookThumbnail.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onBookClick(adapterPosition)
            }
        })

        readButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onItemClick(adapterPosition)
            }
        })
    }

    override fun bindSelectionViews(item: DocumentItem?, state: SelectionState?) {
        super.bindSelectionViews(item, state)

        // With no item or no story document, this method leaves the images, name and listen button
        // untouched.
        val story = item?.getDocument<Story>() ?: return
        ImageUtils.loadImageWithPlaceholder(tagName,
            story.previewUrl, false,
            R.drawable.placeholder_quote, storyImage
        )
        ImageUtils.loadImageWithPlaceholder(tagName,
            story.userThumbnailUrl, false,
            R.drawable.user_settings_low, userThumbnail
        )
        ImageUtils.loadImageWithPlaceholder(tagName,
            story.bookThumbnailUrl, false,
            R.drawable.placeholder_book, bookThumbnail
        )
        userName.text = story.userDisplayName

        // Without media, the button is grayed and its listener removed. With media, the saved
        // colors come back and a new listener is set, so a recycled row never keeps the other
        // state's handler.
        if (!story.hasMedia()) {
            listenText.setTextColor(listenButton.context.resources.getColor(R.color.disabled_gray))
            listenButton.setOnClickListener(null)
            listenIcon.setImageResource(R.drawable.icon_listen)
        } else {
            listenText.setTextColor(listenTextColors)
            listenButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    // The action fires only if the view is still clickable when the debounced
                    // click arrives.
                    if (v.isClickable) {
                        listener.onItemAction(adapterPosition)
                    }
                }
            })
        }
    }
}
