/*
 * Shows, for one shared document, the users who saved it and, for a Vital, the users who watched
 * it, in two tabs, and lets the user share it. onCreate reads the document and its options from
 * the intent that newIntent builds, derives one query path per list from the document id, then
 * calls setupModel. The model's two LiveData streams fill the adapters, and each update runs
 * refreshContent, which reveals the content and picks a tab. The share button either returns a
 * result to the caller or makes the document public, writes it and opens the share flow.
 */
package com.veldenex.activities.document_stats

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.DocumentStatsBinding
import app.ui2.BaseActivity
import app.util.ShareUtils
import app.util.ViewUtils
import app.viewmodel2.VitalDocumentsViewModel
import app.viewmodel2.VitalDocumentsViewModelFactory
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.BVCopyableDocument
import com.veldenex.core.db.documents.BVSharableDocument
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.UserInfoDocument
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.capsule.ViewImageTextCapsule
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import data.request.RequestListener
import data.request.RequestManager
import useritems.UserInfoAdapter

class DocumentStatsActivity : BaseActivity() {

    override fun getScreenId(): String {
        return "document_stats"
    }

    /**
     * Set only when onCreate finds a document extra; when none is found, onCreate returns before
     * setupModel or any listener that could read this.
     */
    private lateinit var document: BVSharableDocument
    private lateinit var model: VitalDocumentsViewModel
    /**
     * Holds "<documentId>/userWhoSaved", so id "abc" gives "abc/userWhoSaved"; an empty or null
     * value means no savers query is made and the list is not waited on.
     */
    private var saversPath: String? = null
    /**
     * Set to null for every document that is not a Vital, which leaves a single-list screen.
     */
    private var watchersPath: String? = null
    /**
     * When true, the share button sends a result back to the calling screen instead of sharing
     * here.
     */
    private var callerShare = false
    private lateinit var title: String
    private lateinit var binding: DocumentStatsBinding

    /**
     * refreshContent reads a null documents list as not loaded yet, so the observers never store
     * null and use an empty BVDocuments instead.
     */
    private val saversAdapter = UserInfoAdapter(watchDogName)
    private val watchersAdapter = UserInfoAdapter(watchDogName)

    enum class StatsTab {
        Savers, Watchers
    }

    /**
     * Attached to the write job in shareDocument, keeping the original vital rather than the
     * public copy.
     */
    private class VitalWriteCallback(private val vital: Vital) : RequestListener<BVDocuments>()

    override fun getWatchDogPrefix(): String {
        return "DocumentStats"
    }

    /**
     * Each branch smart-casts so the matching DB.duplicate overload is chosen; any other type
     * returns null, which makes shareDocument stop before anything is written.
     */
    private fun copyDocument(document: BVDocument): BVCopyableDocument? {
        if (document is Highlight) {
            return DB.duplicate(document)
        } else if (document is Idea) {
            return DB.duplicate(document)
        } else if (document is Quote) {
            return DB.duplicate(document)
        } else if (document is Action) {
            return DB.duplicate(document)
        }
        return null
    }

    private fun buildSaversPath(documentId: String): String = "$documentId/userWhoSaved"

    private fun buildWatchersPath(documentId: String): String = "$documentId/userWhoWatched"

    private fun setupModel() {
        // A missing path gives a null query, which is passed to the factory unchanged.
        val saversQuery = if (TextUtils.isEmpty(saversPath)) null else
            BVDocuments.getQuery(watchDogName, saversPath, emptyArray(), emptyArray(),
                false, UserInfoDocument::class.java)
        val watchersQuery = if (TextUtils.isEmpty(watchersPath)) null else
            BVDocuments.getQuery(watchDogName, watchersPath, emptyArray(), emptyArray(),
                false, UserInfoDocument::class.java)
        model = ViewModelProvider(this, VitalDocumentsViewModelFactory(saversQuery, watchersQuery))
            .get(VitalDocumentsViewModel::class.java)
        // documentsLiveData fills the watchers list and vitalLiveData fills the savers list; each
        // emission reruns refreshContent, so it runs once per update and has to cope with the
        // other list still being unloaded.
        model.documentsLiveData.observe(this, Observer<BVDocuments> {
            watchersAdapter.documents = if (it == null) BVDocuments() else it
            refreshContent()
        })
        model.vitalLiveData.observe(this, Observer<BVDocuments> {
            saversAdapter.documents = if (it == null) BVDocuments() else it
            refreshContent()
        })
    }


