/*
 * Shows the signed-in user's highlights on a search screen and filters them by the typed search
 * text. On resume it either reuses the highlight list the search activity already holds or loads
 * it through a BVDocuments query while the Firestore network is off. It then hands the loaded list
 * back to the activity. The loaded list lives in results, and setQuery filters it off the main
 * thread before putting the matches into the adapter. Row clicks open the highlights screen or the
 * book's vital screen, and they set skipReload so the next resume loads the list again.
 */
package app.search.highlights

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.EmptyStateRecyclerBinding
import app.documents.list.DocumentList
import app.documents.list.DocumentRowViewHolder.SaveState
import app.documents.list.DocumentRowViewHolder.RowActions
import app.documents.list.DocumentRowViewHolder.RowConfig
import app.documents.list.DocumentRowViewHolder.RowContentMode
import app.highlights2.CombinedHighlightsModel
import app.search.SearchContentFragment
import app.vital.model.VitalActivityViewModel
import com.veldenex.activities.highlights.HighlightsActivity
import com.veldenex.activities.vital.VitalActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query.Direction
import com.google.firebase.firestore.core.FieldFilter
import com.underline.booktracker.R
import highlights.ui.HighlightAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import search.HighlightTextFilter

/**
 * Acts as its own RowActions, so the adapter's row callbacks arrive in the overrides below; only
 * item and book clicks do anything.
 */
class SearchHighlightsFragment : SearchContentFragment(), RowActions {
    private lateinit var layoutManager: BVLinearLayoutManager
    private lateinit var adapter: HighlightAdapter

    /**
     * The click handlers set this before starting another activity; onResume reads it and then
     * clears it, so the resume after returning always loads afresh instead of reusing the
     * activity's list.
     */
    private var skipReload: Boolean = false
    private lateinit var query: BVDocuments.Query
    private lateinit var binding: EmptyStateRecyclerBinding
    /**
     * Every loaded highlight that has a known vital, newest first; the adapter only ever gets an
     * empty list or a filtered result drawn from it.
     */
    private val results: DocumentList = DocumentList()

    companion object {
        fun createFragment(): SearchHighlightsFragment {
            return SearchHighlightsFragment()
        }
    }

    override fun getFragmentName(): String = "ScreenSearchBooks"

    override fun getLayoutId(): Int {
        return R.layout.screen_search_highlights
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding = EmptyStateRecyclerBinding.bind(requireView())

        val rowConfig = RowConfig(RowContentMode.BookAndUser, SaveState.None)
        adapter = HighlightAdapter(instanceName, rowConfig, this)
        layoutManager = BVLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recycler.setAdapter(adapter)
        binding.recycler.setLayoutManager(layoutManager)

        val userId = mainApplication.sessionManager.userPath
        val order = Direction.DESCENDING
        // Firestore needs the inequality field to be the first order, so content comes before
        // timestamp; onQueryReady sorts by timestamp again after loading.
        query = BVDocuments.getQuery(
            instanceName,
            "highlights",
            arrayOf(BVDocuments.Where("user", FieldFilter.Operator.EQUAL, userId), BVDocuments.Where("content", FieldFilter.Operator.GREATER_THAN, "")),
            arrayOf(BVDocuments.Order("content", order), BVDocuments.Order("timestamp", order)),
            false,
            Highlight::class.java
        )
    }

