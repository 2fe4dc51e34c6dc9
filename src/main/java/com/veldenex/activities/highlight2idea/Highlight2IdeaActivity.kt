/*
 * Shows a highlight passed in through intent extras and lets the user write a note on it, then
 * saves either the bare highlight or a new idea linked to it. createIntent packs the extras, and
 * onCreate reads them into the fields that both save paths use. onRequest asks for camera, gallery
 * or microphone permission and starts TextCapture, whose result comes back through
 * onTextRecognized. That result is spliced into the editor at the range onRequest stored. Each
 * save path queues its write jobs on RequestManager without waiting for them and leaves the screen
 * after a 300 ms delay.
 */
package com.veldenex.activities.highlight2idea

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import app.binding.HighlightIdeaBinding
import app.dialogs.PermissionOpenDialog
import app.tasks.ParallelTask
import app.ui2.BaseActivity
import app.util.KeyboardUtils
import app.util.PermissionRequester
import app.util.RequestType
import app.util.SpanUtils
import app.util.TextCapture
import app.util.ViewUtils
import com.veldenex.activities.main.DeepLinkRouter
import com.veldenex.activities.main.MainActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.Analytics.ClickId
import com.veldenex.core.analytics.Analytics.Name
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.views.remember.ViewContentHelper
import com.veldenex.views.rich_edit.ViewRichEditText
import com.underline.booktracker.R
import data.request.Request
import data.request.RequestManager

/**
 * Acts as the rich editor's listener, so the editor calls onRequest for capture buttons and
 * onTextEdited on every change.
 */
class Highlight2IdeaActivity : BaseActivity(), ViewRichEditText.RichEditListener {

    // Selection to replace with recognized text; -1 means append at the end instead.
    private var replaceStart = -1
    private var replaceEnd = -1
    /**
     * Assigned in initViews, which must run before onCreate touches any view.
     */
    lateinit var binding: HighlightIdeaBinding
    /**
     * Built in onCreate from contentHtml with the highlight colour applied, and reused in
     * saveIdeaAndHighlight as the HTML header of the idea.
     */
    private lateinit var helperData: ViewContentHelper.Data
    /**
     * Plain and HTML forms of the highlight, copied unchanged into every Highlight this screen
     * writes, and either may be null.
     */
    var content: String? = null
    var contentHtml: String? = null
    lateinit var vitalId: String
    /**
     * When true, the skip path only finishes this screen instead of also opening the main screen.
     */
    var fromPageHighlights = false

    /**
     * Handles capture requests from the editor. FROM_HIGHLIGHTS is only logged, while the other
     * three types lead to a permission request and then a TextCapture run.
     */
    override fun onRequest(request: RequestType, view: EditText, start: Int, end: Int) {
        if (!isAlive) return

        // Stored before any async work, so text recognized later lands in the range that was
        // selected when the request was made.
        replaceStart = start
        replaceEnd = end

        KeyboardUtils.hideKeyboard(view)
        when (request) {
            RequestType.S2T_FROM_CAMERA, RequestType.S2T_FROM_GALLERY -> Analytics.getInstance().logClick(ClickId.s2t, getAnalyticsContext())
            RequestType.V2T_FROM_LIVE -> Analytics.getInstance().logClick(ClickId.v2t, getAnalyticsContext())
            RequestType.FROM_HIGHLIGHTS -> Analytics.getInstance().logClick(ClickId.highlight, getAnalyticsContext())
            else -> {
            }
        }

        // Each branch below sets every local used by the permission call, and any other request
        // type returns before asking.
        if (request != RequestType.FROM_HIGHLIGHTS) {
            val desc: Int
            val permissions: Array<String>
            val content: PermissionOpenDialog.PermissionContent
            val analyticsId: Name
            val permissionExplain: Name

            val analyticsName: String

            val title: Int
            when (request) {
                RequestType.S2T_FROM_CAMERA -> {
                    desc = R.string.permission_camera_description
                    // Camera capture also asks for storage write, and gallery asks for storage
                    // write alone.
                    permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    content = PermissionOpenDialog.PermissionContent(R.string.permission_camera_title, R.string.permission_camera_description, R.string.permission_camera_action, R.drawable.open_camera)
                    analyticsId = Name.perm_camera
                    analyticsName = "camera"
                    title = R.string.permission_camera_title
                    permissionExplain = Name.perm_camera_explain
                }
                RequestType.S2T_FROM_GALLERY -> {
                    desc = R.string.permission_photo_library_description
                    permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    content = PermissionOpenDialog.PermissionContent(R.string.permission_photo_library_title, R.string.permission_photo_library_description, R.string.permission_photo_library_action, R.drawable.open_gallery)
                    analyticsId = Name.perm_gallery
                    analyticsName = "gallery"
                    title = R.string.permission_photo_library_title
                    permissionExplain = Name.perm_gallery_explain
                }
                RequestType.V2T_FROM_LIVE -> {
                    desc = R.string.permission_mic_description
                    permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
                    content = PermissionOpenDialog.PermissionContent(R.string.permission_mic_title, R.string.permission_mic_description, R.string.permission_mic_action, R.drawable.open_microphone)
                    analyticsId = Name.perm_speech
                    analyticsName = "microphone"
                    title = R.string.permission_mic_title
                    permissionExplain = Name.perm_speech_explain
                }
                else -> return
            }
            // The callback runs only once the permission flow ends, so this method has already
            // returned by then.
            permissionHelper.requestWithRationale(analyticsId, getAnalyticsContext(), this, this, permissions, content, analyticsName, title, permissionExplain, desc, object : PermissionRequester.PermissionCallback {
                override fun onAccepted() {
                    // The permission answer can arrive after the activity is gone, so capture
                    // starts only while it is alive.
                    if (!isAlive) return
                    try {
                        // Any Throwable from starting capture is caught, so a failed start leaves
                        // the editor as it was.
                        TextCapture.start(watchDogName, getAnalyticsContext(), this@Highlight2IdeaActivity, request, this@Highlight2IdeaActivity, this@Highlight2IdeaActivity)
                    } catch (ignore: Throwable) {
                    }
                }

                override fun onDenied() {}
            })
        }
    }

