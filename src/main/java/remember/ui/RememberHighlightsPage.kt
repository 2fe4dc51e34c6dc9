/*
 * Page fragment that lists highlights in two sections, still to remember and remembered, each
 * under a count header. newInstance packs the highlights, a page index and an optional id to
 * select into the arguments. onViewCreated builds the rows, attaches the adapter and scrolls once
 * to the selected row. While resumed, the page is registered with its RememberVitalActivity host.
 * Tapping a highlight opens the highlights screen over the same list.
 */
package remember.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemListBinding
import app.highlights2.CombinedHighlightsModel
import app.ui2.PageFragment
import com.veldenex.activities.highlights.HighlightsActivity
import com.veldenex.activities.remember_vital.RememberVitalActivity
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Highlight
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import remember.ui.BaseItemHolder.ItemClickListener
import remember.ui.RememberItem.ItemType

class RememberHighlightsPage : PageFragment(), ItemClickListener {
	private val adapter = RememberAdapter(fragmentTag, this)
	private val layoutManager = BVLinearLayoutManager(context, RecyclerView.VERTICAL, false)

	private fun buildItems(list: ArrayList<Highlight>): ArrayList<RememberItem> {
		val result = ArrayList<RememberItem>()
		// Highlights with completeRatio below 1 still need work; for example, ratios 0.5, 1.0 and
		// 0.2 give withWork 2 and done 1.
		val withWork = list.count { it.remember.completeRatio < 1.0f }

		// With nothing pending, no header is added; one item and several items use different
		// strings.
		if (withWork == 1) {
			result.add(CosmeticItem(getString(R.string.one_item_to_remember)))
		} else if (withWork > 1) {
			result.add(CosmeticItem(getString(R.string.items_to_remember, withWork)))
		}

		list.forEach {
			if (it.remember.completeRatio < 1.0f) {
				result.add(DocumentItem(it))
			}
		}

		// done counts every highlight that is not pending; when it is zero, neither the remembered
		// header nor its section is added.
		val done = list.size - withWork

		if (done == 0) return result

		if (done == 1) {
			result.add(CosmeticItem(getString(R.string.one_remembered_item)))
		} else if (done > 1) {
			result.add(CosmeticItem(getString(R.string.remembered_items, done)))
		}

		list.forEach {
			if (it.remember.completeRatio == 1.0f) {
				result.add(DocumentItem(it))
			}
		}

		return result
	}

	private fun scrollToSelectedItem() {
		// The selection is consumed: removing the key stops a later recreation of the view from
		// scrolling again.
		val bundle = arguments ?: return
		val dbId  = bundle.getString("db_id_to_select") ?: return

		bundle.remove("db_id_to_select")

		val count = adapter.itemCount
		var index = 0

		while (index < count) {
			when (val item = adapter.items.get(index)) {
				is DocumentItem -> {
					// Matches when documentId contains the id and stops at the first hit; header
					// rows are skipped.
					if (item.document.documentId.contains(dbId)) {
						layoutManager.scrollToPositionWithOffset(index, 0)
						break
					}
				}
			}

			index++
		}
	}

	override fun onResume() {
		// The page stays registered with the host only while it is resumed; onPause removes it.
		super.onResume()
		(hostActivity as RememberVitalActivity?)?.addPage(this)
	}

	override fun onPause() {
		super.onPause()
		(hostActivity as RememberVitalActivity?)?.removePage(this)
	}

	override fun onItemClick(item: RememberItem) {
		// Header rows ignore clicks; every other row is cast to a Highlight.
		if (item.type == ItemType.Cosmetic) return
		val document = (item as DocumentItem).document as Highlight
		// Rebuilds the document set from the arguments, finds the user's own vitals for it, and
		// opens the highlights screen at the tapped document.
		val list = requireArguments().getParcelableArrayList<Highlight>("highlights")!!
		val docs = BVDocuments(list)
		val vital = DB.getOwnVitals(docs, mainApplication.sessionManager)
		val intent = HighlightsActivity.createIntent(context, CombinedHighlightsModel(vital, docs), document.documentId, false, false, false, false, null)
		startActivity(intent)
	}

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)
		val binding = ItemListBinding.bind(requireView())
		// If the highlights argument is missing, the list is left empty and nothing is attached.
		val list = requireArguments().getParcelableArrayList<Highlight>("highlights") ?: return

		adapter.setItems(buildItems(list))
		binding.items.layoutManager = layoutManager
		binding.items.adapter = adapter

		// This runs after setItems, so adapter.itemCount covers the rows just built.
		scrollToSelectedItem()
	}

	override fun getPageName() = "remember"
	override fun getScreenName() = "remember_highlights_feed"
	override fun getLayoutId() = R.layout.page_remember_highlights
	override fun getFragmentName() = "PageRememberHighlights"

	companion object PageFactory {
		/**
		 * dbIdToSelect may be null, in which case scrollToSelectedItem does nothing.
		 */
		fun newInstance(highlights: BVDocuments, pageIndex: Int, dbIdToSelect: String?): RememberHighlightsPage {
			val page = RememberHighlightsPage()
			val bundle = Bundle()
			bundle.putInt("page_index", pageIndex)
			bundle.putString("db_id_to_select", dbIdToSelect)
			bundle.putParcelableArrayList("highlights", highlights.getAsArrayList())
			page.arguments = bundle
			return page
		}
	}
}
