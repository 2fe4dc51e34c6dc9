/*
 * Hosts a screen for rewriting an idea's text in a rich editor, with optional text capture from
 * the camera, the gallery or live speech. onCreate reads the idea and helper data from the extras
 * that createIntent puts in, then fills the editor. A capture request records the cursor range,
 * asks for permissions and starts TextCapture, and recognized text comes back through
 * onTextRecognized to be inserted at that range. Save, dismiss and back each end in
 * finishWithState, which returns a ResultState ordinal to the caller. Every finish first runs
 * updateRemember, which may count the visit as a revisit and write the idea.
 */
package com.veldenex.activities.remember.activities

import android.Manifest
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import app.binding.ActivityRephraseBinding
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.inlined.ResourceType
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.views.remember.ViewContentHelper
import com.veldenex.views.rich_edit.ViewRichEditText
import com.underline.booktracker.R
import app.dialogs.CenteredDialog
import app.dialogs.PermissionOpenDialog
import data.request.RequestManager
import app.ui2.BaseActivity
import app.util.KeyboardUtils
import app.util.PermissionRequester
import app.util.RequestType
import app.util.SpanUtils
import app.util.TextCapture
import app.util.ViewUtils

/**
 * Acts as the editor's listener, so capture requests reach onRequest and text changes reach
 * onTextEdited.
 */
class RephraseActivity : BaseActivity(), ViewRichEditText.RichEditListener {
    private lateinit var idea: Idea
    private lateinit var helperData: ViewContentHelper.Data

    /**
     * Range saved by onRequest for the next insertText; -1 means no pending range, so recognized
     * text is appended at the end instead.
     */
    private var selectionStart = -1
    private var selectionEnd = -1

    /**
     * Set at the end of onCreate; updateRemember measures time on screen from it.
     */
    private var startTime: Long = 0

    /**
     * Only the ordinal travels in the result intent and getResultState indexes values() with it,
     * so reordering these constants changes what callers read.
     */
    enum class ResultState {
        New,
        Update,
        DiscardNew,
        DiscardUpdate
    }

    private lateinit var binding: ActivityRephraseBinding

    override fun getScreenId(): String = "rephrase"

    override fun getWatchDogPrefix(): String = "RephraseActivity"