    /**
     * The request is asserted non-null, so a null request throws before the editor is touched.
     */
    override fun onTextRecognized(context: Context?, request: RequestType?, text: String?) {
        super.onTextRecognized(context, request, text)
        val result = SpannableStringBuilder(text)
        insertOrReplaceText(request!!, result)
    }

    /**
     * With a stored range, for example start 5 and end 9, those four characters are replaced by
     * the result. With -1 the result is appended and the editor scrolls to the bottom.
     */
    private fun insertOrReplaceText(request: RequestType, result: SpannableStringBuilder) {
        if (!isAlive) return
        // An empty result returns before the reset below, so the stored range stays in place.
        if (TextUtils.isEmpty(result)) return
        try {
            val content = binding.ideaContent.editable
            if (replaceStart != -1) {
                content.replace(replaceStart, replaceEnd, result)
            } else {
                content.append(result)
                // The appended text has no height until the next layout pass, so the scroll waits
                // for it. The listener removes itself so that it fires only once.
                binding.ideaContent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        binding.ideaContent.removeOnLayoutChangeListener(this)
                        binding.ideaContent.scrollEditorTo(binding.ideaContent.bottom)
                    }
                })
            }
            // Cleared after use so a later call that has no fresh range appends instead of reusing
            // stale offsets.
            replaceStart = -1
            replaceEnd = -1
        } catch (ignore: Throwable) {
        }
    }

    override fun onKeyboardToggled(visible: Boolean, height: Int) {
        super.onKeyboardToggled(visible, height)
        binding.ideaContent.setKeyboardVisible(visible, height)
        // Collapses the highlight panel while the keyboard is up so the editor keeps its space.
        if (visible) binding.helper.expanded = false
    }

    override fun onTextEdited(content: Editable?) {
        if (content == null) return
        // The alpha doubles as the enabled state, and the save click handler compares it to
        // exactly 1f.
        binding.save.alpha = if (content.isNotEmpty()) 1f else 0.3f
    }

    /**
     * Back does the same as the later button and does not call super, because closing happens in
     * the delayed openMainAfterSkip.
     */
    override fun onBackPressed() {
        saveHighlightWithoutNote()
    }

    override fun initViews() {
        binding = HighlightIdeaBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun getScreenId(): String {
        return "highlight2idea"
    }

    /**
     * The prefix feeds watchDogName, which tags the capture session and every write job submitted
     * here.
     */
    override fun getWatchDogPrefix() = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.let {
            content = it.getStringExtra("text")
            // String templates turn a missing extra into the text "null", so vitalId is never
            // null after this block, unlike content and contentHtml.
            contentHtml = it.getStringExtra("text_html")
            vitalId = "${it.getStringExtra("vital_id")}"
            fromPageHighlights = it.getBooleanExtra("from_page_highlights", false)
            // Only contentHtml comes from the intent, and the other constructor arguments are
            // fixed.
            helperData = ViewContentHelper.Data("", contentHtml, "", "", 1.0f, true).applyHighlight(this, resources.getColor(R.color.rich_text_butter_milk))
        }

        binding.helper.data = helperData
        // While the keyboard is visible, a tap always expands the panel and hides the keyboard;
        // otherwise it toggles the panel.
        binding.helper.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                if (isKeyboardVisible()) {
                    binding.helper.expanded = true
                    KeyboardUtils.hideKeyboard(v)
                } else {
                    binding.helper.expanded = !binding.helper.expanded
                }
            }
        })

        binding.ideaContent.setKeyboardBarItemsType(ViewRichEditText.KeyboardBarType.Rephrase)
        binding.ideaContent.edit = true
        binding.ideaContent.setHint(R.string.add_your_thougts_to_highlight)
        binding.ideaContent.listener = this
        binding.helper.expanded = false
        binding.ideaContent.setContentVisibility(View.VISIBLE)
        // Starts dimmed, which means disabled, until onTextEdited sees non-empty text.
        binding.save.alpha = 0.3f
        binding.ideaContent.focusEditor()
        binding.later.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                saveHighlightWithoutNote()
            }
        })
        binding.save.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                // Ignores taps while the editor is empty, because the alpha is below 1f then.
                if (binding.save.alpha == 1f) {
                    saveIdeaAndHighlight()
                }
            }
        })
    }

    /**
     * Logs the skip and writes the highlight with no note. It returns early with nothing written
     * or opened when there is no user path.
     */
    private fun saveHighlightWithoutNote() {
        if (!isAlive) return

        Analytics.getInstance().logClick(ClickId.skipNote, getAnalyticsContext())
        val userId = mainApplication.sessionManager.userPath ?: return
        val highlight = Highlight(userId, vitalId)
        highlight.content = content
        highlight.contentHtml = contentHtml
        RequestManager.getInstance().submit(highlight.getWriteJob(watchDogName, this))

        // The write is only queued, so navigation runs after a fixed 300 ms whether or not the
        // write has finished.
        Handler(Looper.getMainLooper()).postDelayed({ openMainAfterSkip(this) }, 300L)
        KeyboardUtils.hideKeyboard(getContentView())
    }

    /**
     * Writes a new idea and a highlight whose remember data points at that idea. With header
     * "Quote" and note "Thought", the idea text is the rendered "Quote", two newlines, then
     * "Thought".
     */
    private fun saveIdeaAndHighlight() {
        if (!isAlive) return

        Analytics.getInstance().logClick(ClickId.saveNote, getAnalyticsContext())
        val userId = mainApplication.sessionManager.userPath ?: return
        val idea = Idea(userId, vitalId)
        val content = SpannableStringBuilder()
        val header = helperData.contentHtml
        if (header != null) {
            content.append(SpanUtils.helper.fromHtml(this, header)).append("\n\n")
        }

        content.append(binding.ideaContent.text)
        idea.setContentDisplay(this, content)

        val highlight = Highlight(userId, vitalId)
        highlight.content = this.content
        // The note is stored as HTML converted from the editor text, separately from the combined
        // idea content.
        highlight.setNote(SpanUtils.helper.toHtml2(this, binding.ideaContent.text))
        highlight.contentHtml = contentHtml
        highlight.remember = Remember()
        highlight.remember.activities["rephrase"] = true
        // Links the highlight to the idea through the idea's documentId, which already exists
        // before anything is written.
        highlight.remember.setIdea(idea.documentId)

        // Both root jobs run inside one ParallelTask with the IF_ANY_FAILED policy and are
        // submitted as one Request.
        val task = ParallelTask(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                idea.getWriteJob(watchDogName, this).root,
                highlight.getWriteJob(watchDogName, this).root)
        RequestManager.getInstance().submit(Request(watchDogName, task))

        // Handler() uses the looper of the calling thread, which is the main thread for this click
        // path.
        Handler().postDelayed({ openIdeaInMain(this, idea) }, 300L)
        KeyboardUtils.hideKeyboard(getContentView())
    }

    /**
     * Opens the main screen on the new idea's deep link with CLEAR_TOP and closes this screen
     * without the fade.
     */
    private fun openIdeaInMain(activity: Highlight2IdeaActivity, idea: Idea) {
        activity.startActivity(MainActivity.createIntent(activity, DeepLinkRouter.ideaPath(idea.vital, idea.documentId), Intent.FLAG_ACTIVITY_CLEAR_TOP))
        activity.finishActivity(false)
    }

    /**
     * Skips everything once the activity is no longer alive. When launched from page highlights it
     * only finishes, otherwise it first opens the main screen at this vital's highlight path.
     */
    private fun openMainAfterSkip(activity: Highlight2IdeaActivity) {
        if (!activity.isAlive) return
        if (!activity.fromPageHighlights) {
            activity.startActivity(MainActivity.createIntent(activity, DeepLinkRouter.highlightPath(activity.vitalId, ""), Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        activity.finishActivity(true)
    }

    /**
     * The fade transition is applied right after finish, so it replaces the default exit
     * animation.
     */
    fun finishActivity(fade: Boolean) {
        super.finish()
        if (fade) overridePendingTransition(R.anim.screen_stay, R.anim.screen_fade_out)
    }

    companion object {

        private const val TAG = "Highlight2IdeaActivity"

        /**
         * These keys match the string literals that onCreate reads, so renaming one side breaks
         * the other.
         */
        private val INTENT_KEY_CONTENT = "text"
        private val INTENT_KEY_CONTENT_HTML = "text_html"
        private val INTENT_KEY_VITAL_ID = "vital_id"
        private val INTENT_KEY_FROM_PAGE_HIGHLIGHT = "from_page_highlights"

        @JvmStatic
        fun createIntent(context: Context, text: String, contentHtml: String?, vitalId: String, fromPageHighlights: Boolean): Intent {
            val output = Intent(context, Highlight2IdeaActivity::class.java)
            output.putExtra(INTENT_KEY_CONTENT, text)
            output.putExtra(INTENT_KEY_CONTENT_HTML, contentHtml)
            output.putExtra(INTENT_KEY_VITAL_ID, vitalId)
            output.putExtra(INTENT_KEY_FROM_PAGE_HIGHLIGHT, fromPageHighlights)
            return output
        }

    }

}
