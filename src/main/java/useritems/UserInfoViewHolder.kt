/*
 * Fills one user-info row: binds its views, loads the thumbnail with a placeholder and shows the
 * display name.
 */
package useritems

import android.view.View
import app.binding.UserItemBinding2
import app.ui2.ListViewHolder
import app.util.ImageUtils
import com.veldenex.core.db.documents.UserInfoDocument
import com.underline.booktracker.R

class UserInfoViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
    private lateinit var userBinding: UserItemBinding2

    fun bind6(userInfoDocument: UserInfoDocument) {
        // The binding is rebuilt from itemView on each bind6 call, so userBinding is only usable
        // after the first call.
        userBinding = UserItemBinding2.bind(itemView)
        ImageUtils.loadImageWithPlaceholder(
            tagName, userInfoDocument.thumbnailUrl,
            false, R.drawable.user_settings_low, userBinding.userThumbnail,
        )
        userBinding.userName.setText(userInfoDocument.getDisplayName(userBinding.userName.context))
    }
}
