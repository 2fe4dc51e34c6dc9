package app.remember.action

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.ui2.BaseFragment
import com.veldenex.MainApplication
import com.veldenex.activities.remember.activities.ApplyActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.Remember.State
import com.veldenex.views.remember.ViewContentHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.underline.booktracker.R

/**
 * Remember step tied to one Action, the reader's plan to apply what was read. Its id is kept in
 * actionId and in the action field of Remember.
 */
class ApplyItem(
    activity: String = Remember.ACTIVITY_APPLY,
    titleRes: Int = R.string.action,
    descriptionRes: Int = R.string.action_hint_next_step,
    startLabelRes: Int = R.string.add_action,
    doneLabelRes: Int = R.string.action,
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
    Action::class.java,
    state,
    remembered,
    hasDescription,
) {
    override fun load(context: Context, remember: Remember?) {
        super.load(context, remember)
        if (remember == null) return
        actionId = remember.action
    }

    override fun save(remember: Remember?) {
        super.save(remember)
        if (remember == null) return
        remember.action = actionId
    }

    override fun copy(): ApplyItem {
        return ApplyItem(activityName, titleRes, descriptionRes, startLabelRes, doneLabelRes, isPinned, state, isRemembered, hasDescription)
            .also { it.actionId = actionId }
    }

    /**
     * Opens the stored action, or a new one under an id reserved on this click. The result comes
     * back to owner under request code 794.
     */
    override fun performAction(
        owner: BaseFragment,
        context: Context,
        remember: Remember?,
        vitalId: String?,
        resource: Resource?,
        contentData: ViewContentHelper.Data?
    ) {
        super.performAction(owner, context, remember, vitalId, resource, contentData)
        Analytics.getInstance().logClick(Analytics.ClickId.add_action, owner.getAnalyticsContext())
        if (remember == null || vitalId == null || resource == null || contentData == null) return

        val sessionManager = (context.applicationContext as MainApplication).sessionManager
        val usingExistingAction = !TextUtils.isEmpty(actionId)
        if (!usingExistingAction) {
            actionId = FirebaseFirestore.getInstance().collection("action").document().path
        }
        val query = BVDocument.getQuery(owner.instanceName, actionId, false, documentClass)
        query.addListener(object : BVDocument.Query.Listener {
            override fun onDocumentChange(e: Throwable?, document: BVDocument?) {
                query.removeListener(this)
                if (e != null && usingExistingAction) return
                if (usingExistingAction && document == null) {
                    Toast.makeText(context, R.string.document_was_deleted, Toast.LENGTH_SHORT).show()
                }
                val action = document as Action? ?: Action(sessionManager.userPath, vitalId).also { it.documentId = actionId }
                owner.startActivityForResultWithOptions(
                    ApplyActivity.createIntent(context, action, contentData, resource.type), 794,
                    ApplyActivity.createOpenBundle(context))
            }
        })
    }
}
