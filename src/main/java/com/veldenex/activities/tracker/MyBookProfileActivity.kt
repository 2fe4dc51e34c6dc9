/*
 * Shows one tracked book's profile: its cover, status, start and finish dates and its reading
 * sessions, and lets the user change status, dates and collections or delete the book or a
 * session. Callers go through createIntent, which registers a VitalModel in the application's
 * view-model provider and passes only the book id; onCreate reads that id, and a one-shot observer
 * copies the model's Vital into this activity and triggers bindViews. bindViews paints the views
 * and attaches a listener to the book's session query, whose snapshots land in sessions and are
 * split by reloadSessions into the list and the start/resume button. Edits change the held Vital
 * in place, submit write jobs through RequestManager and rebind without waiting; going back
 * removes the cached model.
 */
package com.veldenex.activities.tracker

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.binding.MyBookProfileBinding
import app.dialogs.BottomDialog
import app.dialogs.CenteredDialog
import app.dialogs.TimePickerDialog2
import app.lists.SessionAdapter
import app.lists.SessionViewHolder
import app.tasks.ParallelTask
import app.tasks.TaskListener
import app.ui2.BaseActivity
import app.util.ImageUtils
import app.util.ViewUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.veldenex.MainApplication
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.Analytics.ClickId
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.google.firebase.firestore.Query
import com.underline.booktracker.R
import data.request.RequestManager
import data.request.Request
import paywall.PaywallManager
import viewmodels.DiscoverModel
import viewmodels.VitalModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the SessionListener handed to SessionAdapter, so row taps and row option taps from the
 * list arrive in onSessionClick and onSessionOptionsClick.
 */
class MyBookProfileActivity : BaseActivity(), SessionViewHolder.SessionListener {

    /**
     * Filled in onCreate from the "BOOK" extra and used as the key for VitalModel.makeId; reading
     * it before onCreate throws.
     */
    private lateinit var bookId: String
    private lateinit var binding: MyBookProfileBinding
    /**
     * Stays null until BookVitalObserver delivers a value; most handlers below return early while
     * it is null, so the screen is inert until then.
     */
    private var vital: Vital? = null

    /**
     * Latest snapshot of this book's sessions; starts empty, is replaced on each query callback
     * and is also trimmed locally when a session is deleted.
     */
    private var sessions: BVDocuments = BVDocuments()
    /**
     * On an error the previous sessions are kept as they are; a null snapshot becomes an empty
     * collection, which empties the list.
     */
    private val sessionsListener = BVDocuments.Query.Listener { error, data ->

        if (error != null) {
            return@Listener
        }

        this.sessions = data ?: BVDocuments()
        reloadSessions()

    }

    private var sessionAdapter: SessionAdapter? = null
    /**
     * Set when a row's options sheet opens and read later by editSession and confirmDeleteSession;
     * it is not cleared after the sheet closes.
     */
    private var selectedSession: ReadingSession? = null
    /**
     * Either the first untimed session found by reloadSessions or the session just created by
     * markReading; when non-null the start button resumes it instead of creating a new one.
     */
    private var lastSession: ReadingSession? = null

    /**
     * Removes itself on its first callback, so later changes to vitalLive are not applied here; a
     * null value leaves vital unset and nothing is bound.
     */
    private class BookVitalObserver(private val model: VitalModel, private val activity: MyBookProfileActivity): Observer<Vital> {
        override fun onChanged(vital: Vital?) {

            model.vitalLive.removeObserver(this)

            if (vital == null) {
                return
            }

            activity.vital = vital
            activity.bindViews()

        }
    }

    override fun getAnalyticsScreenName(): String {
        return "feed"
    }

    override fun getAnalyticsTag(): String? {
        // Null when no model is registered for bookId or the model holds no value yet.
        return getViewModel()?.vitalLive?.value?.documentDbId
    }

    override fun getAnalyticsExtra(): String? {

        val vital = getViewModel()?.vitalLive?.value ?: return null

        // Strips the "book/" prefix, so a reference of "book/abc" becomes "abc"; a null book
        // reference gives null.
        return vital.book?.replace("book/", "")

    }