    override fun onResume() {
        super.onResume()
        // Takes the activity's list only when skipReload is false; a null from either path falls
        // through to a fresh load.
        val combinedHighlightsModel = if (!skipReload) getSearchActivity()?.getHighlights() else null
        if (combinedHighlightsModel != null) {
            results.replaceWith(combinedHighlightsModel)
            setQuery(getSearchText())
        } else {
            skipReload = false
            getSearchActivity()?.setWorkingVisible(true)
            // With the network disabled, Firestore serves the query from its local cache; the
            // listener is attached only once disabling completes.
            FirebaseFirestore.getInstance().disableNetwork()
                .addOnCompleteListener { onQueryReady() }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the listener while paused; onResume attaches a new one whenever it loads.
        query.clear()
    }

    private fun onQueryReady() {
        query.addListener(object : BVDocuments.Query.Listener {
            override fun onDocumentsChange(e: Throwable?, documents: BVDocuments?) {
                // Turns the network back on in every callback, undoing the disableNetwork from
                // onResume.
                FirebaseFirestore.getInstance().enableNetwork()
                // An error or null documents only hides the progress indicator; results and the
                // adapter keep their previous rows.
                if (e != null || documents == null) getSearchActivity()?.setWorkingVisible(false)
                if (e == null && documents != null && getSearchActivity() != null) {
                    // Clearing after the first good result stops later snapshot changes from
                    // starting another load.
                    query.clear()
                    doAsync {
                        // Newest first: with timestamps 5 and 9, the comparison is 9 against 5, so
                        // the document at 9 sorts ahead.
                        documents.sortWith(Comparator<BVDocument> { d1, d2 -> d2.timestamp.compareTo(d1.timestamp) })
                        val loaded = DocumentList()
                        loaded.replaceDocuments(documents)
                        val sessionManager = mainApplication.sessionManager
                        // Drop highlights without a known vital and label the rest with the book title
                        loaded.removeAll {
                            // Kept rows get the vital's book title as a side effect of the removal
                            // predicate.
                            val vital = sessionManager.getVital(it.getDocument<Highlight>().vital)
                            if (vital != null) {
                                it.title = vital.bookTitle
                            }
                            vital == null
                        }

                        uiThread {
                            // Read before replaceWith. The fade-in then only runs when the list
                            // was empty before this load.
                            val isFirstLoad = results.size == 0
                            results.replaceWith(loaded)
                            getSearchActivity()?.let {
                                // results is a val, so the activity receives the same list object
                                // the fragment keeps and can return it on a later onResume.
                                it.setHighlights(results)
                                it.setWorkingVisible(false)
                                // Filters again with the current search text so the visible rows
                                // follow the fresh list.
                                setQuery(getSearchText())
                                if (isFirstLoad) {
                                    if (binding.recycler != null) {
                                        binding.recycler.alpha = 0f
                                        binding.recycler.animate().alpha(1f).setDuration(400).start()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun setQuery(search: String) {
        // Empty search text shows no rows and hides the no-input view.
        if (TextUtils.isEmpty(search)) {
            adapter.replaceItems(DocumentList())
            if (binding.noInputLayout != null) binding.noInputLayout.visibility = View.GONE
        } else {
            val source = DocumentList(results)
            // Filtering runs on a background thread, and the matches are applied on the main
            // thread; the no-input view shows only when nothing matches.
            doAsync {
                val filtered = source.filter(HighlightTextFilter(search))
                uiThread {
                    adapter.replaceItems(filtered)
                    if (binding.noInputLayout != null)
                        binding.noInputLayout.visibility = if (filtered.size == 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onItemClick(position: Int) {
        // position indexes adapter.items, the filtered list, not results.
        Analytics.getInstance().logClick(Analytics.ClickId.highlight, analyticsContext, Analytics.ClickType.list, layoutManager.scrollFractionAt(position), position)
        getSearchActivity()?.let {
            val highlight = adapter.items[position].getDocument<Highlight>()
            val vitalPath = highlight.vital

            // Collects every loaded highlight of the same vital from results, including those the
            // search text filtered out.
            val documentList = results.filter { TextUtils.equals(it.getDocument<Highlight>().vital, vitalPath) }
            var vital = it.mainApplication.sessionManager.getVital(vitalPath)
            // When the vital is known, the list takes its highlightsOrder; otherwise it keeps the
            // newest-first order of results.
            vital?.let { vital1 ->
                documentList.replaceDocumentsOrdered(documentList.toDocuments(), vital1.highlightsOrder)
            }

            skipReload = true
            val highlights = documentList.toDocuments()
            val vitals = DB.getOwnVitals(highlights, it.mainApplication.sessionManager)
            val combinedHighlightsModel = CombinedHighlightsModel(vitals, highlights)
            // Opens at the clicked highlight's documentId within that book's highlight list.
            it.startActivity(HighlightsActivity.createIntent(it, combinedHighlightsModel, highlight.documentId, true, false, false, false, null))
        }
    }

    override fun onBookClick(position: Int) {
        Analytics.getInstance().logClick(Analytics.ClickId.book, analyticsContext, Analytics.ClickType.list, layoutManager.scrollFractionAt(position), position)
        getSearchActivity()?.let {
            if (adapter.items == null) {
                return@let
            }

            val highlight = adapter.items[position].getDocument<Highlight>()
            val highlightVitalPath = highlight.vital
            val vitals = it.mainApplication.sessionManager.vitals.getAsArrayList<Vital>()

            // Finds the vital by documentId among the session's vitals; this shadows the click
            // position.
            val position = vitals.indexOfFirst { vital -> TextUtils.equals(vital.documentId, highlightVitalPath) }
            // Set before the lookup, so a reload follows on resume even when no vital matches and
            // nothing opens.
            skipReload = true
            if (position == -1) {
                return@let
            }

            val vital = vitals[position]
            // Read-only when getVital has no entry for this vital.
            val isReadOnly = it.mainApplication.sessionManager.getVital(vital.documentId) == null
            val model = VitalActivityViewModel(vital, isReadOnly)
            val i = VitalActivity.createIntent(it, model, isReadOnly, true, false, false, null)
            val options = VitalActivity.makeTransitionBundle(it)
            it.startActivity(i, options)
        }
    }

    override fun getScreenName(): String = "highlights"

    override fun getPageName(): String = "search"

    override fun isAccessPublic(): Boolean = true

    /**
     * Selection mode is always off here, and the remaining RowActions callbacks are empty, so
     * those row actions do nothing on this screen.
     */
    override fun isSelectionMode(): Boolean {
        return false
    }

    override fun onSelectionToggle(position: Int) {

    }

    override fun onItemAction(position: Int) {

    }

    override fun onSaveClicked(position: Int) {

    }

    override fun onDoubleTap2(position: Int) {

    }

    override fun onShareClicked(position: Int) {

    }

    override fun onUserClick(position: Int) {

    }

    override fun onAccessClicked(position: Int) {

    }
}
