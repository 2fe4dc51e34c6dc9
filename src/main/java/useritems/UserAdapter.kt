/*
 * Adapts a list of documents to user rows: each row's view is inflated from item_user and bound to
 * the matching User and the shared click listener.
 */
package useritems

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.NamedItem
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.User
import com.underline.booktracker.R

class UserAdapter(
    owner: String,
    private val listener: UserViewHolder.ItemListener
) : NamedItem<UserViewHolder>(owner) {
    var documents: BVDocuments? = null

    override fun onBindViewHolder(holder: UserViewHolder, i: Int) {
        // Assumes documents is set and the entry at i is a User; otherwise the !! or the cast
        // throws.
        val document = documents!![i] as User
        holder.bind5(document, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false)
        return UserViewHolder(name, view)
    }

    override fun getItemCount(): Int {
        return documents?.size ?: 0
    }
}
