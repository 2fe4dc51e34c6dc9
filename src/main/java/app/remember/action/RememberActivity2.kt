package app.remember.action

import android.content.Context
import app.ui2.BaseFragment
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.Remember.State
import com.veldenex.views.remember.ViewContentHelper

/**
 * A step of the remember plan, named by activityName in the remember's activities map. A step is
 * in the plan (completed, in the list's terms) while it is remembered. actionId names the
 * document of documentClass that the step made, if any.
 */
abstract class RememberActivity2(
    val activityName: String,
    val titleRes: Int,
    val descriptionRes: Int,
    val startLabelRes: Int,
    val doneLabelRes: Int,
    val isPinned: Boolean,
    val documentClass: Class<out BVDocument>,
    var state: State,
    var remembered: Boolean,
    var hasDescription: Boolean,
) : Activity2(ActivityType.Remember) {
    var actionId: String? = null

    val isRemembered: Boolean
        get() = remembered

    override val isRememberable: Boolean
        get() = true

    override val isCompleted: Boolean
        get() = remembered

    /**
     * Reads whether this step is in the plan; a remember that doesn't name it keeps the default.
     */
    open fun load(context: Context, remember: Remember?) {
        val planned = remember?.activities?.get(activityName) ?: return
        remembered = planned
    }

    open fun save(remember: Remember?) {
        if (remember == null) return
        val activities = remember.activities ?: HashMap<String, Boolean>().also { remember.activities = it }
        activities[activityName] = remembered
    }

    /**
     * Opens the screen that makes or shows this step's document. The base opens nothing.
     */
    open fun performAction(
        owner: BaseFragment,
        context: Context,
        remember: Remember?,
        vitalId: String?,
        resource: Resource?,
        contentData: ViewContentHelper.Data?
    ) {
    }

    abstract override fun copy(): RememberActivity2
}
