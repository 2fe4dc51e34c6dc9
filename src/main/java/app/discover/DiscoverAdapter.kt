/*
 * Builds discover story rows by inflating the discover story layout without attaching it to the
 * parent, then gives each holder the inherited name and listener so that row taps reach that
 * listener.
 */
package app.discover

import android.view.LayoutInflater
import android.view.ViewGroup
import app.documents.list.DocumentAdapter
import app.documents.list.SelectableViewHolder.SelectionListener
import com.underline.booktracker.R

class DiscoverAdapter(
    screenName: String,
    connection: SelectionListener
) : DocumentAdapter(screenName, connection) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_story_discover, parent, false)
        return StoryViewHolder(name, v, listener)
    }
}
