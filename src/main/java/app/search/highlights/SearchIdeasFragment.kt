/*
 * Shows the signed-in user's ideas as search results and filters them by the search text. On
 * resume it either reuses ideas cached on the search activity or turns off the Firestore network
 * and then attaches DocumentsListener to the idea query. The listener turns the network back on
 * and, off the main thread, drops ideas whose vital the session manager cannot resolve and labels
 * the rest with book titles. On the main thread it stores them in results and on the activity,
 * then reapplies the current search. Clicking a row opens another screen and sets openedIdeas, so
 * the next resume queries again instead of reusing the cache.
 */
package app.search.highlights

import ideas.IdeasAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.EmptyStateRecyclerAltBinding
import app.search.SearchContentFragment
import app.vital.model.VitalActivityViewModel
import com.veldenex.activities.ideas.IdeasActivity
import com.veldenex.activities.vital.VitalActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.google.firebase.firestore.FirebaseFirestore
import com.underline.booktracker.R
import ideas.model.IdeasCollectionModel
import app.documents.list.DocumentList
import app.documents.list.DocumentRowViewHolder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import search.IdeaTextFilter

/**
 * Only item and book clicks do any work; every other row action is an empty handler.
 */
class SearchIdeasFragment : SearchContentFragment(), DocumentRowViewHolder.RowActions {

    private lateinit var adapter: IdeasAdapter
    private lateinit var layoutManager: BVLinearLayoutManager
    /**
     * Created in onActivityCreated from the session's user path, so it must exist before onResume
     * or onPause runs.
     */
    private lateinit var query: BVDocuments.Query
    // Set when another screen is opened, so the ideas are queried again on resume
    private var openedIdeas: Boolean = false

    /**
     * Holds a strong reference to the fragment and reads its results and binding when each
     * snapshot arrives.
     */
    private class DocumentsListener constructor(private val fragment: SearchIdeasFragment)
        : BVDocuments.Query.Listener {

        override fun onDocumentsChange(e: Throwable?, documents: BVDocuments?) {
            // Turns the network back on for every callback, including errors, which undoes the
            // disableNetwork call made in onResume before this listener was attached.
            FirebaseFirestore.getInstance().enableNetwork()

            // On an error, a missing snapshot, or a fragment with no search activity, only the
            // progress indicator is hidden and the earlier results stay as they were.
            if (null != e || null == documents || null == fragment.getSearchActivity()) {
                fragment.getSearchActivity()?.setWorkingVisible(false)
                return
            }

            // The copy and the vital lookups for each idea run in the background; the fragment's
            // state is touched only inside uiThread.
            doAsync {
                val updated = DocumentList()
                updated.replaceDocuments(documents)

                val sessionManager = fragment.mainApplication.sessionManager

                // Keep only ideas whose vital is known and show its book title
                updated.removeAll {
                    val idea = it.getDocument<Idea>()
                    val vital = sessionManager.getVital(idea.vital)

                    if (null != vital)
                        it.title = vital.bookTitle

                    null == vital
                }

                uiThread {
                    // Checked before replacing, so the fade-in runs only when the list had been
                    // empty. For example, a second snapshot arriving with 12 results already shown
                    // skips the animation.
                    val firstResults = fragment.results.size == 0
                    fragment.results.replaceWith(updated)

                    val activity = fragment.getSearchActivity()
                    if (null != activity) {

                        // Caching the ideas on the activity lets a later onResume show them
                        // without running the query again.
                        activity.setIdeas(fragment.results)
                        activity.setWorkingVisible(false)

                        // Reapplies the current search text, so the adapter shows the new results
                        // already filtered.
                        fragment.setQuery(fragment.getSearchText())
                        if (firstResults && null != fragment.binding.recycler) {
                            fragment.binding.recycler.alpha = 0.0f
                            fragment.binding.recycler.animate()
                                    .alpha(1.0f)
                                    .setDuration(400)
                                    .start()
                        }
                    }
                }
            }
        }
    }

    private lateinit var binding: EmptyStateRecyclerAltBinding

    /**
     * Holds the full, unfiltered set of ideas; the adapter only ever receives the filtered subset.
     */
    private val results: DocumentList = DocumentList()

    override fun setQuery(search: String) {
        // An empty search clears the list and hides the no-input layout instead of showing every
        // idea.
        val clear = TextUtils.isEmpty(search)
        if (clear) {
            adapter.replaceItems(DocumentList())

            binding.noInputLayout?.visibility = View.GONE
            return
        }

        // Filters a copy, so a listener that calls replaceWith on the main thread cannot change
        // the list while the background filter is reading it.
        val snapshot = DocumentList(results)
        doAsync {
            val results = snapshot.filter(IdeaTextFilter(search))

            uiThread {
                adapter.replaceItems(results)
                // The empty-state layout shows only when a non-empty search matches no ideas.
                binding.noInputLayout?.visibility = if (results.size == 0) View.VISIBLE else View.GONE
            }
        }
    }

    override fun getPageName(): String = "search"

    override fun getScreenName(): String = "ideas"

    override fun getLayoutId(): Int = R.layout.screen_search_ideas

    override fun getFragmentName(): String = "ScreenSearchBooks"

    override fun onPause() {
        super.onPause()

        // Each later onResume that does not reuse cached ideas adds a new listener to this query.
        query.clear()
    }