    private fun refreshContent() {
        // Only a list that has a path is waited on; if its adapter still holds null, nothing is
        // shown yet.
        if (!TextUtils.isEmpty(saversPath)) {
            // Check the savers and watchers
            if (saversAdapter.documents == null) {
                return
            }
        }

        if (!TextUtils.isEmpty(watchersPath)) {
            // Check the savers and watchers
            if (watchersAdapter.documents == null) {
                return
            }
        }

        // Update title
        binding.bookTitle.setText(title)
        // Show layout
        binding.content.visibility = View.VISIBLE
        // Alpha is reset before the animation, so the 300 ms fade-in plays again on every refresh.
        binding.content.alpha = 0f
        binding.content.animate().setDuration(300).alpha(1f).start()

        // Update savers and watchers page
        if (!TextUtils.isEmpty(saversPath) && !TextUtils.isEmpty(watchersPath)) {
            // Update stats capsules
            binding.saversStats.setText(saversAdapter.itemCount.toString())
            binding.watchersStats.setText(watchersAdapter.itemCount.toString())

            val saversEmpty = saversAdapter.documents.isNullOrEmpty()
            val watchersEmpty = watchersAdapter.documents.isNullOrEmpty()
            if (saversEmpty && watchersEmpty) {
                binding.capsule.visibility = View.GONE
                binding.emptyState.visibility = View.VISIBLE
            } else {
                // Show default tab
                selectTab(StatsTab.Watchers)
            }
            return
        }

        // Only one of the lists applies
        binding.capsule.visibility = View.GONE
        // A Highlight, Idea, Quote or Action has a null watchersPath, so it lands on the Savers
        // tab with the capsule hidden.
        selectTab(if (TextUtils.isEmpty(watchersPath)) StatsTab.Savers else StatsTab.Watchers)
    }

    private fun shareDocument() {
        // Without a signed-in user the button does nothing at all.
        val sessionUser = mainApplication.sessionManager.user ?: return
        // The caller reads this result with isShareIntent and does the sharing itself.
        if (callerShare) {
            // The caller handle the sharing for us
            val intent = Intent()
            intent.putExtra(EXTRA_SHARE, true)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }

        val documents = BVDocuments()

        // Check the document is public
        val vital = if (document is Vital) document as Vital else {
            val sessionManager = mainApplication.sessionManager
            val copyable = document as BVCopyableDocument
            sessionManager.getVitalFor(copyable) ?: return
        }

        // A private vital is published through a duplicate marked public and was-public, stamped
        // with the user cache, queued for writing, logged and pushed to the shared model cache;
        // the original object is left as it was.
        if (!vital.isPublic) {
            val vitalCopy = DB.duplicate(vital)
            vitalCopy.setIsPublic(true)
            vitalCopy.setWasPublic(true)
            vitalCopy.updateUserCacheFrom(sessionUser)
            documents.add(vitalCopy)
            // Add analytics
            Analytics.getInstance().logShareVital(vitalCopy, analyticsContext, false)
            val modelCache = mainApplication.viewModelProvider
            modelCache.notifyDocumentUpdated(vitalCopy)
        }

        // If the passed document is not a vital, check if it's public
        if (document !is Vital && !document.getIsPublic()) {
            val share = copyDocument(document).run {
                this ?: return
            }
            share.setIsPublic(true)
            share.updateUserCacheFrom(sessionUser)
            share.updateBookCacheFrom(vital)
            documents.add(share)

            val modelCache = mainApplication.viewModelProvider
            modelCache.notifyDocumentUpdated(share)
        }

        // Save if we have documents to save
        if (!documents.isEmpty()) {
            val job = documents.getWriteJob(watchDogName, this)

            RequestManager.getInstance().submit(
                job.addListener(VitalWriteCallback(vital))
            )
        }


        // The share flow starts right after the write is submitted and does not wait for it; both
        // callbacks check isAlive because they may arrive after the activity is gone.
        ShareUtils.shareDocument(this, this, analyticsContext, document,
            3, object: ShareUtils.ShareResultListener {

                override fun onStarted() {
                    if (!this@DocumentStatsActivity.isAlive) return
                    this@DocumentStatsActivity.setWorkingVisible(true)
                }

                override fun onFinished(success: Boolean) {
                    if (!this@DocumentStatsActivity.isAlive) return
                    this@DocumentStatsActivity.setWorkingVisible(false)
                }
            })
    }

