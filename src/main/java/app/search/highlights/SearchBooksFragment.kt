/*
 * Shows, in a two-column grid, the documents from the host search activity whose text matches the
 * current query. searchResults keeps the full, unfiltered set; onResume reloads it from the
 * activity and then re-runs setQuery, which filters it on a background thread and hands the
 * matches to the adapter on the UI thread. adapter and binding are created in onViewCreated, so
 * setQuery needs that to have run first. A click on a grid item opens its detail screen.
 */
package app.search.highlights

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldenex.activities.search_content.SearchContentActivity
import com.veldenex.activities.vital.VitalActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.scrollers.recycler.BVGridLayoutManager
import com.underline.booktracker.R
import app.documents.list.DocumentItem
import app.documents.list.DocumentList
import app.documents.list.SelectableViewHolder
import app.search.SearchContentFragment
import search.VitalTextFilter
import app.vital.model.VitalActivityViewModel
import app.vitals.list.VitalAdapter
import app.vitals.list.VitalViewHolder.VitalListMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SearchBooksFragment : SearchContentFragment(),
SelectableViewHolder.SelectionListener
{
    // Unfiltered source for every query; each setQuery call filters it again rather than narrowing
    // the previous result.
    private val searchResults = DocumentList()


    private lateinit var layoutManager: BVGridLayoutManager
    private lateinit var adapter: VitalAdapter
    private lateinit var binding: app.binding.EmptyListBinding


    override fun setQuery(search: String)
    {
        // An empty query skips filtering and clears the grid at once, with the noInput view hidden
        // rather than shown.
        val isEmpty = TextUtils.isEmpty(search)
        if (isEmpty)
        {
            adapter.replaceItems(DocumentList())

            binding.noInput.visibility = View.GONE
        }
        else
        {
            // Filtering runs off the main thread; the adapter and views are only touched inside
            // uiThread.
            doAsync {
                val f = searchResults.filter(VitalTextFilter(search))

                uiThread {
                    adapter.replaceItems(f)
                    if (binding.noInput != null)
                    {
                        // The noInput view shows only when the filter matched zero documents.
                        binding.noInput.visibility = if (f.size == 0) View.VISIBLE else View.GONE
                    }
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Documents are replaced before the query is re-applied, so the grid reflects the
        // activity's current list.
        searchResults.replaceDocuments(getSearchActivity()?.getDocuments())
        setQuery(getSearchText())
    }

    override fun onItemClick(item: Int)
    {
        Analytics.getInstance().logClick(Analytics.ClickId.book, analyticsContext, Analytics.ClickType.grid, layoutManager.scrollFractionAt(item), item)

        getSearchActivity()?.let {
            val items = adapter.items
            if (items != null)
            {
                // Expects every adapter item to be a DocumentItem wrapping a Vital; any other type
                // makes the cast throw.
                val item2 = items[item] as DocumentItem
                val vital = item2.getDocument() as Vital
                // The vital counts as offline when the session manager returns null for its id;
                // that flag goes to both the view model and the intent.
                val offline = (it.mainApplication.sessionManager.getVital(vital.documentId) == null)
                it.startActivity(VitalActivity.createIntent(it, VitalActivityViewModel(vital, offline), offline, false, false, false, null), VitalActivity.makeTransitionBundle(it))
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = app.binding.EmptyListBinding.bind(requireView())

        adapter = VitalAdapter(fragmentTag, VitalListMode.All, this)
        layoutManager = BVGridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = layoutManager
    }

    // The remaining selection callbacks do nothing, and selection mode always reports false.
    override fun onSaveClicked(adapterPosition: Int) {
    }

    override fun isSelectionMode(): Boolean {
        return false
    }

    override fun onSelectionToggle(position: Int) {
    }

    override fun onShareClicked(position: Int) {
    }

    override fun onDoubleTap2(position: Int) {
    }

    override fun onBookClick(position: Int) {
    }

    override fun onUserClick(position: Int) {
    }

    override fun onItemAction(position: Int) {
    }


    companion object
    {
        fun create(): SearchBooksFragment
        {
            return SearchBooksFragment()
        }
    }

    override fun getPageName() = "search"
    override fun getScreenName() = "books"
    override fun getLayoutId() = R.layout.screen_search_books
    override fun getFragmentName() = "ScreenSearchBooks"
}
