/*
 * A note editor screen where the user types or dictates text, can give a selected span a
 * background highlight from the text-selection menu, and then saves or discards it. Arguments
 * packed by newInstance are read back in onActivityCreated, which wires the editor, the buttons
 * and, when voice-to-text is on, the speech listener. Dictation flows from the ViewV2t callbacks
 * into insertText, which rebuilds the editor from the text and caret snapshot taken in
 * startRecording. Because each result rebuilds from that snapshot, a final result replaces earlier
 * partial results instead of stacking on them. Back presses and the cancel button both go through
 * confirmDiscard.
 */
package app.highlight.input

import android.Manifest.permission.RECORD_AUDIO
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.binding.NoteEditorBinding
import app.dialogs.CenteredDialog
import app.dialogs.PermissionOpenDialog
import spans.BackgroundSpan
import app.util.ViewUtils
import app.util.KeyboardUtils
import app.util.PermissionRequester
import app.util.SpanUtils
import com.veldenex.activities.input.InputActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.views.v2t.ViewV2t
import com.underline.booktracker.R
import com.underline.booktracker.R.id as ViewIds

class InputWriteScreen: AnalyticsBaseScreen(), ViewV2t.SpeechListener, ActionMode.Callback {

    companion object {
        /**
         * The highlight path is stored as its ordinal and decoded with values()[...] in
         * onActivityCreated, so the enum's declaration order must stay stable for saved arguments
         * to map back to the same path.
         */
        fun newInstance(text: String?, voiceToText: Boolean, startVoiceToText: Boolean, analyticsContent: String, vitalId: String?, analyticsHighlightPath: Analytics.HighlightPath): InputWriteScreen {
            val screen = InputWriteScreen()
            val arguments = Bundle()
            arguments.putString("text", text)
            arguments.putBoolean("v2t", voiceToText)
            arguments.putBoolean("start_v2t", startVoiceToText)
            arguments.putString("analytics_content", analyticsContent)
            arguments.putString("analytics_vitalId", vitalId)
            arguments.putInt("analytics_path", analyticsHighlightPath.ordinal)
            screen.arguments = arguments
            return screen
        }
    }

    private lateinit var binding: NoteEditorBinding
    private var voiceToTextEnabled = false
    private var startVoiceToText = false
    /**
     * Caret position captured when recording starts; -1 means dictated text is appended at the
     * end.
     */
    private var selectionStart = -1
    /**
     * Editor content captured when recording starts; every dictated insert is spliced into this
     * snapshot, not into the live editor text.
     */
    private var text = ""
    private var analyticsPath = Analytics.HighlightPath.write

    /**
     * Always reports the back press as consumed; confirmDiscard decides whether the screen
     * actually closes.
     */
    override fun handleBackPress(): Boolean {
        confirmDiscard()
        return true
    }