    override fun getScreenId(): String {
        return "book"
    }

    override fun getWatchDogPrefix(): String {
        return "BookProfileActivity"
    }

    override fun initViews() {
        // onCreate touches binding right after super.onCreate, so this inflation has to have run
        // by then.
        binding = MyBookProfileBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The non-null assertion throws when the activity is started without the "BOOK" extra;
        // createIntent sets it.
        this.bookId = intent.getStringExtra("BOOK")!!

        binding.dismissIcon.setOnClickListener(::onBackClick)

        // Passing this activity as the listener routes session row clicks back to onSessionClick
        // and onSessionOptionsClick.
        this.sessionAdapter = SessionAdapter(instanceName, this)

        binding.sessionList.adapter = sessionAdapter
        binding.sessionList.layoutManager = BVLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        binding.viewAllNotes.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {

                // Opens notes with no session, unlike onSessionClick, which passes the tapped one.
                val vital = vital ?: return

                this@MyBookProfileActivity.startActivity(
                    MyNotesActivity.createIntent(
                        this@MyBookProfileActivity,
                        vital,
                        null
                    ), makeTransitionBundle(this@MyBookProfileActivity)
                )

            }
        })

        binding.threeDotsIcon.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                showBookOptions()
            }
        })

        binding.startSessionButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                startOrResumeSession()
            }
        })

        binding.wantToReadButton.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                Analytics.getInstance().logClick(Analytics.ClickId.mark_to_read, analyticsContext)
                setBookStatus(Vital.Status.toRead)
            }
        })

        binding.readBookButton.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                Analytics.getInstance().logClick(Analytics.ClickId.mark_read, analyticsContext)
                setBookStatus(Vital.Status.finished)
            }
        })

        binding.bookCoverStartedContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                Analytics.getInstance().logClick(Analytics.ClickId.set_start_date, analyticsContext)
                // The picker starts on the current start date, or none when it is unset.
                openDatePicker(R.string.book_profile_cover_started, DateField.started, vital?.startedAt)
            }
        })

        binding.bookCoverFinishedContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                Analytics.getInstance().logClick(Analytics.ClickId.set_finished_date, analyticsContext)
                openDatePicker(R.string.finished, DateField.finished, vital?.finishedAt)
            }
        })

        // Runs last, after every click listener is in place, so the views are ready when the first
        // Vital arrives.
        observeBook()

    }

    override fun finish() {
        super.finish()
        // Pairs with makeTransitionBundle: the screen slides out vertically while the one
        // underneath stays put.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Results that arrive before the Vital has loaded are dropped.
        val vital = this.vital ?: return

        if (requestCode == ADD_TO_COLLECTION) {

            // Both extras come from the collection picker and either may be missing; the status is
            // overwritten only when one is returned.
            val addedCollection = data?.getStringExtra("RET_COLLECTION_ID")
            val addedStatus = data?.getStringExtra("RET_COLLECTION_STATUS")

            if (addedStatus != null) {
                vital.status = addedStatus
            }

            if (addedCollection != null) {
                // Reads the list, appends the returned id and writes it back through the property
                // before saving.
                val existingCollections = vital.bookCollections
                existingCollections.add(addedCollection)
                vital.bookCollections = existingCollections
            }

            vital.writeInCloudDB(this)

        }

        // A RESTART_READING result starts a fresh session through markReading.
        if (requestCode == RESTART_READING) {
            markReading()
        }

    }

    override fun onBackPressed() {

        // Removes the cached VitalModel before the activity goes away; this runs only on the back
        // path, not on other calls to finish.
        clearCachedBook()
        super.onBackPressed()

    }

    override fun onResume() {
        super.onResume()
        // Redraws from the held Vital on each resume and does nothing until the observer has
        // delivered one.
        bindViews()
    }

    override fun onSessionClick(session: ReadingSession) {

        val vital = this.vital ?: return

        this.startActivity(
            MyNotesActivity.createIntent(this, vital, session),
            makeTransitionBundle(this)
        )

    }

    override fun onSessionOptionsClick(session: ReadingSession) {

        // Stored so the edit or delete handlers still know which session the sheet was opened for
        // after it closes.
        this.selectedSession = session

        val option1 = BottomDialog.BottomOption(ClickId.edit_session, R.drawable.bottom_edit, R.string.edit)
        val option2 = BottomDialog.BottomOption(ClickId.delete_session, R.drawable.bottom_delete, R.string.delete).withColor(R.color.red)

        BottomDialog(
            Analytics.Name.profile_options.name,
            analyticsContext,
            this,
            mutableListOf(option1, option2),
            this::onSessionOptionSelected
        ).show()

    }

    /**
     * Stores the enum's name as the status string, submits the write and rebinds at once with the
     * local value, without waiting for the write to finish.
     */
    private fun setBookStatus(status: Vital.Status) {

        val vital = this.vital ?: return

        vital.status = status.name

        RequestManager.getInstance().submit(
            vital.getWriteJob(instanceName, this)
        )

        bindViews()

    }

    private fun startOrResumeSession() {

        // With no untimed session to resume, a start is logged and goes through the paywall check;
        // otherwise the existing untimed session is opened.
        if (lastSession == null) {

            Analytics.getInstance().logClick(Analytics.ClickId.start_session, analyticsContext)

            val adjustEvent = AdjustEvent("YOUR_ADJUST_EVENT_TOKEN")
            Adjust.trackEvent(adjustEvent)

            PaywallManager.getInstance(this).checkAccessAsync(this, PaywallManager.Feature.session) { access ->

                if (!access) {
                    markReading()
                }
            }

        } else {
            Analytics.getInstance().logClick(Analytics.ClickId.resume_session, analyticsContext)
            onSessionClick(lastSession!!)
        }

    }

    /**
     * The picker's answer comes back through onActivityResult under ADD_TO_COLLECTION.
     */
    private fun launchCollectionPicker() {

        startActivityForResult(
            BookCollectionListActivity.createIntent(this, true),
            ADD_TO_COLLECTION,
            BookCollectionListActivity.createTransitionOptions(this)
        )

    }

    /**
     * Returns null when the provider holds no model under this book's id; observeBook then returns
     * early and the screen is never bound.
     */
    private fun getViewModel(): VitalModel? {

        val app = mainApplication
        return app.getViewModel(VitalModel.makeId(bookId)) as VitalModel?

    }

    private fun observeBook() {

        val model = getViewModel() ?: return

        // Shows the cached title straight away, before the observer delivers the full Vital.
        binding.bookTitle.text = model.vitalLive.value?.bookTitle
        model.vitalLive.observe(this, BookVitalObserver(model, this))

    }

    private fun clearCachedBook() {

        val app = mainApplication
        // Removes the model that createIntent registered, under the same key getViewModel uses.
        app.viewModelProvider.remove(VitalModel.makeId(bookId))

    }

    /**
     * Bounds depend on the field: for started the lower bound is null and the upper bound is the
     * finish date; for finished the lower bound is the start date and the upper bound is the
     * current time.
     */
    private fun openDatePicker(titleRes: Int, type: DateField, date: Date?) {

        val minFinishedAt = if (type != DateField.started) vital?.startedAt else null
        val maxFinishedAt = if (type == DateField.finished) Date() else vital?.finishedAt

        TimePickerDialog2(
            Analytics.Name.cover.name,
            analyticsContext,
            this, titleRes, date, minFinishedAt, maxFinishedAt) { picked ->
            onDateSelected(type, picked)
        }.show()

    }

    private fun reloadSessions() {

        // Cleared first so a resume target from an earlier snapshot does not survive one that has
        // no untimed sessions.
        this.lastSession = null

        // Sessions with zero reading seconds count as untimed; every other session is timed, so
        // each document lands in exactly one group.
        val timedSessions = sessions.filterBy(::isTimedSession)
        val untimedSessions = sessions.filterBy(::isUntimedSession)

        // The empty-state toggle is posted to the main looper, so it runs after this method
        // returns.
        Handler(Looper.getMainLooper()).post {
            onUpdateEmptyState(timedSessions)
        }

        // The first untimed session becomes the resume target and relabels the button.
        if (untimedSessions.size > 0) {

            this.lastSession = untimedSessions[0] as ReadingSession
            binding.startSessionButton.text = this.getString(R.string.resume_session)

        } else if (vital!!.lastPage > 0) {
            binding.startSessionButton.text = this.getString(R.string.resume_session_with_page)
                .replace("%page", "" + vital!!.lastPage)
        }

        // Only timed sessions reach the list; untimed ones just drive the start/resume button.
        sessionAdapter?.setSessions(timedSessions)
        sessionAdapter?.notifyDataSetChanged()

    }


    private fun bindViews() {

        val vital = this.vital ?: return

        ImageUtils.loadImageWithPlaceholder(instanceName, vital.bookThumbnailUrl, false, R.drawable.placeholder_book, binding.noFeedThumbnail)

        // A status of all or no status shows both quick-mark buttons; any other status hides them.
        if (vital.status == Vital.Status.all.name || vital.status == null) {
            binding.wantToReadButton.visibility = View.VISIBLE
            binding.readBookButton.visibility = View.VISIBLE
        } else {
            binding.wantToReadButton.visibility = View.GONE
            binding.readBookButton.visibility = View.GONE
        }

        // While reading, the status chip and info block are hidden, and the progress bar appears
        // only when the progress rounds down to more than zero.
        if (vital.status == Vital.Status.reading.name) {

            binding.vitalStatus.visibility = View.GONE
            binding.bookInfoContainer.visibility = View.GONE
            binding.progressBar.visibility = if (vital.readingProgress.toInt() > 0) View.VISIBLE else View.GONE
            binding.progressBar.progress = vital.readingProgress.toInt()
            binding.startSessionButton.visibility = View.VISIBLE

        } else {

            binding.vitalStatus.visibility = View.VISIBLE

            val resources: Resources = resources
            // Resources are looked up by name: a string named after the status, and a drawable
            // named "background_status_" plus the lowercased status, e.g. "finishLater" gives
            // "background_status_finishlater".
            val statusResource = resources.getIdentifier(vital.status.orEmpty(), "string", packageName)
            val backgroundResource = resources.getIdentifier("background_status_" + vital.status.orEmpty().lowercase(Locale.ROOT), "drawable", packageName)

            // getIdentifier returns 0 when no resource has that name, so a status without both
            // resources, including a null one, hides the chip.
            if (statusResource > 0 && backgroundResource > 0) {
                binding.vitalStatus.text = this.getString(statusResource)
                binding.vitalStatus.background = ResourcesCompat.getDrawable(resources, backgroundResource, null)
            } else {
                binding.vitalStatus.visibility = View.GONE
            }

            binding.bookInfoContainer.visibility = View.VISIBLE
            binding.progressBar.visibility = View.GONE

            // A finished book has no start button; every other non-reading status shows it.
            if (vital.status == Vital.Status.finished.name) {
                binding.startSessionButton.visibility = View.GONE
            } else {
                binding.startSessionButton.visibility = View.VISIBLE
            }

        }

        if ( vital.status == Vital.Status.reading.toString()) {
            binding.bookReadingDetails.visibility = View.GONE
        } else {
            // The pattern is formatted with the device's default locale, so month abbreviations
            // follow the system language.
            val dateFormat: DateFormat = SimpleDateFormat("d MMM yyyy")
            binding.bookReadingDetails.visibility = View.VISIBLE
            if (vital.startedAt != null) { binding.bookCoverStarted.text = dateFormat.format(vital.startedAt!!) } else { binding.bookCoverStarted.text = "+ Add date" }
            if (vital.finishedAt != null) { binding.bookCoverFinished.text = dateFormat.format(vital.finishedAt!!) } else { binding.bookCoverFinished.text = "+ Add date" }
        }

        binding.noFeedBookTitle.text = vital.bookTitle
        binding.noFeedAuthors.text = vital.bookAuthorsCSV

        // Queries the book's session subcollection newest first and feeds each snapshot to
        // sessionsListener.
        BVDocuments.getQuery(
            "UserAlarms", "vital/" + vital.documentDbId + "/session",
            arrayOf(BVDocuments.Order("timestamp", Query.Direction.DESCENDING)),
            true,
            ReadingSession::class.java
        ).addListener(sessionsListener)

    }

    /**
     * The casts hold because the query requests ReadingSession documents; any other document type
     * would throw here.
     */
    private fun isUntimedSession(it: BVDocument): Boolean {
        return (it as ReadingSession).readingSeconds == 0
    }

    private fun isTimedSession(it: BVDocument): Boolean {
        return (it as ReadingSession).readingSeconds != 0
    }

    private fun onDateSelected(type: DateField, date: Date?) {

        val vital = this.vital ?: return
        // A cancelled or empty pick changes nothing and writes nothing.
        val actualDate = date ?: return

        if (type == DateField.started) {

            // Setting only the start date leaves the status as it is.
            vital.startedAt = actualDate

        } else {

            vital.finishedAt = actualDate

            // Set book as finished
            val bookWasNotMarkedFinished = vital.isNot(Vital.Status.finished)
            // Choosing a finish date also marks the book finished if it was not already.
            if (bookWasNotMarkedFinished) {
                vital.status = Vital.Status.finished.toString()
            }

            // Set book finished on certain year
            val calendar: Calendar = Calendar.getInstance()
            // Calendar.getInstance uses the default time zone, so the year comes from the picked
            // date as seen on this device.
            calendar.time = actualDate

            val statusCollection = YearlyStatusBookCollection(calendar[Calendar.YEAR], Vital.Status.finished, "", 0)
            val userCollections = vital.bookCollections

            // Checked first so the year's collection id is not added twice.
            if (!userCollections.contains(statusCollection.id)) {
                userCollections.add(statusCollection.id)
            }

            // Every finished-year id ("<year>_finished") other than this year's is dropped, while all
            // other collections are kept. So changing the finish date moves the book from any earlier
            // finished-year collection into the one for the new year.
            vital.bookCollections = userCollections.filterTo(ArrayList()) { !(it.endsWith("_" + Vital.Status.finished.name) && it != statusCollection.id) }

        }

        // One write carries every change made above, then the views are redrawn from the local
        // Vital.
        RequestManager.getInstance().submit(vital.getWriteJob(instanceName, this))
        bindViews()

    }

    private fun onUpdateEmptyState(sessions: BVDocuments) {

        // The list and its title are shown or hidden together, based on how many timed sessions
        // there are.
        val sessionCount = sessions.size

        if (sessionCount == 0) {
            binding.sessionList.visibility = View.GONE
            binding.sessionsListTitle.visibility = View.GONE
        } else {
            binding.sessionList.visibility = View.VISIBLE
            binding.sessionsListTitle.visibility = View.VISIBLE
        }

    }

    private fun onSessionOptionSelected(option: BottomDialog.BottomOption?) {

        // Dialog callbacks can arrive after the activity has ended, and a null option (dismissal)
        // does nothing.
        if (!isAlive || option == null) {
            return
        }

        // Options are told apart by their label resource, so an option with any other label falls
        // through without effect.
        when (option.labelRes) {
            R.string.edit -> editSession()
            R.string.delete -> confirmDeleteSession()
        }


    }

    fun editSession() {

        // Uses the session remembered by onSessionOptionsClick.
        val session = selectedSession ?: return

        startActivity(
            EditSessionActivity.createIntent(this, session),
            makeTransitionBundle(this)
        )

    }


    /**
     * Creates a new session from the book's id, user and last page and submits one ParallelTask
     * under FailurePolicy.IF_ANY_FAILED that also uploads a local cover and sets the status to
     * reading where needed; when the session write succeeds, the new session is opened.
     */
    private fun markReading() {

        val vital = this.vital ?: return

        val session = ReadingSession(vital.documentDbId, vital.user, vital.lastPage)
        val sessionWriteJob = session.getWriteJob(instanceName, this).getRoot()

        val onSessionResult : TaskListener<BVDocument> = object: TaskListener<BVDocument>(){
            override fun onSuccess(data: BVDocument?) {
                super.onSuccess(data)
                this@MyBookProfileActivity.lastSession = data as ReadingSession
                if (this@MyBookProfileActivity.lastSession != null) {
                    // Storing the new session as lastSession turns the start button into resume
                    // mode, then opens it as if its row had been tapped.
                    onSessionClick(this@MyBookProfileActivity.lastSession!!)
                }
            }
        }

        sessionWriteJob.addListener(onSessionResult)

        val actions = ParallelTask(ParallelTask.FailurePolicy.IF_ANY_FAILED, sessionWriteJob)

        // Cover still points to a local file
        if (vital.bookThumbnailUrl.startsWith("file://")) {
            // The upload takes the local cover URL and the book's documentId.
            actions.addTask(mainApplication.dataStore.newUrlUploadTask(instanceName, this, vital.bookThumbnailUrl, vital.documentId).getRoot())
        }

        // Flag book as reading
        if (vital.isNot(Vital.Status.reading)) {
            // The status is changed in place before its write job is built, so that job carries
            // the new value; no status write is added when the book is already reading.
            vital.status = Vital.Status.reading.toString()
            actions.addTask(vital.getWriteJob(instanceName, this).getRoot())
        }

        RequestManager.getInstance().submit(Request(instanceName, actions))

    }

    private fun onDeleteSessionResult(session: ReadingSession, d: CenteredDialog, c: CenteredDialog.CenteredOption?) {

        if (!isAlive || c == null) {
            return
        }

        // Only the yes_delete option acts; any other option leaves the session alone.
        if (c.textRes == R.string.yes_delete) {

            if (!isAlive) {
                return
            }

            // The delete is submitted, and the local list is trimmed and redrawn at once, without
            // waiting for the next query snapshot.
            RequestManager.getInstance().submit(session.getDeleteJob(instanceName, this))
            sessions.remove(session)
            reloadSessions()

        }

    }

    private fun confirmDeleteSession() {

        // Captured now, so the dialog deletes this session even if selectedSession changes while
        // the dialog is open.
        val selectedSession = this.selectedSession ?: return

        val options: Array<CenteredDialog.CenteredOption> = arrayOf(
            CenteredDialog.CenteredOption(ClickId.yes, R.string.yes_delete, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
            CenteredDialog.CenteredOption(
                ClickId.no,
                R.string.not_now,
                R.style.link_blue,
                0,
                0
            )
        )

        CenteredDialog(
            Analytics.Name.delete,
            analyticsContext,
            this, contentView,
            getString(R.string.delete_reading_session_title),
            getString(R.string.delete_reading_session_description),
            options, { d, c ->
                this.onDeleteSessionResult(selectedSession, d, c)
            }).show()

    }

    private fun onDeleteBookResult(
        vital: Vital,
        d: CenteredDialog,
        c: CenteredDialog.CenteredOption?
    ) {

        if (!isAlive || c == null) {
            return
        }

        // Only the confirm option deletes; any other option leaves the book alone.
        if (c.textRes == R.string.delete_popup_book_confirm) {
            RequestManager.getInstance().submit(vital.getDeleteJob(instanceName, this))
            // The back step waits 50 ms and goes through onBackPressed, which also removes the
            // cached model; the handler is bound to the looper of the calling thread.
            Handler().postDelayed({
                if (isAlive) {
                    onBackPressed()
                }
            }, 50)
        }

    }

    private fun confirmDeleteBook() {

        val vital = this.vital ?: return
        val options: Array<CenteredDialog.CenteredOption> = arrayOf(
            CenteredDialog.CenteredOption(ClickId.yes, R.string.delete_popup_book_confirm, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
            CenteredDialog.CenteredOption(
                ClickId.no,
                R.string.delete_popup_cancel,
                R.style.link_blue,
                0,
                0
            )
        )

        CenteredDialog(
            Analytics.Name.delete,
            analyticsContext,
            this, contentView,
            getString(R.string.delete_popup_book_title).replace("%quantity", getString(R.string.book)),
            getString(R.string.delete_popup_book_description),
            options,
            { d, c-> onDeleteBookResult(vital, d, c)}).show()

    }

    private fun onBookOptionSelected(option: BottomDialog.BottomOption?) {

        if (!isAlive || option == null) {
            return
        }

        // Each branch logs its click and dispatches on the option's label resource.
        when (option.labelRes) {

            R.string.book_add_to_collection -> {
                Analytics.getInstance().logClick(Analytics.ClickId.more_add_to_list, analyticsContext)
                launchCollectionPicker()
            }

            R.string.book_mark_finish_later -> {
                Analytics.getInstance().logClick(Analytics.ClickId.more_mark_finished_later, analyticsContext)
                setBookStatus(Vital.Status.finishLater)
            }

            R.string.book_mark_finished -> {
                Analytics.getInstance().logClick(Analytics.ClickId.more_mark_finished, analyticsContext)
                setBookStatus(Vital.Status.finished)
            }

            R.string.book_remove -> {
                Analytics.getInstance().logClick(Analytics.ClickId.more_delete_book, analyticsContext)
                confirmDeleteBook()
            }

        }

    }

    private fun showBookOptions() {

        val vital = this.vital ?: return
        val items: MutableList<BottomDialog.BottomOption> = mutableListOf()
        val onBookOptionClick: (option: BottomDialog.BottomOption?) -> Unit = this::onBookOptionSelected

        // A finished book offers neither mark option, a finishLater book offers only mark
        // finished, and any other status offers both; add to collection is always listed.
        if (vital.status != Vital.Status.finished.name && vital.status != Vital.Status.finishLater.name) {
            items.add(BottomDialog.BottomOption(ClickId.mark_finish_later, 0, R.string.book_mark_finish_later))
        }
        if (vital.status != Vital.Status.finished.name) {
            items.add(BottomDialog.BottomOption(ClickId.mark_finished, 0, R.string.book_mark_finished))
        }

        items.add(BottomDialog.BottomOption(ClickId.add_to_collection, 0, R.string.book_add_to_collection))

        // Delete is offered only when the Vital is already stored in the database.
        if (vital.isDocumentInDatabase) {
            val deleteOption = BottomDialog.BottomOption(ClickId.delete_book, R.drawable.bottom_delete, R.string.book_remove)
            deleteOption.withColor(R.color.red)
            items.add(deleteOption)
        }

        BottomDialog(
            Analytics.Name.profile_options.name,
            analyticsContext,
            this,
            items,
            onBookOptionClick
        ).show()

    }

    /**
     * Routes the dismiss icon through onBackPressed, so the cached model is removed as it is for
     * the system back.
     */
    private fun onBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressed()
    }

    /**
     * Tells openDatePicker and onDateSelected which of the two dates is being edited.
     */
    private enum class DateField {
        started, finished
    }

    companion object {

        /**
         * Request codes matched against requestCode in onActivityResult.
         */
        private const val ADD_TO_COLLECTION: Int = 800
        private const val RESTART_READING: Int = 802

        @JvmStatic
        fun makeTransitionBundle(context: Context): Bundle {
            // The entering screen slides in vertically while the current one stays; finish plays
            // the reverse.
            return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
        }

        @JvmStatic
        fun createIntent(context: Context, item: Vital): Intent {

            val intent = Intent(context, MyBookProfileActivity::class.java)

            val app = context.applicationContext as MainApplication
            app.viewModelProvider.addModel(VitalModel(item))

            intent.putExtra("BOOK", item.documentDbId)
            return intent

        }
    }

}
