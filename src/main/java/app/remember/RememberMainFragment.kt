/*
 * Shows the remember activities of a resource in a list and lets the user select, expand, run or
 * disable them. On creation it takes a snapshot of the host's remember, loads the items that fit
 * the resource type and builds rows through rebuildItems and refreshAdapter. Adapter callbacks
 * arrive as positions into activityItems, which refreshAdapter renumbers on each rebuild. Saving
 * compares the snapshot with the current state to decide what to write to the vital and what to
 * report to the host. Disabling resets the remember and removes its alarm.
 */
package app.remember

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.binding.ActivitiesBinding
import app.remember.action.ActivityAdapter
import app.remember.action.ActivityViewHolder
import app.remember.action.Activity2
import app.remember.action.ApplyItem
import app.remember.action.CosmeticTextItem
import app.remember.action.DisableAction
import app.remember.action.IdeaAction
import app.remember.action.QuoteAction
import app.remember.action.RememberActivity2
import app.remember.action.RevisitAction
import app.ui2.AnalyticsFragment
import app.util.ViewUtils
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.veldenex.activities.quote_new.NewQuoteActivity
import com.veldenex.activities.remember.RememberActivity
import com.veldenex.activities.remember.activities.ApplyActivity
import com.veldenex.activities.remember.activities.RephraseActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.inlined.ResourceType
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.RememberCover
import com.underline.booktracker.R
import data.request.RequestManager
import java.util.concurrent.locks.ReentrantLock

class RememberMainFragment : AnalyticsFragment(), ActivityViewHolder.ActivityListener {

    override fun getFragmentName(): String = "ScreenRememberMain"

    override fun getPageName(): String = "remember"

    protected override fun getLayoutId(): Int = R.layout.screen_remember_main

    override fun getScreenName(): String? = "remember_activities"

    /**
     * Taken from the host RememberActivity. While it is null, loading and saving return early.
     */
    private var remember: Remember? = null

    /**
     * Completion state at creation. saveRemember compares it to decide between addCompleted and
     * removeCompleted, and disableRemember passes it to removeRemember.
     */
    private var initiallyCompleted: Boolean = false
    private var initiallyActive: Boolean = false
    /**
     * Hash at creation. saveRemember reports a change to the host only when the current hashCode
     * differs from it.
     */
    private var initialHash: Int = 0

    private val adapter = ActivityAdapter(instanceName, this)
    private val layoutManager = BVLinearLayoutManager(context, 1, false)

    /**
     * Fixed rows that refreshAdapter places around the selectable items. addButton is a
     * DisableAction that is always appended last, and clicking it calls disableRemember.
     */
    private val selectedHeader = CosmeticTextItem(R.string.selected_activities, 10f)
    private val unselectedHeader = CosmeticTextItem(R.string.unselected_activities, 20f)
    private val addButton = DisableAction()

    /**
     * The selectable items live as fields, so onActivityResult can reach each one and its stored
     * position directly.
     */
    private val highlightsItem: RevisitAction = RevisitAction()
    private val rephraseItem: IdeaAction = IdeaAction()
    private val applyItem: ApplyItem = ApplyItem()
    private val quoteItem: QuoteAction = QuoteAction()

    /**
     * Set by loadRemember from the resource type. It stays empty for other types, and then the
     * list shows only the selected header and the disable row.
     */
    private var selectableItems: Array<RememberActivity2> = arrayOf()

    /**
     * Holds the ordered selectable items after rebuildItems, then the full row list after
     * refreshAdapter. Every adapter callback position indexes into this list.
     */
    private var activityItems: ArrayList<Activity2> = ArrayList()

    /**
     * Guards building and renumbering the row list. The adapter gets the list only after the lock
     * is released.
     */
    private val itemsLock = ReentrantLock()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When wasHidden reports true, no binding, listeners or rows are set up.
        if (wasHidden()) {
            return
        }

        val b = ActivitiesBinding.bind(requireView())
        b.activitiesList.adapter = adapter

        b.activitiesList.layoutManager = layoutManager

