/*
 * Hosts a search screen with a search bar and three tabs, swapping a search fragment into the
 * screen container for each tab. Typing or an editor action sends the bar's text to whichever
 * fragment is current through runSearch. Tab selection flows from the TabLayout listener into
 * updateTabColors and switchTab, which ignores a repeat of the current tab. The activity also
 * stores two document lists set from outside and exposes them along with the search text and
 * session documents.
 */
package com.veldenex.activities.search_content

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.ui2.BaseActivity
import com.veldenex.core.db.BVDocuments
import com.google.android.material.tabs.TabLayout
import com.underline.booktracker.R
import app.binding.ActivitySearchContentBinding
import app.documents.list.DocumentList
import app.search.SearchContentFragment
import app.search.highlights.SearchBooksFragment
import app.search.highlights.SearchHighlightsFragment
import app.search.highlights.SearchIdeasFragment
import app.util.KeyboardUtils

class SearchContentActivity : BaseActivity() {
    private lateinit var binding: ActivitySearchContentBinding
    /**
     * Starts as Highlights rather than Books so the switchTab(Books) call at the end of onCreate
     * passes the equality check and actually shows the first fragment.
     */
    private var currentTab = SearchTab.Highlights
    /**
     * Null until setHighlights is called; getHighlights returns whatever was last stored, and
     * ideas below works the same way.
     */
    private var highlights: DocumentList? = null
    private var ideas: DocumentList? = null

    override fun getScreenId(): String {
        return "search"
    }

    override fun getWatchDogPrefix(): String {
        return "SearchContentActivity"
    }

    enum class SearchTab {
        Books,
        Highlights,
        Ideas,
    }

    override fun shouldLogScreen(): Boolean = false
    fun getDocuments(): BVDocuments = getApp().getSessionManager().getVitals()
    fun setHighlights(highlights: DocumentList) {
        this.highlights = highlights
    }

    fun getSearchText(): String {
        return binding.searchBar.search.text.toString()
    }

    fun setIdeas(ideas: DocumentList) {
        this.ideas = ideas
    }

    fun getIdeas(): DocumentList? = ideas

    fun getHighlights(): DocumentList? = highlights

    /**
     * onCreate reads binding straight after super.onCreate, so this assignment must have happened
     * by then or the first lateinit read throws.
     */
    override fun initViews() {
        binding = ActivitySearchContentBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the closing screen fades out while the one underneath stays
        // still.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.searchBar.search.hint = getString(R.string.search_by_keywords)
        binding.searchBar.setTextListeners(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Every edit re-runs the search with the full current text, so the query tracks what
            // is typed.
            override fun afterTextChanged(s: Editable?) {
                if (null != s) {
                    runSearch(s.toString())
                }
            }
        }, { v: TextView?, _: Int, _: KeyEvent? ->
            if (null != v) {
                KeyboardUtils.hideKeyboard(v)
                runSearch(v.text.toString())
            }
            // Returning false reports the action as not handled, leaving any default editor
            // handling in place.
            false
        })
        binding.leftArrow.setOnClickListener {
            this@SearchContentActivity.finish()
        }
        // Tabs are added before the selection listener is attached, so building them triggers no
        // switchTab call.
        for (i in tabTitles.indices) {
            binding.tabs.addTab(binding.tabs.newTab().setCustomView(createTabView(this, i)))
        }
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.run {
                    updateTabColors(position)
                    // Positions follow tabTitles order: 0 is Books, 1 is Highlights, and any other
                    // index falls to Ideas.
                    when (position) {
                        0 -> switchTab(SearchTab.Books)
                        1 -> switchTab(SearchTab.Highlights)
                        else -> switchTab(SearchTab.Ideas)
                    }
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
        })
        // Shows the Books fragment and colors tab 0 directly, since no listener call has done so
        // for the first tab.
        switchTab(SearchTab.Books)
        updateTabColors(0)
        binding.searchBar.search.requestFocus()
        KeyboardUtils.showKeyboard(binding.searchBar.search)
    }

    private fun createTabView(context: Context, position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vital_tab, null)
        val title = view.findViewById<TextView>(R.id.title)
        title.setText(tabTitles[position])
        return view
    }

    /**
     * Throws ClassCastException if the fragment in front is not a SearchContentFragment.
     */
    private fun runSearch(q: String) {
        (getCurrentFragment() as SearchContentFragment).setQuery(q)
    }

    private fun switchTab(tab: SearchTab) {
        // Selecting the tab already shown keeps the existing fragment instead of building a new
        // one.
        if (tab == currentTab) {
            return
        }
        when (tab) {
            SearchTab.Books -> {
                showFragment(SearchBooksFragment.create())
            }

            SearchTab.Highlights -> {
                showFragment(SearchHighlightsFragment.createFragment())
            }

            SearchTab.Ideas -> {
                showFragment(SearchIdeasFragment.create())
            }
        }
        currentTab = tab
    }

    private fun showFragment(f: SearchContentFragment) {
        screenView.visibility = View.VISIBLE
        val s = supportFragmentManager.beginTransaction()
        // Fade animations are set only when createTransition returns something; otherwise the
        // replace happens without animation.
        if (null != createTransition()) {
            s.setCustomAnimations(R.anim.screen_fade_in, R.anim.screen_fade_out)
        }
        s.setPrimaryNavigationFragment(f)
        // replace drops whatever fragment sat in the screen container, and commit schedules the
        // change rather than applying it at once.
        s.replace(R.id.screen, f)
        s.commit()
    }

    private fun updateTabColors(position: Int) {
        val colorHighlights = resources.getColor(R.color.color_tab_highlights)
        val colorNormal = resources.getColor(R.color.color_tab_normal)
        // For example, position 1 gives tab 1 the highlight color and tabs 0 and 2 the normal one;
        // tabs without a custom view are skipped.
        for (i in 0 until binding.tabs.tabCount) {
            val tab = binding.tabs.getTabAt(i)
            if (null != tab) {
                val view = tab.customView
                if (null != view) {
                    val title = view.findViewById<TextView>(R.id.title)
                    title.setTextColor(if (i == position) colorHighlights else colorNormal)
                }
            }
        }
        // The indicator gets the highlight color whatever the position.
        binding.tabs.setSelectedTabIndicatorColor(colorHighlights)
    }

    override fun setWorkingVisible(working: Boolean) {
        binding.searchBar.setWorking(working)
    }

    companion object {
        /**
         * This order sets each tab's title and its position, which onTabSelected maps to a
         * SearchTab, so both must change together.
         */
        private val tabTitles = intArrayOf(R.string.books, R.string.highlights, R.string.ideas)
    }
}
