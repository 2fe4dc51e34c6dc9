/*
 * Shows the notes of one book record (a Vital) and, optionally, one reading session. createIntent
 * registers a VitalNotesModel with the application's model provider and passes only its id, which
 * onCreate reads back to find the model. Each document type's list fills its own slot; once every
 * slot has arrived they are merged, sorted by time and shown with an empty draft idea as the last
 * row, and later inserts go just before it. Ending a session runs page pickers and a reflect
 * screen, whose result writes the session, the book and an optional quick idea together. The model
 * is removed from the provider on back press or when the session is deleted.
 */
package com.veldenex.activities.tracker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldenex.MainApplication
import com.veldenex.activities.input.InputActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import app.binding.NotesActivityBinding
import app.dialogs.BottomDialog
import app.dialogs.BottomDialog.BottomOption
import app.dialogs.PagePickerDialog
import app.documents.list.DocumentList
import app.lists.NotesAdapter
import app.lists.NotesAdapter.NoteListener
import app.models.Model
import paywall.PaywallManager
import data.request.Request
import data.request.RequestListener
import data.request.RequestManager
import app.review.ReviewManager
import app.tasks.ParallelTask
import app.tasks.TaskListener
import app.ui2.BaseActivity
import app.util.ViewUtils.DebouncedClickListener
import viewmodels.VitalNotesModel
import app.vital.model.VitalViewModel
import java.util.Calendar
import java.util.Date
import java.util.concurrent.locks.ReentrantLock

/**
 * Acts as the NotesAdapter's NoteListener. Short clicks on highlights, quotes and ideas select the
 * document and offer deletion; long clicks on highlights and ideas write their current content.
 */
class MyNotesActivity : BaseActivity(), NoteListener {
    private lateinit var binding: NotesActivityBinding

    private var vital: Vital? = null
    private var session: ReadingSession? = null
    /**
     * After loading, the last element is the draft idea, which is why inserts elsewhere use index
     * size - 1.
     */
    private var documents = BVDocuments()          // final docs sorted by timestamp
    /**
     * Key into the application's model provider. viewModel looks the model up on every access, so
     * it yields null once clearModel has run.
     */
    private lateinit var myModelId: String
    private var adapter: NotesAdapter? = null
    /**
     * Target of the delete option; set by the click callbacks and cleared after a successful
     * delete.
     */
    private var selectedDocument: BVDocument? = null
    /**
     * One entry per DocumentType, indexed by ordinal; null means that type has not delivered a
     * list yet.
     */
    private val slots = arrayOfNulls<DocumentList>(VitalViewModel.DocumentType.values().size)
    /**
     * Guards slots. Being reentrant, it lets setSlotDocuments call allSlotsLoaded, which locks
     * again on the same thread.
     */
    private val lock = ReentrantLock()
    /**
     * Drives the live timer. It is created only when a running session is shown, hence the
     * isInitialized checks.
     */
    private lateinit var handler: Handler

    private val viewModel: VitalNotesModel?
        get() = mainApplication.getViewModel(myModelId) as VitalNotesModel?

    override fun getScreenId() = "notes"
    override fun getAnalyticsScreenName() = "book"

