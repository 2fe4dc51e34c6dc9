/*
 * Same row flow as the user list but for UserInfoDocument entries: it inflates item_user_info and
 * binds rows without any click listener.
 */
package useritems

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.NamedItem
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.UserInfoDocument
import com.underline.booktracker.R

class UserInfoAdapter(owner: String) : NamedItem<UserInfoViewHolder>(owner) {
    var documents: BVDocuments? = null

    override fun onBindViewHolder(holder: UserInfoViewHolder, i: Int) {
        val document = documents!![i] as UserInfoDocument
        holder.bind6(document)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): UserInfoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_info, parent, false)
        return UserInfoViewHolder(name, view)
    }

    override fun getItemCount(): Int {
        // Reports zero rows while documents is null, so an unset list shows as empty.
        return documents?.size ?: 0
    }
}
