/*
 * An abstract fragment base that keeps a live query of the signed-in user's reading sessions from
 * the last 30 days, along with the session manager's vitals, and passes each change to subclasses
 * through resetState followed by updateStats or updateVitals. onResume starts the sessions query
 * at once if a user is loaded; otherwise it registers a user listener that starts the query when a
 * user document arrives. onResume also registers the vitals listener. onViewCreated sets year and
 * yearlyCollection for subclasses, and onDestroyView detaches all three listeners. Each stream's
 * handler runs under its own lock, so deliveries on one stream never overlap.
 */
package app.feed

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.core.FieldFilter
import main.ui.MainFragment
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class BaseGoalFragment : ParcelableHolder(), ViewPager.OnPageChangeListener {

    /**
     * Replaced only through setSessions, and subclasses read it in updateStats.
     */
    protected var sessions: BVDocuments? = null
        private set
    protected var vitals: BVDocuments? = null
        private set
    /**
     * Kept so that loadRecentGoals and onDestroyView can detach sessionsListener from the previous
     * query before it is replaced or dropped.
     */
    private var query: BVDocuments.Query? = null
    protected var year = 0
        private set
    /**
     * Assigned in onViewCreated, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var yearlyCollection: YearlyStatusBookCollection


    private val vitalsLock = ReentrantLock()
    private val sessionsLock = ReentrantLock()
    private val userLock = ReentrantLock()

    abstract fun resetState()
    abstract fun updateStats()
    abstract fun updateVitals()

    /**
     * Stored as a field so the same instance can be passed to both addListener and removeListener.
     */
    private val sessionsListener = BVDocuments.Query.Listener { e, documents ->
        this@BaseGoalFragment.handleSessions(
            e,
            documents
        )
    }
    private val vitalsListener =
        BVDocuments.Query.Listener { e, documents -> this.handleVitals(e, documents) }

    private fun handleSessions(e: Throwable?, documents: BVDocuments?) {
        sessionsLock.withLock {
            // The error argument is never inspected, and a null delivery leaves the previous
            // sessions in place.
            if (documents != null) {
                this.setSessions(documents)
            }
        }
    }

    // The lock taken here is released when the callback returns.
    private val userListener = BVDocument.Query.Listener { e, document ->
        userLock.withLock {
            // The cast throws if the delivered document is null or not a User.
            val user = document as User
            loadRecentGoals()
        }
    }

    private fun handleVitals(e: Throwable?, documents: BVDocuments?) {
        vitalsLock.withLock {
            if (documents != null) {
                setVitals(documents)
            }
        }
    }

    private fun setSessions(documents: BVDocuments?) {
        // Equal collections are skipped, so a repeated identical delivery does not redraw;
        // resetState always runs before updateStats.
        if (documents == null || documents != this.sessions) {
            this.sessions = documents
            this.resetState()
            this.updateStats()
        }
    }

    private fun setVitals(documents: BVDocuments?) {
        if (documents == null || documents != this.vitals) {
            this.vitals = documents
            this.resetState()
            this.updateVitals()
        }
    }

    /**
     * Returns without querying if there is no user or the user has no id; otherwise it swaps in a
     * fresh query. For example, run on March 31, the query keeps sessions with timestamps strictly
     * after March 1 at the same clock time, in ascending order.
     */
    fun loadRecentGoals() {
        val currentUser = mainApplication.sessionManager.user
        if (currentUser == null) {
            return
        }
        val currentUserId = currentUser.documentId ?: return


        // Get all the reading sessions from the last 30 days.
        val cal: Calendar = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -30)
        // Detaching first stops the old query from calling handleSessions after it is replaced.
        query?.removeListener(sessionsListener)
        query = BVDocuments.getQuery(
            "PageGoals",
            "session",
            true,
            arrayOf(
                BVDocuments.Where(
                    "user",
                    FieldFilter.Operator.EQUAL,
                    currentUserId
                ), BVDocuments.Where("timestamp", FieldFilter.Operator.GREATER_THAN, cal.time)
            ),
            arrayOf(BVDocuments.Order("timestamp", Query.Direction.ASCENDING)),
            true,
            ReadingSession::class.java
        )
        query?.addListener(sessionsListener)
    }

    override fun onResume() {
        super.onResume()
        val parentFragment = parentFragment
        if (parentFragment is MainFragment) {
            parentFragment.addFragment(this)
        }

        val sessionManager = mainApplication.sessionManager
        if (sessionManager?.user == null) {
            Log.d("JDOE", "User not available yet, we need to prepare a listener")
            mainApplication.sessionManager?.addDocumentListener(userListener)
        } else {
            loadRecentGoals()
        }

        // Registered on every resume, whether or not a user is loaded yet.
        mainApplication.sessionManager.addDocumentsListener(vitalsListener)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        year = GregorianCalendar()[Calendar.YEAR]
        // The collection targets the current year and the finished status, and PageStatsFragment
        // filters vitals by it.
        yearlyCollection = YearlyStatusBookCollection(year, Vital.Status.finished, "", 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        query?.removeListener(sessionsListener)
        // Cleared so that a later loadRecentGoals has no stale query to detach from.
        query = null

        mainApplication.sessionManager.removeDocumentsListener(vitalsListener)
        mainApplication.sessionManager.removeDocumentListener(userListener)
    }

    override fun getScreenName() = "goals"
    override fun getFragmentName() = "PageGoals"

}