    override fun initViews() {
        binding = NotesActivityBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is the model id set by createIntent; the !! throws if the activity is started
        // without it.
        myModelId = intent.getStringExtra(SESSION)!!

        adapter = NotesAdapter(instanceName, this)
        binding.dismiss.setOnClickListener(
            object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    onBackPressed()
                }
            }
        )
        binding.threeDots.setOnClickListener(
            object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    showSessionOptions()
                }
            }
        )
        binding.addCard.setOnClickListener(
            object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    showAddHighlightDialog()
                }
            }
        )

        binding.endSession.setOnClickListener(
            object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    showEndPageDialog()
                }
            }
        )

        binding.notesList.setAdapter(adapter)
        binding.notesList.setLayoutManager(BVLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        // Runs after the adapter is attached, because loaded documents are pushed straight into
        // it.
        observeSession()
    }

    override fun getWatchDogPrefix(): String {
        return "MyNotesActivity"
    }

    override fun getAnalyticsExtra(): String? {
        // Strips the vital/ prefix from the session's vital path, so vital/abc is reported as abc.
        return viewModel?.sessionLive?.value?.vital?.replace("vital/", "")
    }

    override fun getAnalyticsTag(): String? {
        return viewModel?.sessionLive?.value?.documentDbId
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for every request code.
        if (data == null || resultCode != RESULT_OK) return
        when (requestCode) {
            HIGHLIGHT_ACTIVITY -> {
                handleHighlightResult(data)
            }

            SESSION_ACTIVITY -> {
                saveSessionResult(data)
            }

            SCAN_ACTIVITY -> {
                // A scan result reopens the input screen rather than saving anything here.
                launchInputActivity()
            }
        }
    }

    override fun onHighlightClick(highlight: Highlight?) {
        selectedDocument = highlight
        showDocumentOptions()
    }

    override fun onIdeaLongClick(note: Idea?) {
        Log.d("MARIUS", "onContentUpdated" + note!!.content)
        RequestManager.getInstance().submit(note.getWriteJob(instanceName, this))

        // if this is from draft idea, we need to insert a new empty idea
        if (documents[documents.size - 1].documentId == note.documentId) {
            // The edited instance replaces the draft and a fresh draft is appended, so an empty
            // row always stays at the bottom.
            documents[documents.size - 1] = note
            addEmptyIdea()
            adapter!!.setNotes(documents)
            adapter!!.notifyItemChanged(documents.size - 1)
        }
    }

    override fun onQuoteClick(quote: Quote?) {
        selectedDocument = quote
        showDocumentOptions()
    }

    override fun onHighlightLongClick(highlight: Highlight?) {
        Log.d("MARIUS", "onContentUpdated" + highlight!!.content)
        RequestManager.getInstance().submit(highlight.getWriteJob(instanceName, this))
    }

    override fun onIdeaClick(note: Idea?) {
        // trigger the delete process
        selectedDocument = note
        showDocumentOptions()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the superclass handles back, so viewModel returns null from then on.
        clearModel()
    }

    override fun onDestroy() {
        if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Builds an unsaved Idea with empty content for the vital's user and document, tied to the
     * current session if there is one. It is only added to the list, never written here.
     */
    private fun addEmptyIdea() {
        val user = vital!!.user
        val documentId = vital!!.documentId
        val draftIdea = Idea(user, documentId)
        draftIdea.content = ""
        if (session != null) {
            draftIdea.session = session!!.documentDbId
        }
        documents.add(draftIdea)
    }

    private fun showEndPageDialog() {
        if (session == null) return
        val myVital = vital ?: return

        // The estimated page seeds the picker, and the !! throws if it is missing. For an
        // estimated page of 120, the picker receives 120, the session's start page and 170.
        val startPage = session!!.estimatedPage!!.toInt()
        val dialog = PagePickerDialog(
            Analytics.Name.cover.name, analyticsContext, this, R.string.end_session_screen_end_page_count,
            startPage, session!!.startPage, startPage + 50
        ) { page ->
            session?.endPage = page
            // A book whose page count is 0 asks for the total first, then moves on to the reflect
            // screen.
            if (myVital.pageNumber == 0) {
                showTotalPageDialog()
            } else {
                launchReflectActivity()
            }
        }
        dialog.show()
    }

    private fun showTotalPageDialog() {
        if (vital == null) return
        if (session == null) return

        // An end page of 350 keeps 400 and passes 400, 350 and 600. An end page of 480 gives 530,
        // 480 and 730.
        var defaultValue = 400
        if (session!!.endPage > 400) {
            defaultValue = session!!.endPage + 50
        }
        val dialog = PagePickerDialog(
            Analytics.Name.cover.name, analyticsContext, this,
            R.string.end_session_screen_total_page_count, defaultValue,
            session!!.endPage, defaultValue + 200
        ) { page ->
            vital!!.pageNumber = page
            // The new total is written at once, separately from the later session save.
            val bookUpdate = vital!!.getWriteJob(instanceName, this@MyNotesActivity)
            RequestManager.getInstance().submit(bookUpdate)
            launchReflectActivity()
        }
        dialog.show()
    }

    private fun launchReflectActivity() {
        // The result comes back under SESSION_ACTIVITY and is handled by saveSessionResult.
        startActivityForResult(EndSessionReflectActivity.newIntent(this), SESSION_ACTIVITY, EndSessionReflectActivity.makeOpenAnimation(this))
    }

    private fun saveSessionResult(data: Intent) {
        if (session == null) return
        val vital = vital ?: return

        val returnText = data.getStringExtra("ret_text")
        session!!.feeling = data.getStringExtra("ret_feeling")
        session!!.likeMessage = returnText

        // Wall-clock time since the session started, truncated to whole seconds: a start 95,400 ms
        // ago gives 95.
        val seconds = ((Calendar.getInstance().getTime().time - session!!.timestamp.getTime()) / 1000).toInt()
        session!!.readingSeconds = seconds
        val writeSession = session!!.getWriteJob(instanceName, this).root

        // The session write, an optional quick idea and the book update go into one ParallelTask,
        // submitted as a single request under the IF_ANY_FAILED policy.
        val write = ParallelTask<BVDocument>(ParallelTask.FailurePolicy.IF_ANY_FAILED, writeSession)
        if (returnText != "") {
            val quickIdea = Idea(vital.user, vital.documentId, session!!.documentDbId)
            quickIdea.content = returnText

            // Inserted before the draft idea at the end, so it sits at index size - 2 once added.
            documents.add(documents.size - 1, quickIdea)
            adapter!!.setNotes(documents)
            adapter!!.notifyItemInserted(documents.size - 2)
            write.addTask(quickIdea.getWriteJob(instanceName, this).root)
        }

        // The book's last page becomes the session's end page, and its total reading time grows by
        // this session's seconds.
        vital.lastPage = session!!.endPage
        vital.readingSeconds += session!!.readingSeconds
        write.addTask(vital.getWriteJob(instanceName, this@MyNotesActivity).root)

        RequestManager.getInstance().submit(Request(instanceName, write))
        scheduleScanCheck()

        // With readingSeconds now set, updateSessionViews switches to the plain header and stops
        // the timer, unless the session lasted under one second.
        updateSessionViews()
    }

    private fun showDocumentOptions() {
        val options = ArrayList<BottomOption>()
        // Delete is the only option, so any matching choice deletes selectedDocument.
        options.add(BottomOption(Analytics.ClickId.delete_note, R.drawable.bottom_delete, R.string.delete))
        val dialog = BottomDialog(Analytics.Name.profile_options.name, analyticsContext, this, options)
        { option: BottomOption? ->
            if (isAlive() == false) return@BottomDialog
            if (option == null) return@BottomDialog
            if (option.labelRes == R.string.delete) {
                deleteSelectedDocument()
            }
        }
        dialog.show()
    }

    private fun deleteSelectedDocument() {
        val doc = selectedDocument ?: return
        val deleteJob = doc.getDeleteJob(instanceName, this)
        deleteJob.addListener(
            object : RequestListener<BVDocument>() {
                // The list changes only after the delete succeeds.
                override fun onSuccess(status: BVDocument?) {
                    super.onSuccess(status)
                    var index = -1
                    for (i in documents.indices) {
                        // Rows are matched by documentId. If no row matches, the list is left
                        // alone and only the selection is cleared.
                        if (documents[i].documentId == doc.documentId) {
                            index = i
                            break
                        }
                    }
                    if (index >= 0) {
                        documents.removeAt(index)
                        adapter!!.setNotes(documents)
                        adapter!!.notifyItemRemoved(index)
                    }
                    selectedDocument = null
                    Log.d("MARIUS", "DELETE at index " + index)
                }
            }
        )
        RequestManager.getInstance().submit(deleteJob)
    }

    private fun showSessionOptions() {
        val options = ArrayList<BottomOption>()
        // Without a session the dialog opens with no options.
        if (session != null) {
            options.add(BottomOption(Analytics.ClickId.delete_session, R.drawable.bottom_delete, R.string.notes_delete_session))
        }
        val dialog = BottomDialog(Analytics.Name.vital_options.name, analyticsContext, this, options)
        { option: BottomOption? ->
            if (isAlive() == false) return@BottomDialog
            if (option == null) return@BottomDialog
            if (option.labelRes == R.string.notes_delete_session) {
                deleteSession()
            }
        }
        dialog.show()
    }

    private fun deleteSession() {
        if (session == null) return
        // Deletion is submitted without waiting for its result; the model is dropped and the
        // screen closes right away.
        val job = session!!.getDeleteJob(instanceName, this)
        RequestManager.getInstance().submit(job)
        clearModel()
        finish()
    }

    private fun showAddHighlightDialog() {
        if (isAlive() == false) return

        // The input screen opens only when the paywall callback reports the session feature as not
        // blocked. The click is logged at once, whatever the outcome.
        PaywallManager.getInstance(this).checkAccessAsync(this, PaywallManager.Feature.session) { blocked ->
            if (!blocked) {
                launchInputActivity()
            }
        }

        Analytics.getInstance().logClick(Analytics.ClickId.add_highlight, analyticsContext)
    }

    private fun handleHighlightResult(data: Intent) {
        val text = InputActivity.parseReturnText(data)
        // A result without a vital is dropped.
        val highlightVital = InputActivity.parseReturnVital(data) ?: return
        val path = InputActivity.parseHighlightPath(data)
        // On the OCR path the review flow is requested now and again after a second via
        // scheduleScanCheck, and scan usage is recorded.
        if (path == Analytics.HighlightPath.ocr) {
            Analytics.getInstance().logAddHighlight(highlightVital, path)
            ReviewManager.get(mainApplication).launchReviewFlow(this)
            PaywallManager.getInstance(applicationContext).recordUsage(PaywallManager.Feature.scan)
            scheduleScanCheck()
        }

        // Once the main job is created, we register a callback to show the content
        val followup: TaskListener<BVDocument?> = object : TaskListener<BVDocument?>() {
            override fun onSuccess(status: BVDocument?) {
                super.onSuccess(status)
                // Only Highlight results are inserted, just before the draft idea at the end.
                if (status !is Highlight) return
                val highlight = status

                val index = documents.size - 1
                documents.add(index, highlight)
                adapter!!.setNotes(documents)
                adapter!!.notifyItemInserted(index)
            }
        }

        // Typed and dictated highlights come back without a photo: they are saved as text, with this session
        if (path == Analytics.HighlightPath.write || path == Analytics.HighlightPath.v2t) {
            // Built for the signed-in user's path and the returned vital's document.
            val highlight = Highlight(mainApplication.getSessionManager().getUserPath(), highlightVital.documentId)
            highlight.content = text
            highlight.contentHtml = InputActivity.parseReturnTextHtml(data)
            highlight.session = session?.documentDbId
            // followup is attached to the root job, so the highlight appears in the list once it
            // is written.
            RequestManager.getInstance().submit(highlight.getWriteJob(instanceName, this).also { it.getRoot().addListener(followup) })
            return
        }

        // Other paths fetch the captured image. The bitmap, text and session are then passed to
        // Highlight.getSaveJob together with the same followup.
        InputActivity.returnImageHelper.fetch(this) { bitmap, rotation ->
            if (isAlive() == false) return@fetch

            val job = Highlight.getSaveJob(instanceName, mainApplication, highlightVital, session, text, bitmap, false, followup)
            RequestManager.getInstance().submit(job)
        }
    }

    private fun launchInputActivity() {
        // Opened with the current vital. The HIGHLIGHT_ACTIVITY code routes the result to
        // handleHighlightResult.
        startActivityForResult(
            InputActivity.createIntent(this, getScreenId(), vital), HIGHLIGHT_ACTIVITY,
            InputActivity.createOptionsBundle(this)
        )
    }

    private fun scheduleScanCheck() {
        // Requests the review flow one second later through a new Handler, separate from the timer
        // handler.
        Handler().postDelayed(
            object : Runnable {
                override fun run() {
                    ReviewManager.get(mainApplication).launchReviewFlow(this@MyNotesActivity)
                }
            }, 1000
        )
    }

    private fun clearModel() {
        mainApplication.viewModelProvider.remove(myModelId)
    }

    private fun observeSession() {
        // Without a registered model nothing is observed, and the list and header stay as
        // inflated.
        val model = viewModel ?: return
        vital = model.vital
        observeDocumentTypes()

        // The session is taken once: the observer removes itself on the first value, so later
        // sessionLive changes are not applied.
        model.sessionLive.observe(this, object : Observer<ReadingSession?> {
            override fun onChanged(value: ReadingSession?) {
                model.sessionLive.removeObserver(this)
                session = value
                updateSessionViews()
            }
        })
    }

    private fun observeDocumentTypes() {
        val model = viewModel ?: return
        for (type in VitalViewModel.DocumentType.values()) {
            model.observeDocuments(type, this) {
                // A null list counts as empty, so a type with no documents still fills its slot.
                setSlotDocuments(type, it ?: BVDocuments())
            }
        }
    }

    private fun setSlotDocuments(type: VitalViewModel.DocumentType, list: BVDocuments) {
        try {
            lock.lock()
            // The first delivery creates the slot, and later deliveries replace its documents.
            if (slots[type.ordinal] == null) {
                slots[type.ordinal] = DocumentList(list, ArrayList())
            } else {
                slots[type.ordinal]!!.replaceDocuments(list)
            }

            // Any later update of any type re-merges everything, rebuilding documents with a fresh
            // draft idea.
            if (allSlotsLoaded()) {
                mergeAndSortDocuments()
            }
        } finally {
            lock.unlock()
        }
    }

    private fun mergeAndSortDocuments() {
        Log.d("MARIUS", "All documents loaded")
        val unsorted: MutableList<BVDocument> = BVDocuments()
        for (type in VitalViewModel.DocumentType.values()) {
            if (slots[type.ordinal] == null) continue
            unsorted.addAll(slots[type.ordinal]!!.toDocuments())
        }

        // Compares at one-second resolution, so timestamps 2,500 ms apart give 2 or 3. A null timestamp
        // counts as 0 and sorts first.
        val compare = Comparator { str1: BVDocument, str2: BVDocument ->
            val t1 = if (str1.timestamp == null) 0L else str1.timestamp.time
            val t2 = if (str2.timestamp == null) 0L else str2.timestamp.time
            ((t1 / 1000) - (t2 / 1000)).toInt()
        }
        // sortedWith is stable, so documents within the same second keep the order they were
        // gathered in: slot by slot, in enum order.
        documents = BVDocuments(unsorted.sortedWith(compare))


        // Added after sorting, so the draft is always last whatever its timestamp.
        addEmptyIdea()
        refreshAdapter()
    }

    private fun refreshAdapter() {
        if (adapter != null) adapter!!.setNotes(documents)
        // A full refresh, since the whole list may have been rebuilt.
        adapter?.notifyDataSetChanged()
    }

    private fun allSlotsLoaded(): Boolean {
        try {
            lock.lock()
            for (type in VitalViewModel.DocumentType.values()) {
                // Returns false as soon as any type has not delivered yet.
                if (slots[type.ordinal] == null) return false
            }
        } finally {
            lock.unlock()
        }

        return true
    }

    private fun updateSessionViews() {
        if (session == null) {
            // no point in the 3dots if we have no session
            binding!!.threeDots.visibility = View.GONE
        }
        // a session without recorded reading time is still running: show the live timer header
        if (session != null && session!!.readingSeconds == 0) {
            binding!!.headerWithTimer.visibility = View.VISIBLE
            binding!!.header.visibility = View.GONE
            // A main-thread handler is created each time a running session is shown, and the first
            // tick is posted immediately.
            handler = Handler(Looper.getMainLooper())
            handler.post { this.tickTimer() }
        } else {
            // otherwise show the plain header with the book title
            if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
            binding!!.headerWithTimer.visibility = View.GONE
            binding!!.header.visibility = View.VISIBLE
            // vital!! throws if no vital was loaded from the model.
            binding!!.bookTitle.text = vital!!.bookTitle
        }
    }

    private fun tickTimer() {
        if (session == null) return
        // Whole seconds since the session started, or 0 without a timestamp. For example, 125
        // seconds shows as 02:05 through formatElapsedTime.
        val seconds = if (session!!.timestamp == null) 0L else (Date().getTime() - session!!.timestamp.time) / 1000
        binding!!.sessionTimer.text = DateUtils.formatElapsedTime(seconds)
        // Reschedules itself every second until updateSessionViews or onDestroy removes the
        // handler's callbacks.
        handler.postDelayed({ this.tickTimer() }, 1000)
    }

    companion object {
        private const val SESSION = "SESSION"
        private const val HIGHLIGHT_ACTIVITY = 790
        private const val SESSION_ACTIVITY = 799
        private const val SCAN_ACTIVITY = 802

        /**
         * Registers the model before the activity exists, so the intent carries only the model id.
         * Callers must use this for onCreate to find the model.
         */
        fun createIntent(context: Context, vital: Vital, session: ReadingSession?): Intent {
            val intent = Intent(context, MyNotesActivity::class.java)
            val app = context.applicationContext as MainApplication
            val model: Model = VitalNotesModel(vital, session)
            app.viewModelProvider.addModel(model)
            intent.putExtra(SESSION, model.modelId)
            return intent
        }

    }
}