        b.doneButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                saveRemember()
            }
        })

        val activity = hostActivity as RememberActivity?
        remember = activity?.remember

        // The snapshot is taken before loadRemember, which may activate the remember and save
        // items into it, so it reflects the remember as it arrived.
        remember?.let {
            initialHash = it.hashCode()
            initiallyCompleted = it.isCompleted
            initiallyActive = it.active
        }

        loadRemember()

        // Runs after loadRemember because it needs selectableItems.
        rebuildItems()
    }

    /**
     * Puts completed items first and forces them expanded, then adds the rest, keeping
     * selectableItems order within each group. For example, a Highlight with only apply completed
     * yields apply, highlights, rephrase, quote.
     */
    private fun rebuildItems() {
        activityItems.clear()

        for (item in selectableItems) {
            if (item.isCompleted) {
                item.hasDescription = true
                activityItems.add(item)
            }
        }

        for (item in selectableItems) {
            if (!item.isCompleted) {
                activityItems.add(item)
            }
        }

        refreshAdapter()
    }

    /**
     * The host must be a RememberActivity. A missing resource, helper data, vital id or remember
     * leaves selectableItems empty.
     */
    private fun loadRemember() {
        val activity = hostActivity as RememberActivity

        val resource = activity.resource ?: return

        val helper = activity.helperData ?: return

        val vitalId = activity.vital ?: return

        val type = resource.type

        val remember = this.remember ?: return

        // Highlights get four items, ideas get three without rephrase, and any other type gets
        // none.
        selectableItems = when (type) {
            ResourceType.Highlight -> arrayOf(highlightsItem, rephraseItem, applyItem, quoteItem)
            ResourceType.Idea -> arrayOf(highlightsItem, applyItem, quoteItem)
            else -> arrayOf()
        }

        // Items take their state from the remember before the first-visit branch, so the saves
        // there write that loaded state back.
        for (item in selectableItems) {
            item.load(activity, remember)
        }

        // The first visit turns the remember on and stores it with the vital and the user
        if (!remember.active) {
            remember.active = true

            remember.fillDays()

            for (item in selectableItems) {
                item.save(remember)
            }

            // Collects the changed vital and user so they are written in one job. It can be empty
            // if the vital is unknown and the user rejects the remember.
            val submitted = BVDocuments()

            val sessionManager = mainApplication.sessionManager

            val vital = sessionManager.getVital(vitalId)
            if (vital != null) {
                vital.addRemember(type)
                val contentHtml = helper.contentHtml
                // The cover title is the content HTML when it is non-empty, and the helper title
                // otherwise.
                val title = if (TextUtils.isEmpty(contentHtml)) helper.title else contentHtml
                vital.rememberCover = RememberCover(title, helper.thumbnailUrl)
                submitted.add(vital)
            }

            val user = sessionManager.user
            // The user is written only when addRemember returns true.
            if (user != null && user.addRemember(remember)) {
                submitted.add(user)
            }

            RequestManager.getInstance().submit(submitted.getWriteJob(instanceName, activity))
        }
    }

    /**
     * Logs the click first, even if a later early return aborts. It then marks the remember
     * inactive and clears its visits, days and schedule. Unpinned items are unremembered and
     * saved, while pinned ones keep their state.
     */
    private fun disableRemember() {
        Analytics.getInstance().logClick(Analytics.ClickId.disable_remember, analyticsContext)

        val activity = hostActivity as RememberActivity? ?: return

        val remember = this.remember ?: return

        val resource = activity.resource ?: return
        val type = resource.type

        remember.active = false
        remember.visits = ArrayList()
        remember.days = ArrayList()
        remember.rememberAt = null

        for (item in selectableItems) {
            if (!item.isPinned) {
                item.remembered = false
                item.save(remember)
            }
        }

        // A delete job is sent only for a non-empty alarm id, but the field is cleared either way.
        if (!TextUtils.isEmpty(remember.alarm)) {
            RequestManager.getInstance()
                    .submit(BVDocument.getDeleteJob(instanceName, remember.alarm, activity))
        }
        remember.alarm = null

        val vitalId = activity.vital
        if (vitalId != null) {
            val vital = mainApplication.sessionManager.getVital(vitalId)
            if (vital != null) {
                // Passes the completion state from creation, not the current one.
                vital.removeRemember(type, initiallyCompleted)
                RequestManager.getInstance().submit(vital.getWriteJob(instanceName, activity))
            }
        }

        // Disabling always reports a change to the host.
        activity.finishWithResult(remember, true)
    }

    /**
     * Writes every item into the remember. The vital is updated only when completion flipped
     * relative to creation: false to true calls addCompleted, true to false calls removeCompleted,
     * and no flip means no vital write.
     */
    private fun saveRemember() {
        Analytics.getInstance().logClick(Analytics.ClickId.save_remember, analyticsContext)

        val rememberLocal = remember ?: return

        for (item in selectableItems) {
            item.save(rememberLocal)
        }

        val activity = hostActivity as RememberActivity?
        if (activity != null) {

            val rt = activity.resource
            val id = activity.vital
            if (rt != null && id != null) {
                val vital = mainApplication.sessionManager.getVital(id)
                if (vital != null) {
                    if (initiallyCompleted != rememberLocal.isCompleted) {
                        if (initiallyCompleted) {
                            vital.removeCompleted(rt.type)
                        } else {
                            vital.addCompleted(rt.type)
                        }

                        RequestManager.getInstance().submit(vital.getWriteJob(instanceName, activity))
                    }
                }
            }

            // Runs only when a host activity exists. Without one, the items are saved into the
            // remember but nothing finishes.
            activity.finishWithResult(rememberLocal, rememberLocal.hashCode() != initialHash)
        }
    }

    // Selected items first, then the unselected ones under their own header, then the disable item
    private fun refreshAdapter() {
        itemsLock.lock()

        val items = ArrayList<Activity2>()
        items.add(selectedHeader)

        // Only entries with isRememberable set are copied from activityItems. Headers and the
        // disable row are added fresh here instead.
        for (item in activityItems) {
            if (item.isRememberable && item.isCompleted) {
                items.add(item)
            }
        }

        // The count only decides whether the unselected header appears. For example, if all three
        // idea items are completed, the rows are selectedHeader, highlights, apply, quote,
        // addButton.
        var hasIncomplete = 0
        for (item in activityItems) {
            if (item.isRememberable && !item.isCompleted) {
                ++hasIncomplete
            }
        }

        if (hasIncomplete != 0) {
            items.add(unselectedHeader)

            for (item in activityItems) {
                if (item.isRememberable && !item.isCompleted) {
                    items.add(item)
                }
            }
        }

        items.add(addButton)

        // Replacing activityItems keeps adapter callback positions aligned with the rows just
        // built.
        activityItems = items

        // Each row stores its index for onActivityResult to use later. For example, a highlight
        // with nothing completed gives selectedHeader 0, unselectedHeader 1, highlights 2,
        // rephrase 3, apply 4, quote 5, addButton 6.
        run {
            var i = 0
            val len = activityItems.size
            while (i < len) {
                activityItems[i].position = i
                i++
            }
        }

        itemsLock.unlock()

        adapter.setActivities(activityItems)
    }

    /**
     * Results with no data or not RESULT_OK are ignored. Each request code maps to one item, whose
     * actionId is cleared on a discard result before its row is refreshed at its stored position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data == null) {
            return
        }

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            794 -> {
                val resultState = ApplyActivity.getResult(data)
                if (resultState == ApplyActivity.RetState.DiscardNew) {
                    applyItem.actionId = null
                }
                adapter.replaceActivity(applyItem.position, applyItem)
            }
            793 -> {
                val rephraseResultState = RephraseActivity.getResultState(data)
                if (rephraseResultState == RephraseActivity.ResultState.DiscardNew) {
                    rephraseItem.actionId = null
                }
                adapter.replaceActivity(rephraseItem.position, rephraseItem)
            }
            795 -> {
                val quoteResultState = NewQuoteActivity.getResultState(data)
                if (quoteResultState == NewQuoteActivity.ResultState.Discard) {
                    quoteItem.actionId = null
                }
                adapter.replaceActivity(quoteItem.position, quoteItem)
            }
        }
    }

    /**
     * Back presses save and finish, and returning true consumes the event.
     */
    override fun handleBackPress(): Boolean {
        saveRemember()
        return true
    }

    /**
     * Toggles whether the item is remembered and expands it when it becomes remembered. The rows
     * are rebuilt before saving, then the add or remove event is logged when the host has a
     * resource.
     */
    override fun onAddClicked(position: Int) {
        val item = activityItems[position]
        if (item is RememberActivity2) {
            item.remembered = !item.remembered
            if (item.remembered) {
                item.hasDescription = true
            }
            // Rebuilds and renumbers the rows, so the position passed in may no longer point at
            // this item afterwards.
            refreshAdapter()
            item.save(remember)

            val activity = hostActivity as RememberActivity?
            if (activity != null) {
                val rt = activity.resource
                if (rt != null) {
                    if (item.remembered) {
                        val instance = Analytics.getInstance()
                        if (instance != null) {
                            instance.log(
                                    Analytics.RememberEvent.add_remember_activity,
                                    item.activityName,
                                    rt.type,
                                    analyticsContext
                            )
                        }
                    } else {
                        val instance1 = Analytics.getInstance()
                        if (instance1 != null) {
                            instance1.log(
                                    Analytics.RememberEvent.remove_remember_activity,
                                    item.activityName,
                                    rt.type,
                                    analyticsContext
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A selectable row toggles its expanded description and the same list is pushed without
     * regrouping. The disable row disables the remember, and any other row is ignored.
     */
    override fun onItemClicked(position: Int) {
        val item = activityItems[position]
        if (item is RememberActivity2) {
            item.hasDescription = !item.hasDescription
            adapter.setActivities(activityItems)
        } else if (item is DisableAction) {
            disableRemember()
        }
    }

    /**
     * Needs the host, vital id, resource and helper data. Rows that are not selectable items are
     * ignored.
     */
    override fun onActionClicked(position: Int) {
        val activity = hostActivity as RememberActivity? ?: return

        val vitalId = activity.vital ?: return

        val resource = activity.resource ?: return

        val helperData = activity.helperData ?: return

        val item = activityItems[position]

        if (item !is RememberActivity2) {
            return
        }

        item.performAction(this, activity, remember, vitalId, resource, helperData)
    }

    companion object {

        /**
         * Returns a new instance without arguments, because all its data comes from the host
         * activity.
         */
        fun create(): RememberMainFragment {
            return RememberMainFragment()
        }
    }
}
