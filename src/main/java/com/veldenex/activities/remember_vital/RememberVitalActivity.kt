/*
 * Shows a book's remembered highlights and ideas as up to two swipeable pages with matching tabs,
 * and closes itself when both lists are empty. newIntent registers a RememberVitalModel with the
 * application's model provider and passes its id. onCreate reads that id back through parseIntent,
 * then observeDocuments combines the model's highlight and idea streams. Each combined update goes
 * to swapIdeas, which recounts active and completed remember items, submits a write job for the
 * vital when that count changed, and rebuilds the pager adapter and tabs when either list differs
 * from what the adapter holds. Page fragments register through addPage and removePage in a
 * lock-guarded list that onPageSelected and onBackPressed search by page index.
 */
package com.veldenex.activities.remember_vital

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.RememberCount
import com.google.android.material.tabs.TabLayout
import com.underline.booktracker.R
import app.binding.RememberVitalBinding
import remember.ui.RememberHighlightsPage
import data.request.RequestManager
import app.models.CombinedLiveData
import app.ui2.BaseActivity
import app.ui2.PageFragment
import unnamed.RememberIdeasPage
import app.util.KeyboardUtils
import app.vital.model.VitalViewModel
import app.vitals.RememberVitalModel
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RememberVitalActivity : BaseActivity(), ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    override fun getWatchDogPrefix(): String {
        return "RememberVitalActivity"
    }

    private lateinit var binding: RememberVitalBinding

    override fun initViews() {
        // onCreate uses binding right after super.onCreate returns, so this inflation must already
        // have run by then.
        binding = RememberVitalBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    /**
     * Maps positions to pages by which lists are non-empty: with highlights, position 0 is
     * highlights and 1 is ideas; with no highlights, the ideas page is alone at position 0. The
     * lists and selectInfo are fixed for each adapter, so changed data needs a new adapter.
     */
    class TabPagerAdapter(
        fm: FragmentManager,
        val highlights: BVDocuments,
        val ideas: BVDocuments,
        private var selectInfo: SelectInfo?
    ) : FragmentPagerAdapter(fm) {

        // Number of pages: one for highlights and one for ideas, each only when not empty
        override fun getCount(): Int {
            var c = 0
            if (highlights.size != 0) {
                ++c
            }
            if (ideas.size != 0) {
                ++c
            }
            return c
        }

        // Creates the page fragment for the given position
        override fun getItem(position: Int): Fragment {
            var hasHighlights = highlights.size != 0
            var id: String? = null
            // Only the page whose key matches the selection gets the item id; for example, a
            // pageKey of "page_ideas" passes itemId to the ideas page only.
            if (selectInfo != null && TextUtils.equals(getPageKey(position), selectInfo!!.pageKey)) {
                id = selectInfo!!.itemId
            }
            // Example: 0 highlights and 3 ideas give getCount 1, so position 0 must be the ideas
            // page.
            if (position == 0) {
                return if (hasHighlights) {
                    RememberHighlightsPage.newInstance(highlights, position, id)
                } else {
                    RememberIdeasPage.newInstance(ideas, position, id)
                }
            }
            return RememberIdeasPage.newInstance(ideas, position, id)
        }

        // Set by the activity for each new adapter so its pages get their own fragment tags
        var generation = 0L

        override fun getItemId(position: Int): Long {
            // FragmentPagerAdapter reuses fragments by an id-based tag, so each generation takes
            // its own pair of ids: generation 0 uses 0 and 1, generation 1 uses 2 and 3. Since
            // there are at most two pages, the ranges never overlap.
            return generation * 2 + position
        }

        /**
         * These keys are compared with SelectInfo.pageKey both here and in swapIdeas.
         */
        fun getPageKey(position: Int): String {
            var hasHighlights = highlights.size != 0
            if (position == 0 && hasHighlights) {
                return "page_highlights"
            }
            return "page_ideas"
        }

        fun getPageColor(position: Int): Int {
            var hasHighlights = highlights.size != 0
            if (position == 0 && hasHighlights) {
                return R.color.color_tab_highlights
            }
            return R.color.color_tab_ideas
        }

        fun getPageTitleRes(position: Int): Int {
            var hasHighlights = highlights.size != 0
            if (position == 0 && hasHighlights) {
                return R.string.highlights
            }
            return R.string.ideas
        }

        fun createTabView(context: Context, i: Int): View {
            // updateTabColors later finds R.id.title inside this view through the tab's custom
            // view.
            val tabView = LayoutInflater.from(context).inflate(R.layout.item_vital_tab, null)
            val title: TextView = tabView.findViewById(R.id.title)
            title.setText(getPageTitleRes(i))
            return tabView
        }
    }

    //models
    private var documentsLiveData: CombinedLiveData<BVDocuments>? = null
    private var highlights: BVDocuments = BVDocuments()
    private var ideas: BVDocuments = BVDocuments()

    //tabs
    private var selectInfo: SelectInfo? = null
    /**
     * Set in parseIntent; the model getter needs it, so parseIntent must run before
     * observeDocuments.
     */
    private lateinit var modelId: String
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * -1 means no page has been selected yet, so onPageSelected has no earlier page to hide.
     */
    private var selectedTab = -1
    /**
     * Counter for TabPagerAdapter.generation; it is restored in onCreate and saved in
     * onSaveInstanceState.
     */
    private var adapterGeneration = 0L
    /**
     * Guards pages across addPage, removePage and findPage.
     */
    private var pagesLock = ReentrantLock()
    private var pages = ArrayList<PageFragment>()

    private fun parseIntent(intent: Intent) {
        selectInfo = intent.getParcelableExtra(KEY_SELECTED_INFO)
        // If the extra is missing, toString on the nullable String gives the text "null".
        modelId = intent.getStringExtra(KEY_MODEL_ID).toString()
        // Removing the extra means later reads of this intent find no selection.
        intent.removeExtra(KEY_SELECTED_INFO)
    }

    private fun observeDocuments() {
        var model: VitalViewModel = model
        val documents = arrayOf(
            model.getDocumentData(VitalViewModel.DocumentType.Highlights),
            model.getDocumentData(VitalViewModel.DocumentType.Ideas)
        )
        documentsLiveData = CombinedLiveData<BVDocuments>(
            instanceName,
            documents
        )
        // Index 0 holds highlights and index 1 holds ideas, following the array order above; a
        // null value in either one throws.
        documentsLiveData!!.observe(this) { liveDatas -> swapIdeas(liveDatas[0].value!!, liveDatas[1].value!!) }
    }

    private fun clearModelCache() {
        val cache = mainApplication.viewModelProvider
        // Removes the model that newIntent added. After this, the model getter's !! throws for
        // this id.
        cache.remove(modelId)
    }

    private fun updateTabColors(pos: Int) {
        // With no adapter there are no tabs to color yet.
        val appla = pagerAdapter ?: return
        val selectedColor = resources.getColor(appla.getPageColor(pos))
        val normalColor = resources.getColor(R.color.color_tab_normal)
        for (i in 0 until binding.tabs.tabCount) {
            val tab = binding.tabs.getTabAt(i)!!
            // Every tab built in swapIdeas has a custom view set, so !! holds for those tabs.
            val v = tab.customView!!
            val title: TextView = v.findViewById(R.id.title)
            title.setTextColor(if (i == pos) selectedColor else normalColor)
        }
        binding.tabs.setSelectedTabIndicatorColor(selectedColor)
    }

    private fun swapIdeas(remembers: BVDocuments, ideas: BVDocuments) {
        // Without a vital, nothing is shown, not even the empty state.
        val vital = model.vital ?: return
        binding.bookTitle.text = vital.bookTitle
        // With both lists empty, the empty state is shown; after 1500 ms the activity goes back
        // and shows a toast, unless isAlive is already false. The pager is still rebuilt below,
        // with zero pages.
        if (ideas.size == 0 && remembers.size == 0) {
            binding.emptyState.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isAlive) {
                    return@postDelayed
                }
                this@RememberVitalActivity.onBackPressed()
                Toast.makeText(
                    this@RememberVitalActivity,
                    R.string.remember_vital_empty,
                    Toast.LENGTH_LONG
                ).show()
            }, 1500)
        }
        this.highlights = remembers
        this.ideas = ideas
        // The first update always swaps; later updates swap only when either list compares unequal
        // to the adapter's.
        val needSwap = pagerAdapter == null ||
                ideas != pagerAdapter!!.ideas || remembers != pagerAdapter!!.highlights
        val firstLaunch = pagerAdapter == null
        val vital2 = mainApplication.sessionManager.getVital(
            vital.documentId
        )
        if (vital2 != null) {
            val updatedCount = RememberCount()
            for (doc in remembers) {
                // Every document in remembers must be a Highlight, or the cast throws.
                val highlight: Highlight = doc as Highlight
                val rem: Remember? = highlight.remember
                // Example: 3 highlights with an active remember, 1 of them completed, and no
                // active ideas give highlights 3, highlightsCompleted 1 and ideas 0.
                if (rem != null && rem.active) {
                    updatedCount.highlights++
                    if (rem.isCompleted) {
                        updatedCount.highlightsCompleted++
                    }
                }
            }
            for (doc in ideas) {
                val idea: Idea = doc as Idea
                val rem: Remember? = idea.remember
                if (rem != null && rem.active) {
                    updatedCount.ideas++
                    if (rem.isCompleted) {
                        updatedCount.ideasCompleted++
                    }
                }
            }
            // Only a changed count leads to the model update and the write job. vital2 is changed
            // in place, and the model gets a duplicate of it.
            if (vital2.rememberCount == null || vital2.rememberCount != updatedCount) {
                vital2.rememberCount = updatedCount
                val updated = DB.duplicate(vital2)
                model.setVital(updated)
                val job = vital2.getWriteJob(instanceName, false)
                RequestManager.getInstance().submit(job)
            }
        }
        if (needSwap) {
            // Clearing first keeps this activity registered only once on each view across
            // rebuilds.
            binding.pages.clearOnPageChangeListeners()
            binding.tabs.clearOnTabSelectedListeners()
            binding.pages.addOnPageChangeListener(this)
            binding.tabs.addOnTabSelectedListener(this)

            val fm: FragmentManager = supportFragmentManager
            val adapter = TabPagerAdapter(fm, remembers, ideas, selectInfo)
            // The post-increment gives this adapter the current value: a restored value of 2 gives
            // generation 2 and leaves the counter at 3.
            adapter.generation = adapterGeneration++
            pagerAdapter = adapter
            // Tabs are rebuilt in adapter order so that tab i and page i match.
            binding.tabs.removeAllTabs()
            val count: Int = adapter.getCount()
            for (i in 0 until count) {
                val newTab = binding.tabs.newTab()
                val tabView = adapter.createTabView(this, i)
                newTab.setCustomView(tabView)
                binding.tabs.addTab(newTab)
            }
            binding.pages.adapter = adapter
            // selectInfo is cleared only when it has a pageKey; otherwise it is handed to later
            // adapters too.
            if (selectInfo != null) {
                if (selectInfo!!.pageKey != null) {
                    for (i in 0 until count) {
                        if (TextUtils.equals(selectInfo!!.pageKey, adapter.getPageKey(i))) {
                            binding.pages.currentItem = i
                            break
                        }
                    }
                    selectInfo = null
                }
            }
            // Only the first adapter fades in; later rebuilds switch content in place.
            if (firstLaunch) {
                binding.pages.alpha = 0f
                binding.pages.animate().alpha(1f).setDuration(400).start()
                binding.tabs.alpha = 0f
                binding.tabs.animate().alpha(1f).setDuration(400).start()
            }
        }
    }

    /**
     * Returns the first registered page whose pageIndex equals pos, or null if that page has not
     * registered yet.
     */
    private fun findPage(pos: Int): PageFragment? {
        pagesLock.withLock {
            for (page in pages) {
                if (page.pageIndex == pos) {
                    return page
                }
            }
            return null
        }
    }

    /**
     * Looked up by modelId on every access rather than held.
     */
    private val model: RememberVitalModel
        get() = getStore<RememberVitalModel>(modelId)!!

    fun removePage(page: PageFragment) {
        pagesLock.lock()
        pages.remove(page)
        pagesLock.unlock()
    }

    /**
     * A page can register after its position was already selected, when onPageSelected found no page and
     * returned early. Replaying onPageSelected here lets the current page still receive onPageShown.
     */
    fun addPage(page: PageFragment) {
        pagesLock.lock()
        pages.add(page)
        pagesLock.unlock()
        if (binding.pages.currentItem == page.pageIndex) {
            onPageSelected(binding.pages.currentItem)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        updateTabColors(tab.position)
        // Moving the pager calls onPageSelected, whose selectedTab check keeps it from selecting
        // this tab again.
        this.binding.pages.currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun finish() {
        KeyboardUtils.hideKeyboard(contentView)
        super.finish()
        // Plays the exit half of the vertical transition that makeTransitionBundle starts.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Example: swiping from 0 to 1 selects tab 1, hides page 0, records 1, then shows page 1.
        if (position != selectedTab) {
            this.binding.tabs.getTabAt(position)!!.select()
            if (selectedTab != -1) {
                val last = findPage(selectedTab)
                last?.onPageHidden()
            }
            selectedTab = position
        }
        // An unregistered page is shown later through addPage's replay.
        val page = findPage(position) ?: return
        KeyboardUtils.hideKeyboard(contentView)
        page.onPageShown()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * When the shown page's handleBackPress() returns true, the press is consumed and the activity
     * stays open.
     */
    override fun onBackPressed() {
        val page = findPage(binding.pages.currentItem)
        if (page != null) {
            if (page.handleBackPress()) {
                return
            }
            clearModelCache()
            super.onBackPressed()
            return
        }
        clearModelCache()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resumes the generation counter so that new adapters line up with the fragment tags
        // restored by the FragmentManager.
        adapterGeneration = savedInstanceState?.getLong("adapter_generation") ?: 0L
        binding.leftArrow.setOnClickListener {
            this.onBackPressed()
        }
        val i = intent
        parseIntent(i)
        observeDocuments()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The first adapter after recreation takes the tags of the restored pages of the last one
        outState.putLong("adapter_generation", (adapterGeneration - 1).coerceAtLeast(0L))
    }

    /**
     * Carries a page key and an item id into the activity through the intent; writeToParcel and
     * the Parcel constructor must keep the same field order.
     */
    class SelectInfo : Parcelable {
        val pageKey: String?
        val itemId: String?

        constructor(pageKey: String?, itemId: String?) {
            this.pageKey = pageKey
            this.itemId = itemId
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(pageKey)
            parcel.writeString(itemId)
        }

        constructor(parcel: Parcel) {
            pageKey = parcel.readString()
            itemId = parcel.readString()
        }

        /**
         * Naming the companion CREATOR exposes it as the static field that Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<SelectInfo> {
            override fun createFromParcel(parcel: Parcel): SelectInfo {
                return SelectInfo(parcel)
            }

            override fun newArray(size: Int): Array<SelectInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getScreenId(): String {
        return "vital_remember"
    }

    companion object {
        private const val KEY_SELECTED_INFO = "select_info"
        private const val KEY_MODEL_ID = "model_id"

        @JvmStatic
        fun makeTransitionBundle(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context,
                R.anim.screen_vertical_in,
                R.anim.screen_stay
            ).toBundle()
        }

        @JvmStatic
        fun newIntent(context: Context, model: RememberVitalModel, info: SelectInfo?): Intent {
            val i = Intent(context, RememberVitalActivity::class.java)
            val provider = (context.applicationContext as MainApplication).viewModelProvider
            // The model is registered before the intent is sent so that the activity can fetch it
            // by modelId; clearModelCache removes it again.
            provider.addModel(model)
            i.putExtra(KEY_MODEL_ID, model.modelId)
            i.putExtra(KEY_SELECTED_INFO, info)
            return i
        }
    }
}
