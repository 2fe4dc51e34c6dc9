/*
 * Links a remember entry to an Alarm reminder and opens the alarm editor for it. load reads the
 * alarm id and derives the displayed state from the visit count, and save writes the id back.
 * performAction either creates and submits a new alarm and opens it right away, or fetches the
 * stored alarm once and opens it.
 */
package app.remember.action

import android.content.Context
import android.text.TextUtils
import app.ui2.BaseFragment
import com.veldenex.MainApplication
import com.veldenex.activities.alarm.AlarmActivity
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Alarm
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.Remember.State
import com.veldenex.views.remember.ViewContentHelper
import com.underline.booktracker.R
import data.request.RequestManager
import kotlin.math.min

/**
 * Unlike the idea and quote actions, this one defaults to pinned and remembered, and its document
 * class is Alarm.
 */
class RevisitAction(
    activity: String = "revisit",
    titleRes: Int = R.string.revisit,
    descriptionRes: Int = R.string.revisit_desc,
    startLabelRes: Int = R.string.add_reminder,
    doneLabelRes: Int = R.string.edit_reminder,
    pinned: Boolean = true,
    state: State = State.Started,
    remembered: Boolean = true,
    hasDescription: Boolean = false,
) : RememberActivity2(
    activity,
    titleRes,
    descriptionRes,
    startLabelRes,
    doneLabelRes,
    pinned,
    Alarm::class.java,
    state,
    remembered,
    hasDescription,
) {
    override fun load(context: Context, remember: Remember?) {
        super.load(context, remember)
        if (remember == null) return
        // With no visits list the method returns before reading the alarm id, so actionId keeps
        // its earlier value.
        val visits = remember.visits ?: return
        actionId = remember.alarm
        // the number of visits picks the state, capped at the fourth one
        val revisitCount = min(visits.size, 3)
        // For example, 5 visits give index 3 and an empty list gives index 0; State needs at least
        // four values for this lookup.
        state = State.values()[revisitCount]
    }

    override fun save(remember: Remember?) {
        super.save(remember)
        if (remember == null) return
        remember.alarm = actionId
    }

    override fun copy(): RevisitAction {
        return RevisitAction(
            activityName,
            titleRes,
            descriptionRes,
            startLabelRes,
            doneLabelRes,
            isPinned,
            state,
            isRemembered,
            hasDescription,
        )
    }

    override fun performAction(
        owner: BaseFragment,
        context: Context,
        remember: Remember?,
        vitalId: String?,
        resource: Resource?,
        contentData: ViewContentHelper.Data?
    ) {
        super.performAction(owner, context, remember, vitalId, resource, contentData)
        if (remember == null) return
        if (vitalId == null) return
        // A resource is required here because a new alarm is built from it.
        if (resource == null) return

        val alarm = when {
            TextUtils.isEmpty(actionId) -> {
                val alarm = createAlarm(owner.instanceName, context, resource)
                // The new alarm's document id is stored as actionId, so a later save links the
                // entry to it.
                actionId = alarm.documentId
                alarm
            }
            else -> {
                null
            }
        }

        // startAlarmActivity returns Unit, so completion is non-null exactly when an alarm was
        // just created.
        val completion = alarm?.let { reminder ->
            startAlarmActivity(owner, context, reminder, vitalId)
        }
        if (completion == null) {
            val query = BVDocument.getQuery(owner.instanceName, actionId, false, documentClass)
            query.addListener(object : BVDocument.Query.Listener {
                override fun onDocumentChange(e: Throwable?, document: BVDocument?) {
                    query.removeListener(this)
                    // The error argument is not checked; only a null document stops the alarm
                    // screen from opening.
                    if (document == null) return
                    startAlarmActivity(owner, context, document as Alarm, vitalId)
                }
            })
        }
    }

    /**
     * The first parameter, passed as owner.instanceName, goes to getWriteJob, and the alarm object
     * is returned after its write job is handed to RequestManager.
     */
    private fun createAlarm(vitalId: String, context: Context, resource: Resource): Alarm {
        val vitalsApp = context.applicationContext as MainApplication
        val alarm = Alarm(vitalsApp.sessionManager.userPath, resource)
        val job = alarm.getWriteJob(vitalId, context)
        RequestManager.getInstance().submit(job)
        return alarm
    }

    private fun startAlarmActivity(owner: BaseFragment, context: Context, alarm: Alarm, vitalId: String) {
        owner.startActivity(AlarmActivity.createIntent(context, alarm, vitalId))
    }
}
