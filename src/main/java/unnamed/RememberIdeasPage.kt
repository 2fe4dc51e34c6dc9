/*
 * Displays a vertical list of ideas, split into those not yet fully remembered and those complete,
 * with a count caption above each group. newInstance stores the ideas, a page index and an
 * optional id to select. onActivityCreated builds the feed, attaches the adapter and scrolls once
 * to the requested idea. The page registers itself with the host RememberVitalActivity while
 * resumed. Tapping an idea opens IdeasActivity over the whole collection.
 */
package unnamed

import android.os.Bundle
import app.binding.ItemListBinding
import app.ui2.PageFragment
import com.veldenex.activities.ideas.IdeasActivity
import com.veldenex.activities.remember_vital.RememberVitalActivity
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Idea
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import ideas.model.IdeasCollectionModel
import remember.ui.BaseItemHolder
import remember.ui.CosmeticItem
import remember.ui.DocumentItem
import remember.ui.RememberAdapter
import remember.ui.RememberItem

class RememberIdeasPage : PageFragment(), BaseItemHolder.ItemClickListener {
    private lateinit var binding: ItemListBinding
    /**
     * Created with this page as the click listener, so taps on rows arrive in onItemClick.
     */
    private val adapter = RememberAdapter(instanceName, this)
    // orientation 1 = vertical, not reversed
    private val layoutManager = BVLinearLayoutManager(context, 1, false)

    override fun getFragmentName(): String = "PageRememberHighlights"
    override fun getScreenName(): String = "remember_ideas_feed"
    override fun getPageName(): String = "remember"
    override fun getLayoutId(): Int = R.layout.page_remember_ideas

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding = ItemListBinding.bind(requireView())

        val args = requireArguments()
        // The ideas argument is required; a null result fails the non-null cast.
        val ideas = args.getParcelableArrayList<Idea>("ideas") as ArrayList<Idea>

        adapter.setItems(buildFeedItems(ideas))
        binding.items.layoutManager = layoutManager
        binding.items.adapter = adapter

        // Runs after the adapter holds items, because the search walks adapter positions.
        scrollToSelectedIdea()
    }

    /**
     * Feed order is a caption for ideas below ratio 1, then those ideas, then a caption and the
     * ideas at exactly 1. For example, ratios 0.2, 1, 0.5 give: caption for 2, first idea, third
     * idea, caption for 1, second idea.
     */
    private fun buildFeedItems(ideas: ArrayList<Idea>): ArrayList<RememberItem> {
        val items = ArrayList<RememberItem>()

        // Add "to-remember" title
        val toRememberItems = ideas.filter { idea -> idea.remember.completeRatio < 1f }
        val toRememberCount = toRememberItems.size
        when {
            toRememberCount == 1 -> items.add(
                CosmeticItem(
                    getString(R.string.one_item_to_remember)
                )
            )
            toRememberCount > 1 -> items.add(
                CosmeticItem(
                    getString(
                        R.string.items_to_remember,
                        toRememberCount
                    )
                )
            )
        }

        // Add documents to remember
        toRememberItems.forEach { idea -> items.add(DocumentItem(idea)) }

        val alreadyRememberedItems = ideas.filter { idea -> idea.remember.completeRatio == 1f }
        val alreadyRememberedCount = ideas.size - toRememberCount
        // When every idea is below 1, or the list is empty, the second caption and group are left
        // out.
        if (alreadyRememberedCount != 0) {
            // Add "alreadyRemembered" title
            when {
                alreadyRememberedCount == 1 -> items.add(
                    CosmeticItem(
                        getString(R.string.one_remembered_item)
                    )
                )
                alreadyRememberedCount > 1 -> items.add(
                    CosmeticItem(
                        getString(R.string.remembered_items, alreadyRememberedCount)
                    )
                )
            }

            // Add documents already remembered
            alreadyRememberedItems.forEach { idea -> items.add(DocumentItem(idea)) }
        }

        return items
    }

    private fun scrollToSelectedIdea() {
        val bundle = arguments ?: return
        val selectedId = bundle.getString("db_id_to_select") ?: return
        // Removing the key makes the scroll happen only once, so later re-creation with the same
        // arguments does not jump back.
        bundle.remove("db_id_to_select")

        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            val item = adapter.items[i]
            if (item is DocumentItem) {
                val documentId = item.document.documentId
                // Matches by substring, so a selected id contained in a longer documentId also
                // matches; the first such item in feed order wins.
                if (documentId.contains(selectedId)) {
                    // Offset 0 aligns the matched item with the top edge of the list.
                    layoutManager.scrollToPositionWithOffset(i, 0)
                    return
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        (hostActivity as RememberVitalActivity?)?.removePage(this)
    }

    /**
     * Paired with removePage in onPause, so the host only tracks this page between resume and
     * pause.
     */
    override fun onResume() {
        super.onResume()
        (hostActivity as RememberVitalActivity?)?.addPage(this)
    }

    override fun onItemClick(item: RememberItem) {
        // Caption rows ignore taps; every other item is treated as a DocumentItem by the cast
        // below.
        if (item.type == RememberItem.ItemType.Cosmetic) {
            return
        }

        val vital = (item as DocumentItem).document

        // Rebuilds the collection from the arguments rather than from the adapter, so
        // IdeasActivity receives the ideas in their stored order, not feed order.
        val args = requireArguments()
        val ideas = args.getParcelableArrayList<Idea>("ideas")!!
        val bvDocuments = BVDocuments(ideas)

        // Own vitals are looked up in DB for the same documents and the current session, then
        // packed into the model together with the tapped document's id.
        val ownVitals = DB.getOwnVitals(bvDocuments, mainApplication.sessionManager)
        startActivity(
            IdeasActivity.createIntent(
                context,
                IdeasCollectionModel(ownVitals, bvDocuments),
                vital.documentId,
                false,
                false,
                false,
                false,
                null
            )
        )
    }

    companion object {
        fun newInstance(
            ideas: BVDocuments,
            pageIndex: Int,
            dbIdToSelect: String?
        ): RememberIdeasPage {
            val pageFragment = RememberIdeasPage()
            val fragmentArguments = Bundle()

            fragmentArguments.putInt("page_index", pageIndex)
            // A null id is allowed; scrollToSelectedIdea then returns without scrolling.
            fragmentArguments.putString("db_id_to_select", dbIdToSelect)
            fragmentArguments.putParcelableArrayList("ideas", ideas.getAsArrayList<Idea>())
            pageFragment.arguments = fragmentArguments

            return pageFragment
        }
    }
}
