/*
 * Binds one user row and routes its clicks back to the adapter's listener. bind5 asks the
 * application's session manager whether the user is shared with, sets the following box to match,
 * then installs two click handlers that report the row position.
 */
package useritems

import android.view.View
import app.binding.UserItemBinding
import app.ui2.ListViewHolder
import app.util.ImageUtils
import app.util.ViewUtils
import com.veldenex.MainApplication
import com.veldenex.core.db.documents.User
import com.underline.booktracker.R

class UserViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
    /**
     * Callbacks get only the row position, not the User itself.
     */
    interface ItemListener {
        fun onItemClick2(position: Int)
        fun onCheckedChange(position: Int, isChecked: Boolean)
    }

    private lateinit var userBinding: UserItemBinding

    fun bind5(
        user: User,
        listener: ItemListener
    ) {
        // Throws ClassCastException if the application object is not a MainApplication.
        val context = itemView.context.applicationContext as MainApplication
        val following = context.sessionManager.isSharedWith(user)
        userBinding = UserItemBinding.bind(itemView)
        ImageUtils.loadImageWithPlaceholder(
            tagName, user.thumbnailUrl,
            false, R.drawable.user_settings_low, userBinding.userThumbnail,
        )
        userBinding.user.text = user.getDisplayName(userBinding.user.context)
        userBinding.following.isChecked = following
        itemView.setOnClickListener(
            object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    // adapterPosition is read when the click happens, not fixed at bind time.
                    listener.onItemClick2(adapterPosition)
                }
            },
        )
        userBinding.following.setOnClickListener(
            object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    // Flips the box in code, then passes the new state, so onCheckedChange
                    // receives the value now shown.
                    userBinding.following.isChecked = !userBinding.following.isChecked
                    listener.onCheckedChange(adapterPosition, userBinding.following.isChecked)
                }
            },
        )
    }
}
