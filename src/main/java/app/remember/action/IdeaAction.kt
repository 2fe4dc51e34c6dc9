/*
 * Links a remember entry to an Idea document and opens the rephrase screen for it. load and save
 * move the idea id between the Remember record and actionId, which performAction then uses. There,
 * an empty actionId gets a newly reserved Firestore path, and the document at that path is fetched
 * once. RephraseActivity then opens on either the stored idea or a new one built from the
 * session's user path and the vital id. copy carries over the constructor settings but not
 * actionId.
 */
package app.remember.action

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.ui2.BaseFragment
import com.veldenex.MainApplication
import com.veldenex.activities.remember.activities.RephraseActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.Remember.State
import com.veldenex.views.remember.ViewContentHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.underline.booktracker.R

/**
 * Defaults describe the rephrase activity; Idea::class.java is handed up as the document class
 * that the query in performAction deserializes into.
 */
class IdeaAction(
    activity: String = "rephrase",
    titleRes: Int = R.string.rephrase,
    descriptionRes: Int = R.string.rephrase_desc,
    startLabelRes: Int = R.string.create_idea,
    doneLabelRes: Int = R.string.view_idea,
    pinned: Boolean = false,
    state: State = State.Started,
    remembered: Boolean = false,
    hasDescription: Boolean = false,
) : RememberActivity2(
    activity,
    titleRes,
    descriptionRes,
    startLabelRes,
    doneLabelRes,
    pinned,
    Idea::class.java,
    state,
    remembered,
    hasDescription,
) {
    /**
     * Runs after the base load; a null remember leaves actionId as the base set it.
     */
    override fun load(context: Context, remember: Remember?) {
        super.load(context, remember)
        if (remember == null) return
        actionId = remember.idea
    }

    /**
     * Writes actionId back to remember.idea, so a path reserved by performAction is kept only once
     * save is called.
     */
    override fun save(remember: Remember?) {
        super.save(remember)
        if (remember == null) return
        remember.idea = null
        remember.idea = actionId
    }

    override fun copy(): IdeaAction {
        return IdeaAction(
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
        // The click is logged before the null checks, so it is recorded even when the action then
        // does nothing.
        Analytics.getInstance().logClick(Analytics.ClickId.create_idea, owner.getAnalyticsContext())
        if (remember == null) return
        if (vitalId == null) return
        if (contentData == null) return

        val vitalsApp = context.applicationContext as MainApplication
        val sessionManager = vitalsApp.sessionManager
        val usingExistingIdea = !TextUtils.isEmpty(actionId)
        if (!usingExistingIdea) {
            actionId = FirebaseFirestore.getInstance().collection("idea").document().path
        }
        val query = BVDocument.getQuery(owner.instanceName, actionId, false, documentClass)
        // The listener removes itself on its first callback, so the screen opens at most once per
        // click.
        query.addListener(object : BVDocument.Query.Listener {
            override fun onDocumentChange(e: Throwable?, document: BVDocument?) {
                query.removeListener(this)
                // An error only aborts for an existing idea; for a freshly reserved id the code
                // goes on and builds a new Idea when document is null.
                if (e != null && usingExistingIdea) return
                if (usingExistingIdea && document == null) {
                    Toast.makeText(context, R.string.document_was_deleted, Toast.LENGTH_SHORT).show()
                }
                // a missing document is replaced by a fresh idea under the reserved id
                val idea = when {
                    document == null -> {
                        val param = Idea(sessionManager.userPath, vitalId)
                        param.documentId = actionId
                        param
                    }
                    else -> document as Idea
                }
                startNewIdeaActivity(owner, context, idea, contentData)
            }
        })
    }

    private fun startNewIdeaActivity(
        owner: BaseFragment,
        context: Context,
        idea: Idea,
        contentData: ViewContentHelper.Data
    ) {
        // 793 is the request code under which the owner fragment receives the rephrase result.
        owner.startActivityForResultWithOptions(RephraseActivity.createIntent(context, idea, contentData), 793, RephraseActivity.createAnimationOptions(context))
    }
}