    private fun confirmDiscard() {
        val hostActivity = hostActivity ?: return
        // An empty editor has nothing to lose, so the screen closes without asking.
        if (TextUtils.isEmpty(binding.content.text)) {
            KeyboardUtils.hideKeyboard(hostActivity.contentView)
            hostActivity.popAllFragments()
            return
        }

        val options = arrayOf(
                CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_discard, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
                CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0))
        val dialog = CenteredDialog(Analytics.Name.input_method_discard, hostActivity.analyticsContext,
                hostActivity, hostActivity.contentView, hostActivity.getString(R.string.discard_changes),
                hostActivity.getString(R.string.discard_changes_question), options) {
            // The host is re-read inside the callback because the screen may have detached while
            // the dialog was open; only the discard option pops the fragments, and cancel or a
            // null choice leaves the editor open.
            _, choice ->
            val currentHost = this.hostActivity
            if (currentHost != null && choice != null) {
                if (choice.textRes == R.string.yes_discard) {
                    currentHost.popAllFragments()
                }
            }
        }
        dialog.show()
    }

    override fun getFragmentName(): String {
        return "ScreenInputWrite"
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_input_write
    }

    /**
     * Adds spaces so dictated words don't fuse with neighbours. Example: text "hello world",
     * selectionStart 5; text[5] is a space, so no trailing space; text[4] is 'o', so "foo" becomes
     * " foo", giving "hello foo world".
     */
    private fun padInsertion(insertion: String): String {
        var result = insertion
        if (text.isNotEmpty()) {
            // With no caret snapshot, the insert point is the end, so only the leading-space check
            // can apply.
            val end = if (selectionStart == -1) text.length else selectionStart
            if (end < text.length && text[end] != ' ') {
                result += " "
            }
            if (end > 0 && text[end - 1] != ' ') {
                result = " $result"
            }
        }
        return result
    }

    /**
     * Splices the insertion into the snapshot at selectionStart, which must lie within
     * 0..text.length for the substrings.
     */
    private fun insertAtSelection(insertion: String): String {
        if (TextUtils.isEmpty(insertion)) {
            return text
        }
        if (selectionStart == -1) {
            return text + insertion
        }
        val sbefore = text.substring(0, selectionStart)
        val safter = text.substring(selectionStart, text.length)
        return sbefore + insertion + safter
    }

    /**
     * The caret is placed right after the insert, computed from the snapshot rather than the live
     * editor. Example: text "hi", selectionStart -1, insertion "there" becomes " there", and the
     * caret goes to 2 + 6 = 8.
     */
    private fun insertText(insertion: String) {
        val fullInsert = padInsertion(insertion)
        binding.content.setText(insertAtSelection(fullInsert))
        if (selectionStart != -1) {
            binding.content.setSelection(selectionStart + fullInsert.length)
        } else {
            binding.content.setSelection(text.length + fullInsert.length)
        }
    }

    private fun applyHighlight(color: Int?) {
        if (!isAttachedToActivity) {
            return
        }
        // These locals shadow the field and read the live selection, not the recording snapshot.
        val selectionStart = binding.content.selectionStart
        val selectionEnd = binding.content.selectionEnd
        // A collapsed or missing selection has no range to highlight, so nothing happens.
        if (selectionStart == selectionEnd || selectionStart == -1) {
            return
        }
        val span = if (color != null) {
            BackgroundSpan(resources.getColor(color))
        } else {
            null
        }
        SpanUtils.helper.applyBackgroundSpan(binding.content.text, span, selectionStart, selectionEnd)
    }

    /*
        Voice to Text methods
     */

    private fun startRecording() {
        if (!wasResumed()) return
        Analytics.getInstance().logClick(Analytics.ClickId.record, analyticsContext)
        binding.voiceToText.startListening()
        // The snapshot is taken here, and each later partial or final result is rebuilt from it.
        text = binding.content.text.toString()
        selectionStart = binding.content.selectionStart
        Log.v("ScreenInputWrite", "start $selectionStart")
    }

    private fun stopRecording() {
        if (!wasResumed()) return
        binding.voiceToText.stopListening()
    }

    /**
     * Partial and final results both call insertText, so each overwrites the previous partial
     * insert.
     */
    override fun onPartialResult(text: String) {
        if (!wasResumed()) return
        insertText(text)
    }

    override fun onResult(text: String) {
        if (!wasResumed()) return
        insertText(text)
    }

    override fun onStateChanged(keyboardVisible: Boolean, keyboardHeight: Int) {
        super.onStateChanged(keyboardVisible, keyboardHeight)
        // The voice control is hidden while the keyboard shows, and recording stops then, since
        // the next result's setText would rebuild from the old snapshot and drop anything typed
        // meanwhile.
        if (voiceToTextEnabled) {
            binding.voiceControl.visibility = when {
                keyboardVisible -> View.INVISIBLE
                else -> View.VISIBLE
            }
            if (keyboardVisible) {
                if (binding.recordingCheck.isChecked) {
                    stopRecording()
                }
            }
        }
    }

    /**
     * The recording checkbox mirrors recording state: onReady checks it, this unchecks it, and the
     * click handler reads it to choose start or stop.
     */
    override fun onRecordingStopped() {
        if (!wasResumed()) return
        binding.recordingCheck.isChecked = false
    }

    override fun onPause() {
        // Recording is stopped before super.onPause() so no result arrives after leaving.
        if (!wasHidden()) {
            if (binding.recordingCheck.isChecked) {
                stopRecording()
            }
        }
        super.onPause()
        // A hidden screen skips hiding the keyboard.
        if (wasHidden()) return

        KeyboardUtils.hideKeyboard(view)
    }

    override fun onReady() {
        if (!wasResumed()) return
        binding.recordingCheck.isChecked = true
    }

    /*
        ActionMode
     */

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // Returning false for any other item leaves it to the system's default handling.
        if (item == null || item.itemId != ViewIds.highlight) {
            return false
        }
        applyHighlight(R.color.rich_text_butter_milk)
        mode?.finish()
        return true
    }

    /**
     * clear() drops the system items, so they are copied first, then re-added after the highlight
     * item with orders 1..n and their original ids and icons, putting highlight first.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menu?.let {
            val existing = arrayOfNulls<MenuItem>(it.size())
            val itemCount = it.size()
            for (i in 0 until itemCount) {
                existing[i] = it.getItem(i)
            }
            it.clear()
            it.add(0, R.id.highlight, 0, R.string.highlight)
            for (i in 0 until itemCount) {
                existing[i]?.let { item ->
                    val added: android.view.MenuItem = it.add(item.groupId, item.itemId, i + 1, item.title)
                    added.icon = item.icon
                }
            }
        }
        return true
    }

    /**
     * Returning false reports that the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    /**
     * The name follows the startVoiceToText field, which stays true even after the matching
     * argument is cleared below.
     */
    override fun getScreenName(): String {
        return if (startVoiceToText) {
            "input/audio"
        } else {
            "input/write"
        }
    }

    override fun onPermissionDenied() {
        if (!wasResumed()) return
        val hostActivity = hostActivity ?: return
        val content = PermissionOpenDialog.PermissionContent(R.string.permission_mic_title, R.string.permission_mic_description,
            R.string.permission_mic_action, R.drawable.open_microphone)
        // If the user grants the microphone from the rationale flow, speech recognition is
        // restarted; denial does nothing more.
        permissionHandler.requestWithRationale(Analytics.Name.perm_speech, analyticsContext, hostActivity, this, arrayOf(RECORD_AUDIO),
            content, "microphone", R.string.permission_mic_title, Analytics.Name.hgh_txt_create, R.string.permission_mic_description,
            object : PermissionRequester.PermissionCallback {
                override fun onAccepted() {
                    binding.voiceToText.restart()
                }

                override fun onDenied() {
                }
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All view setup is skipped while the screen is hidden.
        if (wasHidden()) return
        binding = NoteEditorBinding.bind(requireView())

        binding.content.requestFocus()
        // Keeps the save button visible only while the editor has text.
        binding.content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    val isEmpty = TextUtils.isEmpty(it)
                    if (isEmpty) {
                        binding.saveButton.visibility = View.INVISIBLE
                    } else {
                        binding.saveButton.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

        })

        val arguments = this.arguments
        if (arguments != null) {
            val initial = arguments.getString("text")
            initial?.let {
                binding.content.setText(it)
            }
            // Visibility is set explicitly because a null initial text skips setText, so the
            // watcher would not run for it.
            binding.saveButton.visibility = when {
                TextUtils.isEmpty(initial) -> View.INVISIBLE
                else -> View.VISIBLE
            }
            voiceToTextEnabled = arguments.getBoolean("v2t", false)
            startVoiceToText = arguments.getBoolean("start_v2t", false)
            // Decodes the ordinal written by newInstance, defaulting to the first path.
            analyticsPath = Analytics.HighlightPath.values()[arguments.getInt("analytics_path", 0)]
        }

        // The button reads Save when the host already has a vital, otherwise add book.
        val host = hostActivity as InputActivity?
        if (host != null) {
            when {
                host.getVital() != null -> binding.saveButton.setText(R.string.save)
                else -> binding.saveButton.setText(R.string.add_book)
            }
        }
        binding.cancelButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                confirmDiscard()
            }
        })
        binding.saveButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // Save routing: with a vital restored from cache, a confirm screen opens; with a
                // vital not from cache, the activity finishes with the text; without a vital, the
                // book picker opens. The !! calls require the analytics content to be present on
                // those paths.
                val activity = hostActivity as InputActivity? ?: return
                val text = binding.content.text.toString()
                // Both plain text and the HTML form carrying highlight spans are passed on.
                val html = SpanUtils.helper.toHtml2(activity, binding.content.text)
                when {
                    activity.getVital() != null -> {
                        when {
                            activity.isRestoredFromCache() -> {
                                val analyticsContent = activity.getAnalyticsContent()!!
                                activity.showScreen(ConfirmBookScreen.newInstance(text, html, analyticsContent, analyticsVitalId, analyticsPath), false)
                            }
                            else -> {
                                activity.finishWithText(activity.getVital()!!, text, html, analyticsPath)
                            }
                        }
                    }
                    else -> {
                        val analyticsContent = activity.getAnalyticsContent()!!
                        activity.showScreen(InputSelectBookFragment.newInstance(text, html, analyticsContent,
                            analyticsVitalId, analyticsPath), false)
                    }
                }
            }
        })
        binding.content.setCustomSelectionActionModeCallback(this)
        if (voiceToTextEnabled) {
            binding.voiceControl.visibility = View.VISIBLE
            binding.voiceToText.setListener(this)
            binding.recordingCheck.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    if (binding.recordingCheck.isChecked) {
                        stopRecording()
                    } else {
                        startRecording()
                    }
                }
            })

            if (startVoiceToText) {
                // Clearing the argument stops the screen from auto-starting dictation again when
                // it is recreated from these arguments.
                this.arguments?.putBoolean("start_v2t", false)
                // Recording starts after 400 ms, and only if the screen still has a host then.
                binding.content.postDelayed({
                    hostActivity?.let {
                        startRecording()
                    }
                }, 400)
            }

            val padding = resources.getDimension(R.dimen.ver_margin_large).toInt()
            // Bottom padding adds 20% of the screen height. Example: padding 24 px on a 2000 px
            // screen gives 24 + 400 = 424 px.
            val bottomPadding = padding + (ViewUtils.getScreenHeight(context) * 0.2f).toInt()
            binding.content.setPadding(0, padding, 0, bottomPadding)
        } else {
            binding.voiceControl.visibility = View.GONE
            // Without voice input, the keyboard opens after the same 400 ms delay, again only
            // while a host exists.
            binding.content.postDelayed({
                hostActivity?.let {
                    KeyboardUtils.showKeyboard(binding.content)
                }
            }, 400)
        }
    }
}