    /**
     * The chosen list shows its page, or the empty state if it has no documents; the other page is
     * always hidden.
     */
    private fun selectTab(tab: StatsTab) {
        when (tab) {
            DocumentStatsActivity.StatsTab.Savers -> {
                binding.saversStats.setChecked(true)
                binding.watchersStats.setChecked(false)
                val empty = saversAdapter.documents.isNullOrEmpty()
                binding.saversPage.visibility = if (empty) View.GONE else View.VISIBLE
                binding.emptyState.visibility = if (empty) View.VISIBLE else View.GONE
                binding.watchersPage.visibility = View.GONE
            }
            DocumentStatsActivity.StatsTab.Watchers -> {
                binding.saversStats.setChecked(false)
                binding.watchersStats.setChecked(true)
                val empty = watchersAdapter.documents.isNullOrEmpty()
                binding.watchersPage.visibility = if (empty) View.GONE else View.VISIBLE
                binding.emptyState.visibility = if (empty) View.VISIBLE else View.GONE
                binding.saversPage.visibility = View.GONE
            }
        }
    }

    override fun initViews() {
        binding = DocumentStatsBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    /**
     * Plays the exit animation that pairs with the entry animation from openAnimationBundle.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This methods reads everything from the intent
        val document = if (intent.hasExtra("vital")) {
            intent.getParcelableExtra<BVSharableDocument>("vital")
        } else if (intent.hasExtra("highlight")) {
            intent.getParcelableExtra<BVSharableDocument>("highlight")
        } else if (intent.hasExtra("idea")) {
            intent.getParcelableExtra<BVSharableDocument>("idea")
        } else if (intent.hasExtra("quote")) {
            intent.getParcelableExtra<BVSharableDocument>("quote")
        } else if (intent.hasExtra("action")) {
            intent.getParcelableExtra<BVSharableDocument>("action")
        } else {
            null
        }

        // With no readable document the screen closes after one second, and no model or click
        // listeners are set up.
        if (document == null) {
            // Finish activity
            Handler().postDelayed({ finish() }, 1000)
            return
        }
        this.document = document

        intent.apply {
            this@DocumentStatsActivity.callerShare = getBooleanExtra("caller_share", false)
            this@DocumentStatsActivity.saversPath = buildSaversPath(document.getDocumentId())
            this@DocumentStatsActivity.watchersPath = buildWatchersPath(document.getDocumentId())

            // Only Vital documents keep a watchers path.
            if (document !is Vital) {
                // Only vitals have watchers
                this@DocumentStatsActivity.watchersPath = null
            }

            // The string template turns a missing title extra into the text "null".
            this@DocumentStatsActivity.title = "${getStringExtra("title")}"
        }

        setupModel()

        // A click on the capsule that is already checked is ignored.
        binding.saversStats.setOnClickListener {
            if ((it as ViewImageTextCapsule).isChecked) {
                return@setOnClickListener
            }
            selectTab(StatsTab.Savers)
        }
        binding.watchersStats.setOnClickListener {
            if ((it as ViewImageTextCapsule).isChecked) {
                return@setOnClickListener
            }
            selectTab(StatsTab.Watchers)
        }

        binding.leftArrow.setOnClickListener {
            onBackPressed()
        }

        binding.saversList.adapter = saversAdapter
        binding.saversList.layoutManager = BVLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.watchersList.adapter = watchersAdapter
        binding.watchersList.layoutManager = BVLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The debounced listener prevents rapid repeat taps from starting several shares.
        binding.emptyStateShare.setOnClickListener(object : ViewUtils.DebouncedClickListener(){
            override fun onDebouncedClick(v: View?) {
               shareDocument()
            }
        })
    }

    companion object {
        private const val EXTRA_SHARE = "share"

        @JvmStatic
        fun newIntent(context: Context, document: BVDocument, callerShare: Boolean, title: String): Intent {
            val intent = Intent(context, DocumentStatsActivity::class.java)
            if (document is Vital) {
                intent.putExtra("vital", document)
            } else if (document is Highlight) {
                intent.putExtra("highlight", document)
            } else if (document is Idea) {
                intent.putExtra("idea", document)
            } else if (document is Quote) {
                intent.putExtra("quote", document)
            } else if (document is Action) {
                intent.putExtra("action", document)
            }
            intent.putExtra("caller_share", callerShare)
            intent.putExtra("title", title)
            return intent
        }

        @JvmStatic
        fun isShareIntent(intent: Intent): Boolean {
            return intent.getBooleanExtra(EXTRA_SHARE, false)
        }

        @JvmStatic
        fun openAnimationBundle(context: Context?): Bundle {
            return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
        }

    }
}