    override fun isAccessPublic(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()

        // After another screen has been opened from here, the activity's cache is ignored and the
        // ideas are queried again.
        val activity = if (openedIdeas) null else getSearchActivity()
        val ideas = activity?.getIdeas()
        if (null != ideas) {
            results.replaceWith(ideas)
            setQuery(getSearchText())
        } else {
            // Resets the flag so that a later resume can use the cache again.
            openedIdeas = false
            getSearchActivity()?.setWorkingVisible(true)

            // The listener is added only once disableNetwork completes, so the first snapshot
            // arrives while the network is off.
            FirebaseFirestore.getInstance().disableNetwork().addOnCompleteListener {
                query.addListener(DocumentsListener(this@SearchIdeasFragment)) }
        }
    }

    override fun onItemClick(i: Int) {
        Analytics.getInstance().logClick(Analytics.ClickId.idea,
                getAnalyticsContext(),
                Analytics.ClickType.list,
                layoutManager.scrollFractionAt(i), i)

        val activity = getSearchActivity()
        if (null != activity) {
            // The clicked row comes from the filtered adapter list, but its group is taken from
            // the full results, so every idea for that vital is opened, not only the matching
            // ones.
            val item = adapter.getItems()[i]
            val idea = item.getDocument<Idea>()
            val vitalId = idea.vital
            // Inside this lambda, i is a row of results and not the clicked position.
            val results = results.filter{
                i -> TextUtils.equals(i.getDocument<Idea>().vital, vitalId) }

            val vital = activity.mainApplication.sessionManager.getVital(vitalId)
            // Orders the ideas by the vital's ideasOrder when the vital is known; otherwise they
            // keep the order they have in results.
            if (null != vital) {
                results.replaceDocumentsOrdered(results.toDocuments(),
                        vital.ideasOrder)
            }

            openedIdeas = true
            val ideasDocuments = results.toDocuments()
            val vitalsDocuments = DB.getOwnVitals(ideasDocuments,
                    activity.mainApplication.sessionManager)
            val activityModel = IdeasCollectionModel(vitalsDocuments, ideasDocuments)
            activity.startActivity(IdeasActivity.createIntent(activity,
                    activityModel, idea.documentId,
                    true, false,
                    false, false, null))
        }
    }

    override fun onBookClick(i: Int) {
        Analytics.getInstance().logClick(Analytics.ClickId.book,
                getAnalyticsContext(),
                Analytics.ClickType.list,
                layoutManager.scrollFractionAt(i), i)

        val activity = getSearchActivity()
        if (null != activity) {
            // Find the vital the clicked idea belongs to
            val items= adapter.getItems()
            if (null != items) {
                val idea = adapter.getItems()[i].getDocument<Idea>()
                val vitalId = idea.vital

                val vitals = activity.mainApplication.sessionManager.vitals
                        .getAsArrayList<Vital>()
                // Linear search through the session's vitals. If none matches, nothing is opened,
                // but openedIdeas is still set on the next step.
                var foundIndex = -1
                val vitalsSize = vitals.size
                for (j in 0 until vitalsSize) {
                    if (TextUtils.equals(vitals[j].documentId, vitalId)) {
                        foundIndex = j
                        break
                    }
                }

                openedIdeas = true
                if (foundIndex != -1) {
                    val vital = vitals[foundIndex]
                    // A vital in the session list that getVital does not return is treated as
                    // unowned.
                    val unowned = null == activity.mainApplication.sessionManager.
                            getVital(vital.documentId)

                    val intent = VitalActivity.createIntent(activity,
                            VitalActivityViewModel(vital, unowned),
                            unowned, false, false, false,
                            VitalActivity.SelectInfo("page_ideas", idea.documentId))
                    activity.startActivity(intent,
                            VitalActivity.makeTransitionBundle(activity))
                }
            }
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // Rows show the book and the user with no save state, and row clicks are sent back to this
        // fragment.
        adapter = IdeasAdapter(instanceName,
                DocumentRowViewHolder.RowConfig(DocumentRowViewHolder.RowContentMode.BookAndUser,
                        DocumentRowViewHolder.SaveState.None),
                this)
        layoutManager = BVLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Needs the fragment's view, so it cannot run before the view has been created.
        binding = EmptyStateRecyclerAltBinding.bind(requireView())
        binding.recycler.setAdapter(adapter)
        binding.recycler.setLayoutManager(layoutManager)

        val userPath = mainApplication.sessionManager.userPath
        query = BVDocuments.getQuery(instanceName, "idea", "user",
                userPath, false, Idea::class.java)
    }

    override fun onAccessClicked(position: Int) { }

    override fun onSaveClicked(position: Int) { }

    override fun onShareClicked(position: Int) { }

    /**
     * Selection is never enabled here, so the selection callbacks below are not used.
     */
    override fun isSelectionMode(): Boolean {
        return false
    }

    override fun onDoubleTap2(position: Int) { }

    override fun onUserClick(position: Int) {}

    override fun onItemAction(position: Int) { }

    override fun onSelectionToggle(position: Int) { }

    companion object {
        /**
         * Takes no arguments; the query and adapter are set up later in onActivityCreated.
         */
        fun create() : SearchIdeasFragment {
            return SearchIdeasFragment()
        }
    }
}
