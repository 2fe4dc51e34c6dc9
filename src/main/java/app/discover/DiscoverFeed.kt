/*
 * Builds and refreshes a vertical discover feed inside feedContainer from a Discover model made of
 * collections, sections and per-type item lists, with one horizontal band per non-empty list.
 * setDiscover either refills the existing bands in place or tears down every view and rebuilds
 * them through addCollections. Each band is recorded in feedBands, and band click handlers look it
 * up again by its position in feedBands, so refreshed data reaches them without new listeners.
 * Card taps go out through FeedListener, while the open*Page and play methods start the matching
 * activities through delegateAR. Save and share can ask for login first, and onActivityResult
 * replays the pending action after a successful login.
 */
package app.discover

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import actions.ActionsAdapter
import actionsource.ActionsSource
import app.documents.list.DocumentAdapter
import app.documents.list.DocumentList
import app.documents.list.DocumentRowViewHolder
import app.highlights2.CombinedHighlightsModel
import ideas.IdeasAdapter
import app.quotes.QuoteAdapter
import quotesource.QuotesSource
import app.stories.DocumentListView
import app.stories.StoryDiscoverView
import app.ui2.BaseActivity
import app.util.LoginView
import app.util.ShareUtils
import app.util.ViewUtils
import app.vital.model.VitalActivityViewModel
import app.vital.model.VitalViewModel
import app.vitals.list.VitalAdapter
import app.vitals.list.VitalViewHolder
import views.ScrollContainer
import com.veldenex.activities.actions.ActionsActivity
import com.veldenex.activities.books.book_profile.BookProfileActivity
import com.veldenex.activities.document_stats.DocumentStatsActivity
import com.veldenex.activities.highlights.HighlightsActivity
import com.veldenex.activities.ideas.IdeasActivity
import com.veldenex.activities.ideas_play.PlayIdeasActivity
import com.veldenex.activities.login.LoginActivity
import com.veldenex.activities.quotes.QuotesActivity
import com.veldenex.activities.stories.StoryActivity
import com.veldenex.activities.user_profile.UserProfileActivity
import com.veldenex.activities.vital.VitalActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.AnalyticsContext
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.BVCopyableDocument
import com.veldenex.core.db.documents.Discover
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Story
import com.veldenex.core.db.documents.inlined.discover.DiscoverCollection
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem
import com.veldenex.core.db.documents.inlined.discover.DiscoverSection
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import data.request.RequestManager
import highlights.ui.HighlightAdapter
import ideas.model.IdeasCollectionModel

/**
 * Owns the views it adds to feedContainer and keeps feedBands in the same order as those bands
 * were added. canSave picks between saving a card and opening its stats, and it sets the save
 * state shown on highlight, idea and action cards. wrapBands decides whether each RecyclerView
 * band is wrapped in a ScrollContainer.
 */