    /**
     * onCreate reads binding right after super.onCreate, so binding must already be set by then or
     * the lateinit access throws.
     */
    override fun initViews() {
        binding = ActivityRephraseBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    /**
     * Saves the cursor range before anything else so the captured text lands where the cursor was,
     * even though the keyboard is hidden next.
     */
    override fun onRequest(request: RequestType, view: EditText, selectionStart: Int, selectionEnd: Int) {
        if (!isAlive) return

        this.selectionStart = selectionStart
        this.selectionEnd = selectionEnd

        KeyboardUtils.hideKeyboard(view)

        when (request) {
            RequestType.S2T_FROM_CAMERA, RequestType.S2T_FROM_GALLERY -> {
                Analytics.getInstance().logClick(Analytics.ClickId.s2t, analyticsContext)
            }

            RequestType.V2T_FROM_LIVE -> {
                Analytics.getInstance().logClick(Analytics.ClickId.v2t, analyticsContext)
            }

            RequestType.FROM_HIGHLIGHTS -> {
                Analytics.getInstance().logClick(Analytics.ClickId.highlight, analyticsContext)
            }

            else -> {
            }
        }

        // highlights require no permission
        if (request == RequestType.FROM_HIGHLIGHTS) return

        // The description defaults to the camera text because the camera branch is the only one
        // that does not set it.
        var permissions: Array<String>? = null
        var permissionContent: PermissionOpenDialog.PermissionContent? = null
        var permission: Analytics.Name? = null
        var permissionExplain: Analytics.Name? = null
        var source: String? = null
        var titleRes = -1
        var descriptionRes = R.string.permission_camera_description
        // Any request type other than these three returns here without asking for permissions,
        // though its selection range stays saved.
        when (request) {
            RequestType.S2T_FROM_CAMERA -> {
                // The camera path asks for storage access together with the camera.
                permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionContent = PermissionOpenDialog.PermissionContent(R.string.permission_camera_title, R.string.permission_camera_description, R.string.permission_camera_action, R.drawable.open_camera)
                permission = Analytics.Name.perm_camera
                permissionExplain = Analytics.Name.perm_camera_explain
                source = "camera"
                titleRes = R.string.permission_camera_title
            }

            RequestType.S2T_FROM_GALLERY -> {
                permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionContent = PermissionOpenDialog.PermissionContent(R.string.permission_photo_library_title, R.string.permission_photo_library_description, R.string.permission_photo_library_action, R.drawable.open_gallery)
                permission = Analytics.Name.perm_gallery
                permissionExplain = Analytics.Name.perm_gallery_explain
                source = "gallery"
                titleRes = R.string.permission_photo_library_title
                descriptionRes = R.string.permission_photo_library_description
            }

            RequestType.V2T_FROM_LIVE -> {
                permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
                permissionContent = PermissionOpenDialog.PermissionContent(R.string.permission_mic_title, R.string.permission_mic_description, R.string.permission_mic_action, R.drawable.open_microphone)
                permission = Analytics.Name.perm_speech
                permissionExplain = Analytics.Name.perm_speech_explain
                source = "microphone"
                titleRes = R.string.permission_mic_title
                descriptionRes = R.string.permission_mic_description
            }

            else -> return
        }

        // The callback fires only after the permission flow ends; a denial does nothing, leaving
        // the saved range for a later insert.
        permissionHelper.requestWithRationale(permission, analyticsContext, this, this, permissions, permissionContent, source, titleRes, permissionExplain, descriptionRes, object : PermissionRequester.PermissionCallback {

            override fun onAccepted() {
                // The permission dialog can outlive the screen, so a finished activity must not
                // start a capture.
                if (!isAlive) return

                try {
                    // A failure to start capture is dropped silently and the editor stays
                    // unchanged.
                    TextCapture.start(watchDogName, analyticsContext, this@RephraseActivity, request, this@RephraseActivity, this@RephraseActivity)
                } catch (ignored: Throwable) {
                }
            }

            override fun onDenied() {
            }
        })
    }

    /**
     * Inserts text delivered by a capture flow into the editor.
     */
    override fun onTextRecognized(context: Context?, request: RequestType?, text: String?) {
        // request!! throws if the capture hands back no request type.
        super.onTextRecognized(context, request, text)
        insertText(request!!, SpannableStringBuilder(text))
    }

    private fun insertText(request: RequestType, builder: SpannableStringBuilder?) {
        if (!isAlive) return
        // Empty results return before the range is reset, so the saved range stays for the next
        // insert.
        if (TextUtils.isEmpty(builder)) return

        try {
            val editable = binding.ideaContent.editable
            // Clamping keeps a stale range inside the text: with a saved range 20..25 and a text
            // now 12 chars long, replace(12, 12) simply appends.
            if (selectionStart != -1) {
                // insert in the middle; a stale range that no longer fits the text is clamped to its length
                editable.replace(Math.min(selectionStart, editable.length), Math.min(selectionEnd, editable.length), builder)
            } else {
                // just append at the end
                editable.append(builder)
                // The editor's height only reflects the appended text after the next layout pass,
                // so the scroll waits for it; the listener removes itself so it runs once.
                binding.ideaContent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, leftWas: Int, topWas: Int, rightWas: Int, bottomWas: Int) {
                        binding.ideaContent.removeOnLayoutChangeListener(this)
                        binding.ideaContent.scrollEditorTo(binding.ideaContent.bottom)
                    }
                })
            }
            // Resetting means a later result that comes without a new request is appended rather
            // than replacing the old range.
            selectionStart = -1
            selectionEnd = -1
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Compares with the idea's stored display content using span-aware equivalence; this decides
     * between saving and discarding.
     */
    private fun hasContentChanged(): Boolean {
        val text = binding.ideaContent.text
        val idText = idea.getContentDisplay(this)
        return !SpanUtils.helper.areEquivalent(text, idText)
    }

