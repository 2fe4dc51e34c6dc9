/*
 * Shows each Story of the list as an inflated item_story_discover_view row stacked in this
 * vertical layout. rebuildViews inflates one row per document and then binds. bindViews pairs
 * child i with document i, loads the preview, user and book images with placeholders, and sets
 * debounced click handlers that pass the row position to the listener. Stories without media get a
 * grayed listen button with no click handler.
 */
package app.stories

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.core.db.documents.Story
import com.underline.booktracker.R

class StoryDiscoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DocumentListView(context, attrs, defStyle) {

    override fun rebuildViews() {
        removeAllViews()
        for (i in documents.indices) {
            // Inflating with this as root attaches each row directly, so the child count ends
            // equal to the document count, which bindViews and the base class's count check depend
            // on.
            LayoutInflater.from(context).inflate(R.layout.item_story_discover_view, this)
        }
        bindViews()
    }

    override fun bindViews() {
        // Rebinding replaces every click handler on the row, so each handler captures the current
        // position rather than one from an earlier list.
        documents.forEachIndexed { position, documentTuple ->
            val data = documentTuple.getDocument<Story>()
            val v = getChildAt(position)

            val imageView = v.findViewById<ImageView>(R.id.image)
            val bookThumbnail = v.findViewById<ImageView>(R.id.book_thumbnail)
            val userContainer = v.findViewById<View>(R.id.user_container)
            val userThumbnail = v.findViewById<ImageView>(R.id.user_thumbnail)
            val userName = v.findViewById<TextView>(R.id.user_name)
            val itemRead = v.findViewById<View>(R.id.btn_read)
            val itemListen = v.findViewById<View>(R.id.btn_listen)
            val itemListenIcon = v.findViewById<ImageView>(R.id.btn_listen_icon)
            val itemListenText = v.findViewById<TextView>(R.id.btn_listen_text)

            ImageUtils.loadImageWithPlaceholder(
                "ViewStories",
                data.previewUrl,
                false,
                R.drawable.placeholder_quote,
                imageView
            )

            ImageUtils.loadImageWithPlaceholder(
                "ViewStories",
                data.userThumbnailUrl,
                false,
                R.drawable.user_settings_low,
                userThumbnail
            )

            ImageUtils.loadImageWithPlaceholder(
                "ViewStories",
                data.bookThumbnailUrl,
                false,
                R.drawable.placeholder_book,
                bookThumbnail
            )
            userName.text = data.userDisplayName

            // Show a disabled listen button for stories with no media
            if (itemListenText.tag == null) {
                itemListenText.tag = itemListenText.textColors
            }
            if (!data.hasMedia()) {
                itemListen.setOnClickListener(null)
                itemListenText.setTextColor(
                    ContextCompat.getColor(
                        itemListen.context,
                        R.color.disabled_gray
                    )
                )
                // Only this branch sets the icon; the media branch leaves whatever icon the row
                // already shows.
                itemListenIcon.setImageResource(R.drawable.icon_listen)
            } else {
                itemListenText.setTextColor(itemListenText.tag as ColorStateList)
                itemListen.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                    override fun onDebouncedClick(view: View) {
                        // The clickable check lets the tap be dropped while the button is set
                        // non-clickable.
                        if (view.isClickable) {
                            listener?.onListenClicked(position)
                        }
                    }
                })
            }

            itemRead.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener?.onReadClicked(position)
                }
            })

            // Tapping the preview image reports the same read event as the read button.
            imageView.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener?.onReadClicked(position)
                }
            })

            userContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener?.onUserClicked(position)
                }
            })

            bookThumbnail.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener?.onThumbnailClicked(position)
                }
            })
        }
    }
}