open class DiscoverFeed(
    private val owner: String, private val delegateAR: LoginView, val analyticsContext: AnalyticsContext,
    val activity: BaseActivity, private val feedContainer: LinearLayout,
    private val canSave: Boolean,
    private val cardInfo: DocumentRowViewHolder.RowContentMode,
    private val wrapBands: Boolean,
    val listener: FeedListener
) {
    /**
     * Starts as an empty Discover, so the first setDiscover compares the incoming feed against an
     * empty model before it decides between refresh and rebuild.
     */
    private var discover: Discover = Discover()

    /**
     * bandIndex holds the collection position (passed in as bandIdx) and sectionIndex the section
     * position, which refreshBands uses to find the source list again. documents holds the built
     * cards and items holds the raw DiscoverItems at the same indexes. Exactly one of adapter and
     * documentsView is set: a single-story band uses documentsView and every other band uses
     * adapter.
     */
    class FeedBand(
        val bandIndex: Int, val sectionIndex: Int,
        val type: BandType,
        val documents: DocumentList,
        var items: ArrayList<DiscoverItem>,
        val adapter: DocumentAdapter?,
        val documentsView: DocumentListView? = null
    ) {
        enum class BandType {Stories, Books, Highlights, Quotes, Ideas, Actions}
    }
    /**
     * Indexed by the order in which bands were added, not by collection. The row, save and login
     * callbacks all use this position as their bandIndex.
     */
    val feedBands = ArrayList<FeedBand>()

    /**
     * Receives every user intent coming from the cards, so the feed itself does not decide how to
     * save, share or navigate for a tap. Band positions passed here index feedBands, and item
     * positions index that band's documents and items.
     */
    interface FeedListener {
        fun saveItemAt(bandIndex: Int, itemIndex: Int)
        fun toggleSaveAt(bandIndex: Int, itemIndex: Int)

        fun openBook(item: DiscoverItem)
        fun shareStory(story: DiscoverStory)
        fun playStory(story: DiscoverStory)

        fun openUser(userId: String)
        fun openSectionPage(section: DiscoverSection)
        fun openInspiredItem(item: DiscoverItem, sourceType: VitalViewModel.DocumentType)

        fun openAction(documents: BVDocuments, items: ArrayList<DiscoverItem>, action: Action)
        fun openHighlight(documents: BVDocuments, items: ArrayList<DiscoverItem>, highlight: Highlight)
        fun openQuote(documents: BVDocuments, items: ArrayList<DiscoverItem>, quote: Quote)
        fun openIdea(documents: BVDocuments, items: ArrayList<DiscoverItem>, idea: Idea)
    }

    /**
     * When the new feed has the same collections as the current one, the existing bands are
     * refilled and their views kept. Otherwise every view and band is discarded and built again
     * from the new feed. The comparison runs before discover is replaced, so it always checks the
     * new feed against the previous one.
     */
    fun setDiscover(feed: Discover) {
        val shouldRefresh = feed.hasSameCollections(discover)
        discover = feed
        if (shouldRefresh)
            refreshBands()
        else
            clearFeed()
    }

    /**
     * Wraps a bare collection list in a fresh Discover so it takes the same refresh-or-rebuild
     * path as a full feed.
     */
    fun setCollections(collections: ArrayList<DiscoverCollection>) {
        val discover = Discover()
        discover.collections = collections
        setDiscover(discover)
    }

    /**
     * Reloads each band's items from the current discover, using the band's stored collection and
     * section indexes, then rebuilds its cards and pushes them to whichever view the band owns.
     * This only works when the new feed has the same shape, which setDiscover checks before
     * calling it.
     */
    private fun refreshBands() {
        for (band in feedBands) {
            when (band.type) {
                FeedBand.BandType.Stories -> band.items = ArrayList(discover.collections[band.bandIndex].sections[band.sectionIndex].stories)
                FeedBand.BandType.Books -> band.items = ArrayList(discover.collections[band.bandIndex].sections[band.sectionIndex].books)
                FeedBand.BandType.Highlights -> band.items = ArrayList(discover.collections[band.bandIndex].sections[band.sectionIndex].highlights)
                FeedBand.BandType.Quotes -> band.items = ArrayList(discover.collections[band.bandIndex].sections[band.sectionIndex].quotes)
                FeedBand.BandType.Ideas -> band.items = ArrayList(discover.collections[band.bandIndex].sections[band.sectionIndex].ideas)
                FeedBand.BandType.Actions -> band.items = ArrayList(discover.collections[band.bandIndex].sections[band.sectionIndex].actions)
            }

            // Rebuild as many documents as the band currently shows
            val count = band.documents.size
            // The DocumentList is cleared and refilled in place rather than replaced, so any
            // closure that captured it, such as the actions band click handler, sees the new
            // cards.
            band.documents.clear()
            for (i in 0 until count) {
                // For example, a band that shows 5 cards keeps showing 5 even if its section now
                // holds 8 items, and those 5 are built from the first 5 new items.
                band.documents.add(band.items[i].getMetaDocument(activity.mainApplication))
            }

            // Books, highlights, quotes, ideas, actions and multi-story bands are updated through
            // their adapter. A single-story band has no adapter and is updated through
            // documentsView below.
            band.adapter?.apply {
                replaceItems(band.documents)
            }
            band.documentsView?.apply {
                documents = band.documents
            }
        }
    }

    /**
     * Removes every view before clearing feedBands, so band positions restart at 0 and match the
     * views that addCollections adds next.
     */
    private fun clearFeed() {
        feedContainer.removeAllViews()
        feedBands.clear()
        addCollections(discover)
    }

    /**
     * Any exception thrown here, such as an out-of-range index, is caught and ignored, so a failed
     * save or stats open does nothing visible.
     */
    fun onSaveClick(bandIndex: Int, itemIndex: Int) {
        try {
            // When saving is allowed, the tap saves the card. Otherwise the same tap opens the
            // card's statistics screen.
            if (canSave) {
                Analytics.getInstance()
                    .logClick(Analytics.ClickId.save_heart, analyticsContext)
                val band = feedBands[bandIndex]
                val item = band.documents[itemIndex]
                // Cards that already show their actions count as saved, and stories are never
                // copied, so both return before anything is logged beyond the click.
                if (item.isActionsVisible || item.getDocument<BVDocument>() is Story)
                    return

                val vital = band.items[itemIndex]
                val source = item.getDocument<BVCopyableDocument>()
                // DB.copy returns the list of documents to write for this card. An empty list
                // means there is nothing to save, and the tap ends with only the click logged.
                val basic = DB.copy(source, vital.makeVital(), activity.mainApplication.sessionManager)
                if (!basic.isEmpty()) {
                    // The login check only applies when the copy produces more than one document.
                    // A single-document copy is saved without asking.
                    if (basic.size > 1 && requireLoginToSave(bandIndex, itemIndex))
                        return

                    // Submit job
                    RequestManager.getInstance().submit(basic.getWriteJob(owner, activity))
                    // After the write job is submitted, the card is marked saved locally, its
                    // counter goes up by one and its adapter redraws it, without waiting for the
                    // job to finish.
                    activity.mainApplication.sessionManager.copyDocument(source)
                    item.isActionsVisible = true
                    source.saveCounter += 1
                    band.adapter?.notifyDataSetChanged()
                    delegateAR.showProgress()
                }
            } else {
                Analytics.getInstance()
                    .logClick(Analytics.ClickId.item_card_stats, analyticsContext)
                val group = feedBands[bandIndex]
                val document = group.documents[itemIndex].getDocument<BVDocument>()
                val caption = DB.getContentAsTitle(activity, document)
                val intent = DocumentStatsActivity.newIntent(activity, document, false, caption)
                delegateAR.startActivity(intent, DocumentStatsActivity.openAnimationBundle(activity))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true when the caller must stop. Returns false without asking for login when
     * needsLoginToSaveDocumentWithLimit is false. Otherwise starts login and returns true.
     */
    private fun requireLoginToSave(bandIndex: Int, itemIndex: Int): Boolean {
        // Without a config manager the save is blocked
        val configManager = activity.mainApplication.configManager ?: return true
        // Returning false lets the save continue without starting login.
        if (!configManager.needsLoginToSaveDocumentWithLimit(activity.mainApplication))
            return false

        // LoginParams carries code 0 with the band and item positions, so handleLoginResult can
        // repeat this save once login succeeds.
        delegateAR.startLogin(
            R.string.save_book_note,
            R.string.to_save_more_need_account,
            R.string.login_or_signup_with_email_button_title,
            LoginActivity.LoginMode.LoginOrRegister,
            LoginActivity.LoginParams(0, bandIndex, itemIndex),
            analyticsContext, Analytics.RequestLoginType.save
        )

        return true
    }

    /**
     * Returns true when the caller must stop. Returns false without asking for login when
     * needsLoginToShareBook is false. Otherwise starts login and returns true.
     */
    private fun requireLoginToShare(bandIndex: Int, itemIndex: Int): Boolean {
        // Without a config manager the share is blocked
        val configManager = activity.mainApplication.configManager ?: return true
        // Returning false lets the share continue without starting login.
        if (!configManager.needsLoginToShareBook(activity.mainApplication))
            return false

        // Code 1 in LoginParams marks this request as a share, and handleLoginResult routes it to
        // toggleSaveAt.
        delegateAR.startLogin(
            R.string.share_book,
            R.string.login_for_share,
            R.string.login_or_signup_with_email_button_title,
            LoginActivity.LoginMode.LoginOrRegister,
            LoginActivity.LoginParams(1, bandIndex, itemIndex),
            analyticsContext, Analytics.RequestLoginType.share
        )

        return true
    }

    /**
     * Collections are added in list order, and the index passed to addCollection is stored in each
     * band as its bandIndex.
     */
    private fun addCollections(feed: Discover) {
        for ((i, collection) in feed.collections.withIndex()) {
            addCollection(i, collection)
        }
    }

    /**
     * Within a section the bands always come in the same order: stories, books, highlights,
     * quotes, ideas, actions. Null or empty lists add no band. A section with no items can still
     * add its title.
     */
    private fun addCollection(collectionIdx: Int, collection: DiscoverCollection) {
        addCollectionTitle(collection.title, collection.subtitle)
        for ((i, section) in collection.sections.withIndex()) {

            // The debounced listener ignores quick repeated taps and opens the section's page
            // through the listener.
            addSectionTitle(section.section, object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener.openSectionPage(section)
                }
            })

            if (!section.stories.isNullOrEmpty())
                addStoriesBand(section, collectionIdx, i)
            if (!section.books.isNullOrEmpty())
                addBooksBand(section, collectionIdx, i)
            if (!section.highlights.isNullOrEmpty())
                addHighlightsBand(section, collectionIdx, i)
            if (!section.quotes.isNullOrEmpty())
                addQuotesBand(section, collectionIdx, i)
            if (!section.ideas.isNullOrEmpty())
                addIdeasBand(section, collectionIdx, i)
            if (!section.actions.isNullOrEmpty())
                addActionsBand(section, collectionIdx, i)
        }
    }

    /**
     * Adds nothing when both texts are empty. Otherwise each TextView is hidden when its own text
     * is empty, so a collection with only a subtitle shows just the subtitle.
     */
    private fun addCollectionTitle(title: String?, subtitle: String?) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle))
            return

        val inflater = LayoutInflater.from(activity)
        val item = inflater.inflate(R.layout.item_discover_collection_title, feedContainer, false)
        feedContainer.addView(item)

        val titleTV = item.findViewById<TextView>(R.id.collection_title)
        val subtitleTV = item.findViewById<TextView>(R.id.collection_subtitle)
        titleTV.text = title
        titleTV.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        subtitleTV.text = subtitle
        subtitleTV.visibility = if (TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
    }

    /**
     * A section without a title gets no header, and then its click listener is not attached
     * anywhere.
     */
    private fun addSectionTitle(title: String?, listener: View.OnClickListener) {
        if (TextUtils.isEmpty(title))
            return

        val inflater = LayoutInflater.from(activity)
        val item = inflater.inflate(R.layout.item_discover_section_title, feedContainer, false)
        item.setOnClickListener(listener)
        feedContainer.addView(item)
        item.findViewById<TextView>(R.id.section_title).text = title
    }

    /**
     * Stories are built as cards first, because the number of cards decides which view is used.
     */
    private fun addStoriesBand(section: DiscoverSection, bandIdx: Int, sectIdx: Int) {
        val documents = DocumentList()
        for (item in section.stories) {
            documents.add(item.getMetaDocument(activity.mainApplication))
        }
        // Taken before the band is added, so it equals the position this band will have in
        // feedBands. The handlers below read the band again by this position when they run, so
        // they see cards that refreshBands has rebuilt.
        val bandIndex = feedBands.size

        // Exactly one story is shown in a full-width StoryDiscoverView. Two or more stories go
        // into the horizontal RecyclerView in the else branch.
        if (documents.size == 1) {
            val storyVC = StoryDiscoverView(activity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
                }
                this.listener = object : DocumentListView.Listener {
                    override fun onThumbnailClicked(position: Int) {
                        val story = feedBands[bandIndex].documents[position].getDocument<Story>()
                        this@DiscoverFeed.listener.openBook(story.discoverStory)
                    }

                    // The user id comes from the Story document rather than from the DiscoverItem.
                    override fun onUserClicked(position: Int) {
                        val user = feedBands[bandIndex].documents[position].getDocument<Story>().user
                        this@DiscoverFeed.listener.openUser(user)
                    }

                    override fun onListenClicked(position: Int) {
                        val story = feedBands[bandIndex].documents[position].getDocument<Story>()
                        this@DiscoverFeed.listener.shareStory(story.discoverStory)
                    }

                    override fun onReadClicked(position: Int) {
                        val story = feedBands[bandIndex].documents[position].getDocument<Story>()
                        this@DiscoverFeed.listener.playStory(story.discoverStory)
                    }
                }
                this.documents = documents
            }
            feedContainer.addView(storyVC)

            // This band keeps a null adapter and the StoryDiscoverView as its documentsView, so
            // refreshBands updates it by assigning documents.
            feedBands.add(FeedBand(bandIdx, sectIdx, FeedBand.BandType.Stories,
                documents, ArrayList(section.stories), null, storyVC))
        } else {
            val recyclerView = RecyclerView(activity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
                }
                // Turning off nested scrolling keeps the horizontal list from taking part in the
                // vertical scroll of the feed, and clipToPadding false lets cards scroll through
                // the 8 dp side padding instead of being clipped at it.
                isNestedScrollingEnabled = false
                setPadding(
                    ViewUtils.dpToPx(activity, 8f).toInt(), 0,
                    ViewUtils.dpToPx(activity, 8f).toInt(), 0)
                clipToPadding = false
                layoutManager = BVLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            }

            // Tapping a story card plays it, the action button shares it, and the book and user
            // areas open the book and the user. The share button is routed to toggleSaveAt with
            // this band's position. The remaining callbacks do nothing.
            val adapter = DiscoverAdapter(owner, object : DocumentRowViewHolder.RowActions {
                override fun onItemClick(position: Int) {
                    val story = feedBands[bandIndex].documents[position].getDocument<Story>()
                    listener.playStory(story.discoverStory)
                }

                override fun onItemAction(position: Int) {
                    val story = feedBands[bandIndex].documents[position].getDocument<Story>()
                    listener.shareStory(story.discoverStory)
                }

                override fun onBookClick(position: Int) {
                    val story = feedBands[bandIndex].documents[position].getDocument<Story>()
                    listener.openBook(story.discoverStory)
                }
                override fun onUserClick(position: Int) {
                    val user = feedBands[bandIndex].documents[position].getDocument<Story>().user
                    listener.openUser(user)
                }

                override fun onShareClicked(position: Int) {
                    listener.toggleSaveAt(bandIndex, position)
                }

                override fun isAccessPublic(): Boolean {
                    return false
                }
                override fun onSelectionToggle(position: Int) {}
                override fun isSelectionMode() = false
                override fun onAccessClicked(position: Int) {}
                override fun onDoubleTap2(position: Int) {}
                override fun onSaveClicked(position: Int) {}
            })
            recyclerView.adapter = adapter
            adapter.replaceItems(documents)

            addBandView(recyclerView)

            feedBands.add(FeedBand(bandIdx, sectIdx, FeedBand.BandType.Stories,
                documents, ArrayList(section.stories), adapter, null))
        }
    }

    /**
     * Book bands have left padding only, 11 dp, so the last card can run to the right edge.
     */
    private fun addBooksBand(section: DiscoverSection, bandIdx: Int, sectIdx: Int) {
        val recyclerView = RecyclerView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
            }
            isNestedScrollingEnabled = false
            setPadding(
                ViewUtils.dpToPx(activity, 11f).toInt(), 0,
                0, 0)
            clipToPadding = false
            layoutManager = BVLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        val documents = DocumentList()
        for (item in section.books) {
            documents.add(item.getMetaDocument(activity.mainApplication))
        }
        val bandIndex = feedBands.size

        // Book taps pass the raw DiscoverItem from items, not the built card. No other row action
        // does anything.
        val adapter = VitalAdapter(owner, VitalViewHolder.VitalListMode.Book_Info, object : DocumentRowViewHolder.RowActions {
            override fun onItemClick(position: Int) {
                val item = feedBands[bandIndex].items[position]
                listener.openBook(item)
            }

            override fun onSaveClicked(position: Int) {}
            override fun onShareClicked(position: Int) {}
            override fun onUserClick(position: Int) {}
            override fun onBookClick(position: Int) {}
            override fun onSelectionToggle(position: Int) {}
            override fun onAccessClicked(position: Int) {}
            override fun onDoubleTap2(position: Int) {}
            override fun isSelectionMode() = false
            override fun isAccessPublic() = false
            override fun onItemAction(position: Int) {}
        })
        // The discover-specific row layout must be set before the adapter is attached and filled.
        adapter.setLayoutRes(R.layout.item_vital_discover)
        recyclerView.adapter = adapter
        adapter.replaceItems(documents)

        addBandView(recyclerView)

        feedBands.add(FeedBand(bandIdx, sectIdx,  FeedBand.BandType.Books,
            documents, ArrayList(section.books), adapter, null))
    }

    private fun addHighlightsBand(section: DiscoverSection, bandIdx: Int, sectIdx: Int) {
        val recyclerView = RecyclerView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
            }
            isNestedScrollingEnabled = false
            setPadding(
                ViewUtils.dpToPx(activity, 8f).toInt(), 0,
                ViewUtils.dpToPx(activity, 8f).toInt(), 0)
            clipToPadding = false
            layoutManager = BVLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        val documents = DocumentList()
        for (item in section.highlights) {
            documents.add(item.getMetaDocument(activity.mainApplication))
        }
        val bandIndex = feedBands.size

        // When canSave is true, cards show the Save state; otherwise they show Saved. onSaveClick
        // uses the same flag to choose between saving and opening stats.
        val adapter = HighlightAdapter(owner, DocumentRowViewHolder.RowConfig(
            cardInfo, if (canSave) DocumentRowViewHolder.SaveState.Save else DocumentRowViewHolder.SaveState.Saved), object : DocumentRowViewHolder.RowActions {
            override fun onItemClick(position: Int) {
                // The listener receives the whole band as documents and raw items plus the tapped
                // highlight, so the page that opens can page through the band starting at that
                // highlight.
                listener.openHighlight(feedBands[bandIndex].documents.toDocuments(),
                    feedBands[bandIndex].items,
                    feedBands[bandIndex].documents[position].getDocument())
            }

            override fun onSaveClicked(position: Int) {
                listener.saveItemAt(bandIndex, position)
            }

            // The book area logs an open_inspired click, then opens the source item with the
            // Highlights type, which openVitalPage turns into its page key.
            override fun onBookClick(position: Int) {
                Analytics.getInstance().logClick(Analytics.ClickId.open_inspired, analyticsContext)
                val item = feedBands[bandIndex].items[position]
                listener.openInspiredItem(item, VitalViewModel.DocumentType.Highlights)
            }

            override fun onUserClick(position: Int) {
                // The user id is read from the raw item at the same position as the card.
                val user = feedBands[bandIndex].items[position].user
                listener.openUser(user)
            }

            override fun onShareClicked(position: Int) {
                listener.toggleSaveAt(bandIndex, position)
            }

            override fun onSelectionToggle(position: Int) {}
            override fun isSelectionMode() = false
            override fun onAccessClicked(position: Int) {}
            override fun onDoubleTap2(position: Int) {}
            override fun isAccessPublic() = false
            override fun onItemAction(position: Int) {}
        })
        adapter.setTextLayoutRes(R.layout.item_text_highlight_discover)
        recyclerView.adapter = adapter
        adapter.replaceItems(documents)

        addBandView(recyclerView)

        feedBands.add(FeedBand(bandIdx, sectIdx, FeedBand.BandType.Highlights,
            documents, ArrayList(section.highlights), adapter, null))
    }

    /**
     * Quote bands use 13 dp side padding.
     */
    private fun addQuotesBand(section: DiscoverSection, bandIdx: Int, sectIdx: Int) {
        val recyclerView = RecyclerView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
            }
            isNestedScrollingEnabled = false
            setPadding(
                ViewUtils.dpToPx(activity, 13f).toInt(), 0,
                ViewUtils.dpToPx(activity, 13f).toInt(), 0)
            clipToPadding = false
            layoutManager = BVLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        val documents = DocumentList()
        for (item in section.quotes) {
            documents.add(item.getMetaDocument(activity.mainApplication))
        }
        val bandIndex = feedBands.size

        // SaveState.None is used regardless of canSave, and the save, book and share callbacks do
        // nothing. A quote card can only be opened or used to open its user.
        val adapter = QuoteAdapter(owner, DocumentRowViewHolder.RowConfig(
            cardInfo, DocumentRowViewHolder.SaveState.None), object : DocumentRowViewHolder.RowActions {
            override fun onItemClick(position: Int) {
                listener.openQuote(feedBands[bandIndex].documents.toDocuments(),
                    feedBands[bandIndex].items,
                    feedBands[bandIndex].documents[position].getDocument())
            }

            override fun onSaveClicked(position: Int) {}
            override fun onBookClick(position: Int) {}
            override fun onShareClicked(position: Int) {}
            override fun onAccessClicked(position: Int) {}
            override fun onDoubleTap2(position: Int) {}
            override fun onUserClick(position: Int) {
                val user = feedBands[bandIndex].items[position].user
                listener.openUser(user)
            }

            override fun onSelectionToggle(position: Int) {}
            override fun isSelectionMode() = false
            override fun isAccessPublic() = false
            override fun onItemAction(position: Int) {}
        })
        adapter.setItemLayout(R.layout.item_quote_discover)
        recyclerView.adapter = adapter
        adapter.replaceItems(documents)

        addBandView(recyclerView)

        feedBands.add(FeedBand(bandIdx, sectIdx, FeedBand.BandType.Quotes,
            documents, ArrayList(section.quotes), adapter, null))
    }

    private fun addIdeasBand(section: DiscoverSection, bandIdx: Int, sectIdx: Int) {
        val recyclerView = RecyclerView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
            }
            isNestedScrollingEnabled = false
            setPadding(
                ViewUtils.dpToPx(activity, 8f).toInt(), 0,
                ViewUtils.dpToPx(activity, 8f).toInt(), 0)
            clipToPadding = false
            layoutManager = BVLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        val documents = DocumentList()
        for (item in section.ideas) {
            documents.add(item.getMetaDocument(activity.mainApplication))
        }
        val bandIndex = feedBands.size

        // Idea bands use the same save-state rule and the same open, save, book, share and user
        // routing as highlight bands, with the Ideas type for the book tap.
        val adapter = IdeasAdapter(owner, DocumentRowViewHolder.RowConfig(
            cardInfo, if (canSave) DocumentRowViewHolder.SaveState.Save else DocumentRowViewHolder.SaveState.Saved), object : DocumentRowViewHolder.RowActions {
            override fun onItemClick(position: Int) {
                listener.openIdea(feedBands[bandIndex].documents.toDocuments(),
                    feedBands[bandIndex].items,
                    feedBands[bandIndex].documents[position].getDocument())
            }

            override fun onSaveClicked(position: Int) {
                listener.saveItemAt(bandIndex, position)
            }

            override fun onBookClick(position: Int) {
                Analytics.getInstance().logClick(Analytics.ClickId.open_inspired, analyticsContext)
                val item = feedBands[bandIndex].items[position]
                listener.openInspiredItem(item, VitalViewModel.DocumentType.Ideas)
            }

            override fun onShareClicked(position: Int) {
                listener.toggleSaveAt(bandIndex, position)
            }

            override fun onAccessClicked(position: Int) {}
            override fun onDoubleTap2(position: Int) {}
            override fun onUserClick(position: Int) {
                val user = feedBands[bandIndex].items[position].user
                listener.openUser(user)
            }

            override fun onSelectionToggle(position: Int) {}
            override fun isSelectionMode() = false
            override fun isAccessPublic() = false
            override fun onItemAction(position: Int) {}
        })
        adapter.setItemLayout(R.layout.item_idea_discover)
        recyclerView.adapter = adapter
        adapter.replaceItems(documents)

        addBandView(recyclerView)

        feedBands.add(FeedBand(bandIdx, sectIdx, FeedBand.BandType.Ideas,
            documents, ArrayList(section.ideas), adapter, null))
    }

    private fun addActionsBand(section: DiscoverSection, bandIdx: Int, sectIdx: Int) {
        val recyclerView = RecyclerView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, ViewUtils.dpToPx(activity, 24f).toInt())
            }
            isNestedScrollingEnabled = false
            setPadding(
                ViewUtils.dpToPx(activity, 12f).toInt(), 0,
                ViewUtils.dpToPx(activity, 12f).toInt(), 0)
            clipToPadding = false
            layoutManager = BVLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        }
        val documents = DocumentList()
        for (item in section.actions) {
            documents.add(item.getMetaDocument(activity.mainApplication))
        }
        val bandIndex = feedBands.size

        // Action cards use the common save state plus a flagged setting, a count limit of 3 and a
        // secondary limit of 1.
        val adapter = ActionsAdapter(owner, DocumentRowViewHolder.RowConfig(
            cardInfo, if (canSave) DocumentRowViewHolder.SaveState.Save else DocumentRowViewHolder.SaveState.Saved)
            .withFlagged(true).withCountLimit(3).withSecondaryLimit(1), object : DocumentRowViewHolder.RowActions {
            override fun onItemClick(position: Int) {
                // The tapped action is read from the DocumentList captured when the band was
                // built. That is the same object stored in the band, and refreshBands refills it
                // in place, so the lookup stays in step with the band.
                listener.openAction(feedBands[bandIndex].documents.toDocuments(),
                    feedBands[bandIndex].items,
                    documents[position].getDocument())
            }

            override fun onSaveClicked(position: Int) {
                listener.saveItemAt(bandIndex, position)
            }

            override fun onBookClick(position: Int) {
                Analytics.getInstance().logClick(Analytics.ClickId.open_inspired, analyticsContext)
                val item = feedBands[bandIndex].items[position]
                listener.openInspiredItem(item, VitalViewModel.DocumentType.Actions)
            }

            override fun onShareClicked(position: Int) {
                listener.toggleSaveAt(bandIndex, position)
            }

            override fun onAccessClicked(position: Int) {}
            override fun onDoubleTap2(position: Int) {}
            override fun onUserClick(position: Int) {
                val user = feedBands[bandIndex].items[position].user
                listener.openUser(user)
            }

            override fun onSelectionToggle(position: Int) {}
            override fun isSelectionMode() = false
            override fun isAccessPublic() = false
            override fun onItemAction(position: Int) {}
        })
        adapter.setItemLayout(R.layout.item_action_discover)
        recyclerView.adapter = adapter
        adapter.replaceItems(documents)

        addBandView(recyclerView)

        feedBands.add(FeedBand(bandIdx, sectIdx, FeedBand.BandType.Actions,
            documents, ArrayList(section.actions), adapter, null))
    }

    /**
     * With wrapBands, each RecyclerView is placed inside a full-width ScrollContainer, which is
     * then added to the feed. Otherwise the list is added directly. Either way, exactly one view
     * per band is added to feedContainer.
     */
    private fun addBandView(recyclerView: RecyclerView) {
        if (wrapBands) {
            val container = ScrollContainer(activity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            container.addView(recyclerView)
            feedContainer.addView(container)
        } else {
            feedContainer.addView(recyclerView)
        }
    }

    /**
     * Asks for login first when required. A request that stops here is replayed through
     * handleLoginResult after login succeeds. Exceptions are only logged at debug level, so a bad
     * index shares nothing.
     */
    fun openDeepLink(bandIndex: Int, itemIndex: Int, deepLinkListener: ShareUtils.ShareResultListener) {
        try {
            if (requireLoginToShare(bandIndex, itemIndex))
                return

            val document = feedBands[bandIndex].documents[itemIndex].getDocument<BVDocument>()

            ShareUtils.shareDocument(delegateAR, activity, analyticsContext, document,
                3, deepLinkListener)
        } catch (e: Exception) {
            Log.d("Jamie ERR", e.toString())
        }
    }

    /**
     * Each open method below logs its own click id before starting its activity through
     * delegateAR, together with that activity's transition options.
     */
    fun openStoryPage(story: DiscoverStory) {
        Analytics.getInstance().logClick(Analytics.ClickId.story_play, analyticsContext)
        val intent = StoryActivity.createIntent(activity, story)
        delegateAR.startActivity(intent, StoryActivity.makeTransitionOptions(activity))
    }

    fun openBookProfile(item: DiscoverItem) {
        Analytics.getInstance().logClick(Analytics.ClickId.story_book, analyticsContext)
        val intent = BookProfileActivity.makeIntent(activity, item)
        delegateAR.startActivity(intent, BookProfileActivity.makeBundle(activity))
    }

    fun openUserProfile(user: String) {
        Analytics.getInstance().logClick(Analytics.ClickId.story_user, analyticsContext)
        val intent = UserProfileActivity.createIntent(activity, user)
        delegateAR.startActivity(intent, UserProfileActivity.makeEnterAnimationBundle(activity))
    }

    /**
     * A null sourceType opens the vital page without selecting a page. Otherwise the document type
     * is mapped to its page key. Because the when is used as an expression, every DocumentType
     * value must have a branch here.
     */
    fun openVitalPage(item: DiscoverItem, sourceType: VitalViewModel.DocumentType?) {
        val vital = item.makeVital()
        val selectPage = sourceType?.let {
            val locale = when (it) {
                VitalViewModel.DocumentType.Actions -> "page_actions"
                VitalViewModel.DocumentType.Highlights -> "page_highlights"
                VitalViewModel.DocumentType.Ideas -> "page_ideas"
                VitalViewModel.DocumentType.Quotes -> "page_quotes"
            }
            VitalActivity.SelectInfo(locale, null)
        }
        // The page opens for the vital built from the item, with the fixed flags given here.
        val intent = VitalActivity.createIntent(activity, VitalActivityViewModel(vital, true),
            true, true, false, false, selectPage)
        delegateAR.startActivity(intent, VitalActivity.makeTransitionBundle(activity))
    }

    /**
     * The list of vitals is filled only when a user is signed in. A signed-out user gets an empty
     * list.
     */
    fun openActionsPage(actions: BVDocuments, items: ArrayList<DiscoverItem>, action: Action) {
        val currentUser = activity.mainApplication.sessionManager.user
        val vitals = BVDocuments()
        if (currentUser != null)
            for (item in items) {
                vitals.add(item.makeVital())
            }
        // The page is read-only unless the action's user equals the signed-in user's id. For
        // example, action user u1 with signed-in user u1 is editable, and with no user signed in
        // the comparison is against null, so any non-null owner makes it read-only.
        val isReadOnly = !TextUtils.equals(action.user, currentUser?.documentId)
        val intent = ActionsActivity.createIntent(activity, ActionsSource(vitals, actions),
            action.documentId, true, false, isReadOnly, analyticsContext.content)
        delegateAR.startActivity(intent)
    }

    /**
     * Same vitals and read-only rule as openActionsPage, with the highlights wrapped in
     * CombinedHighlightsModel.
     */
    fun openHighlightsPage(highlights: BVDocuments, items: ArrayList<DiscoverItem>, highlight: Highlight) {
        val currentUser = activity.mainApplication.sessionManager.user
        val vitals = BVDocuments()
        if (currentUser != null)
            for (item in items) {
                vitals.add(item.makeVital())
            }
        val isReadOnly = !TextUtils.equals(highlight.user, currentUser?.documentId)
        val intent = HighlightsActivity.createIntent(activity,
            CombinedHighlightsModel(vitals, highlights), highlight.documentId, false, true, false,
            isReadOnly, analyticsContext.content)
        delegateAR.startActivity(intent)
    }

    /**
     * Same vitals and read-only rule as openActionsPage, with the ideas wrapped in
     * IdeasCollectionModel.
     */
    fun openIdeasPage(ideas: BVDocuments, items: ArrayList<DiscoverItem>, idea: Idea) {
        val currentUser = activity.mainApplication.sessionManager.user
        val vitals = BVDocuments()
        if (currentUser != null)
            for (item in items) {
                vitals.add(item.makeVital())
            }
        val isReadOnly = !TextUtils.equals(idea.user, currentUser?.documentId)
        val intent = IdeasActivity.createIntent(activity,
            IdeasCollectionModel(vitals, ideas), idea.documentId, false, true, false,
            isReadOnly, analyticsContext.content)
        delegateAR.startActivity(intent)
    }

    /**
     * Same vitals and read-only rule as openActionsPage, with the quotes wrapped in QuotesSource.
     */
    fun openQuotesPage(quotes: BVDocuments, items: ArrayList<DiscoverItem>, quote: Quote) {
        val currentUser = activity.mainApplication.sessionManager.user
        val vitals = BVDocuments()
        if (currentUser != null)
            for (item in items) {
                vitals.add(item.makeVital())
            }
        val isReadOnly = !TextUtils.equals(quote.user, currentUser?.documentId)
        val intent = QuotesActivity.newIntent(activity, QuotesSource(vitals, quotes),
            quote.documentId, true, false, isReadOnly, analyticsContext.content)
        delegateAR.startActivity(intent)
    }

    /**
     * Keeps only the story items that become an Idea with a media URL, in story order. Playback
     * starts at the first of them.
     */
    fun playStoryIdeas(story: DiscoverStory) {
        Analytics.getInstance().logClick(Analytics.ClickId.story_listen, analyticsContext)
        val ideas: ArrayList<Idea> = ArrayList()
        for (item in story.items) {
            val metaDoc = item.makeDocument(activity, story)
            if (metaDoc is Idea && metaDoc.mediaUrl != null) {
                ideas.add(metaDoc)
            }
        }
        val vital = story.makeVital()
        val documentId = (ideas[0] as Idea).documentId
        val intent = PlayIdeasActivity.createIntent(activity, vital, ideas, documentId)
        delegateAR.startActivity(intent)
    }

    /**
     * Only a successful result for request code 796 is acted on. Every other result is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK)
            return

        if (requestCode == 796) {
            // The parsed params hold the action code and the band and item positions that were
            // stored when login started.
            val params = delegateAR.parseLoginRequest(data)
            // Re-run the pending card action once login has finished
            Handler(Looper.getMainLooper()).postDelayed({
                // The replay runs on the main looper 1000 ms after the result arrives and uses the
                // positions saved before login, so they must still match feedBands at that moment.
                handleLoginResult(params, this)
            }, 1000)
        }
    }

    companion object {
        /**
         * secondCode is the feedBands position and thirdCode the item position. Code 0 comes from
         * requireLoginToSave and repeats the save. Code 1 comes from requireLoginToShare and calls
         * toggleSaveAt. Any other code does nothing.
         */
        private fun handleLoginResult(params: LoginActivity.LoginParams, feed: DiscoverFeed) {
            val bandIndex = params.secondCode
            val itemIndex = params.thirdCode

            when (params.firstCode) {
                0 ->
                    feed.listener.saveItemAt(bandIndex, itemIndex)
                1 ->
                    feed.listener.toggleSaveAt(bandIndex, itemIndex)
            }
        }
    }

    /**
     * Stubs out every RowActions callback except onItemClick, which this abstract class leaves for
     * subclasses to implement. All flags return false.
     */
    abstract class NoOpListener : DocumentRowViewHolder.RowActions {
        override fun onSaveClicked(position: Int) {}
        override fun onShareClicked(position: Int) {}
        override fun onDoubleTap2(position: Int) {}
        override fun onSelectionToggle(position: Int) {}
        override fun onAccessClicked(position: Int) {}
        override fun isAccessPublic() = false
        override fun isSelectionMode() = false
        override fun onBookClick(position: Int) {}
        override fun onUserClick(position: Int) {}
        override fun onItemAction(position: Int) {}
    }
}