    /**
     * updateRemember runs before super.finish on every exit, because finishWithState ends here
     * too.
     */
    override fun finish() {
        updateRemember()
        KeyboardUtils.hideKeyboard(contentView)
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onKeyboardToggled(visible: Boolean, size: Int) {
        super.onKeyboardToggled(visible, size)
        binding.ideaContent.setKeyboardVisible(visible, size)
        // The helper panel collapses whenever the keyboard opens, so the two never share the
        // screen.
        if (visible) binding.helper.expanded = false
    }

    /**
     * Back never closes directly; it goes through the same check as the dismiss button.
     */
    override fun onBackPressed() {
        confirmDiscard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required; !! throws if the screen was started without createIntent's
        // extras.
        idea = intent.getParcelableExtra("idea")!!
        helperData = intent.getParcelableExtra("helper")!!

        binding.dismiss.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                confirmDiscard()
            }
        })

        binding.done.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                // Alpha serves as the enabled flag: onTextEdited sets 1f for non-empty text and
                // .3f for empty, and a tap at any other alpha does nothing.
                if (binding.done.alpha == 1f) saveContent()
            }
        })

        binding.helper.data = helperData
        binding.helper.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                // With the keyboard open, a tap hides it and forces the helper open; otherwise the
                // tap toggles it.
                if (isKeyboardVisible) {
                    binding.helper.expanded = true
                    KeyboardUtils.hideKeyboard(view)
                } else {
                    binding.helper.expanded = !binding.helper.expanded
                }
            }
        })
        // The helper is only shown when the passed data has a note.
        binding.helper.setVisibility(if (helperData.hasNote) View.VISIBLE else View.GONE)

        binding.ideaContent.setKeyboardBarItemsType(ViewRichEditText.KeyboardBarType.Rephrase)
        binding.ideaContent.edit = true
        binding.ideaContent.setHint(R.string.idea_content_hint)
        binding.ideaContent.listener = this
        binding.ideaContent.setContentVisibility(View.VISIBLE)
        binding.ideaContent.text = idea.getContentDisplay(this)

        startTime = System.currentTimeMillis()
    }

    /**
     * Counts the visit as a revisit when the screen stayed open long enough
     * and most of the content was visible.
     */
    private fun updateRemember() {
        // Ideas without remember data never count revisits.
        val remember = idea.remember ?: return

        val usedTime = System.currentTimeMillis() - startTime
        val wasCompleted = remember.isCompleted
        // The visit counts only if the time on screen exceeds this threshold and over 0.8 of the
        // content was in view, and revisit() then accepts it.
        val rememberTime = Remember.getRevisitTime(idea.contentForShare)

        if (usedTime > rememberTime) {
            if (binding.ideaContent.viewRatio > .8f) {
                if (remember.revisit()) {
                    remember.updateDone()

                    // The idea is written once the revisit is accepted, whether or not it
                    // completes.
                    RequestManager.getInstance().submit(idea.getWriteJob(watchDogName, this))

                    // Only the change from not completed to completed updates the vital's counter;
                    // if getVital finds nothing, the method returns after the idea write was
                    // already submitted.
                    if (!wasCompleted && remember.isCompleted) {
                        // mainApplication!! throws if the application reference is missing.
                        val application = mainApplication!!
                        val vital = application.sessionManager.getVital(idea.vital) ?: return
                        vital.addCompleted(ResourceType.Idea)

                        RequestManager.getInstance().submit(vital.getWriteJob(watchDogName, application))

                        Analytics.getInstance().log(Analytics.RememberEvent.remember_activity_done, "revisit", ResourceType.Idea, analyticsContext)
                    }
                }
            }
        }
    }

    private fun saveContent() {
        val contentChanged = hasContentChanged()
        // Unchanged text closes without writing, with the discard state chosen by whether the idea
        // is already stored.
        if (!contentChanged) {
            finishWithState(if (idea.isDocumentInDatabase) ResultState.DiscardUpdate else ResultState.DiscardNew)
            return
        }

        // The editor text goes back into the idea before the write job is built. finish later runs
        // updateRemember, which may submit a second write of the same idea.
        idea.setContentDisplay(this, binding.ideaContent.text)

        RequestManager.getInstance().submit(idea.getWriteJob(watchDogName, this))
        val activity = this
        // Closing is delayed by 300 ms on the current thread's looper; the result is then New or
        // Update.
        Handler().postDelayed({ finishWithResult(activity) }, 300)
    }

    private fun confirmDiscard() {
        val hasChanged = hasContentChanged()
        // Without changes there is nothing to lose, so the screen closes without asking.
        if (!hasChanged) {
            finishWithState(if (idea.isDocumentInDatabase) ResultState.DiscardUpdate else ResultState.DiscardNew)
            return
        }

        val options: Array<CenteredDialog.CenteredOption> = arrayOf(
            CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_discard, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
            CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0)
        )
        // The choice is routed to onDiscardChoice, which rechecks that the screen is still alive.
        val dialog = CenteredDialog(Analytics.Name.discard, analyticsContext, this, contentView, getString(R.string.discard_changes), getString(R.string.discard_changes_question), options,
            { dialog: CenteredDialog?, option: CenteredDialog.CenteredOption? -> onDiscardChoice(this@RephraseActivity, dialog, option) }
        )
        dialog.show()
    }

    private fun onDiscardChoice(activity: RephraseActivity, dialog: CenteredDialog?, option: CenteredDialog.CenteredOption?) {
        if (!activity.isAlive) return

        if (option != null) {
            // The choice is matched by its text resource: only the discard option closes, while
            // cancel or a null option keeps the screen open.
            if (option.textRes == R.string.yes_discard) {
                activity.finishWithState(if (activity.idea.isDocumentInDatabase) ResultState.DiscardUpdate else ResultState.DiscardNew)
            }
        }
    }

    /**
     * The result code is always RESULT_OK, even for discards; callers tell the cases apart by the
     * ret_state ordinal.
     */
    fun finishWithState(retState: ResultState) {
        val data = Intent()
        data.putExtra("ret_state", retState.ordinal)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * New or Update depends on whether the idea was already stored before this save.
     */
    private fun finishWithResult(activity: RephraseActivity) {
        activity.finishWithState(if (activity.idea.isDocumentInDatabase) ResultState.Update else ResultState.New)
    }

    override fun onTextEdited(editable: Editable?) {
        if (null != editable) {
            // A null editable leaves the done button's alpha unchanged.
            binding.done.alpha = if (editable.length > 0) 1f else .3f
        }
    }

    companion object {
        /**
         * These extra keys must match the ones onCreate reads.
         */
        fun createIntent(context: Context, idea: Idea, helper: ViewContentHelper.Data): Intent {
            val intent = Intent(context, RephraseActivity::class.java)
            intent.putExtra("idea", idea)
            intent.putExtra("helper", helper)
            return intent
        }

        fun createAnimationOptions(context: Context): Bundle {
            // Pairs with the exit transition in finish: the screen slides in vertically while the
            // caller stays.
            return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
        }

        fun getResultState(intent: Intent): ResultState {
            // A missing extra reads as DiscardUpdate; an ordinal outside the enum's range throws.
            return ResultState.values()[intent.getIntExtra("ret_state", ResultState.DiscardUpdate.ordinal)]
        }
    }
}
