/*
 * A rich-text editor view that inflates a layout holding an editable field, a read-only text view,
 * a keyboard toolbar and a scroll container, and switches between editing and viewing through
 * edit. Toolbar actions wired in setKeyboardBarItemsType call applyHighlightColor,
 * toggleSpanStyle, toggleUnderline or sendRequest. The first three change background, bold, italic
 * and underline spans on the selection through SpanUtils.helper, then updateSpanButtons sets the
 * toolbar's selected flags from the spans under the selection. With a collapsed caret the toggles
 * only flip those flags, and SpanWatcher reads them to style text as it is typed.
 */
package com.veldenex.views.rich_edit

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.KeyboardUtils
import app.util.RequestType
import app.util.SpanUtils
import spans.BackgroundSpan
import spans.BoldSpan
import spans.ItalicSpan
import spans.UnderlineStyleSpan
import com.veldenex.views.font.AssetFontEditText
import com.veldenex.views.font.AssetFontTextView
import com.veldenex.views.keyboard_bar.ViewKeyboardBar
import com.veldenex.views.keyboard_bar.ViewKeyboardBar.ItemAction
import com.veldenex.views.scrollers.ViewScrollView
import com.underline.booktracker.R
import scrolling.ScrollListener

/**
 * Acts as its own scroll listener, focus listener, selection action-mode callback and text
 * watcher, so all of those events for the inner views end up in the methods below.
 */
class ViewRichEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ScrollListener, View.OnFocusChangeListener, ActionMode.Callback,
    TextWatcher {

    /**
     * Chooses which item set setKeyboardBarItemsType loads into the toolbar.
     */
    enum class KeyboardBarType {
        Highlight, Rephrase, Idea
    }

    interface RichEditListener {
        fun onTextEdited(editable: Editable?)
        /**
         * start and end are the focused field's selection bounds; both are -1 when that field has
         * no selection, and end is never below start otherwise.
         */
        fun onRequest(requestType: RequestType, editText: EditText, start: Int, end: Int)
    }

    private val editText: AssetFontEditText
    private val viewText: AssetFontTextView
    private val keyboardBar: ViewKeyboardBar
    private val contentView: View
    private val scrollView: ViewScrollView
    private val childsLayout: LinearLayout

    /**
     * Always the edit field's live buffer, even while the read-only view is showing.
     */
    val editable: Editable
        get() = editText.text

    /**
     * The selected flags of these items are both toolbar state and the input SpanWatcher reads to
     * decide which styles typed characters get.
     */
    private var keyboardItems: ToolbarItems = ToolbarItems()
    /**
     * Created only for the Idea type and handed to the toolbar as its disabledItems.
     */
    private var ideaItems: ToolbarItems? = null
    var edit: Boolean = true
        set(value) {
            field = value
            // Turning editing back on copies nothing from viewText, which only ever receives text
            // from editText or from the text setter.
            if (value) {
                viewText.visibility = GONE
                editText.visibility = VISIBLE
            } else {
                // Copies the current spanned edit text so the read-only view shows the latest
                // edits with their styles.
                viewText.setText(editText.text, TextView.BufferType.SPANNABLE)
                viewText.visibility = VISIBLE
                editText.visibility = GONE
            }
        }
    var listener: RichEditListener? = null
    /**
     * Only grows, through onScrolled, and stays within 0 to 1.
     */
    var viewRatio: Float = 0f
        private set
    /**
     * Last selection seen by updateSpanButtons; -1 means none yet, so the first call always
     * refreshes the toolbar.
     */
    private var lastSelectionStart: Int = -1
    private var lastSelectionEnd: Int = -1
    private val spanWatcher = SpanWatcher()

    /**
     * In edit mode the getter returns the live editable; otherwise it returns a copy of the
     * read-only view's text.
     */
    var text: Spannable
        get() = if (edit) editText.text else SpannableString(viewText.text)
        set(value) {
            // Both views receive the value so either mode shows it.
            editText.setText(value, TextView.BufferType.SPANNABLE)
            viewText.setText(value, TextView.BufferType.SPANNABLE)
        }

    /**
     * findViewById only works after the inflate call, so the lookups must come after it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_rich_edit_text, this)
        editText = findViewById(R.id.rich_edit_edit_text)
        viewText = findViewById(R.id.rich_edit_view_text)
        keyboardBar = findViewById(R.id.rich_edit_keyboard_bar)
        contentView = findViewById(R.id.rich_edit_content)
        scrollView = findViewById(R.id.rich_edit_scroll)
        childsLayout = findViewById(R.id.rich_edit_childs)
        scrollView.setListener(this)
        editText.customSelectionActionModeCallback = this
        // Two hooks, the accessibility event and the selection listener, both report selection
        // moves; the cached selection in updateSpanButtons drops the duplicate call.
        editText.accessibilityDelegate = object : AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                super.sendAccessibilityEvent(host, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) updateSpanButtons(false)
            }
        }
        editText.setOnSelectionChangedListener { _, _ -> updateSpanButtons(false) }
        // Added before this view's own watcher, so spans for typed text are applied before
        // listener.onTextEdited runs.
        editText.addTextChangedListener(spanWatcher)
        editText.addTextChangedListener(this)
        // Starts with an empty item set until setKeyboardBarItemsType loads one.
        keyboardBar.items = keyboardItems
        onFocusChangeListener = this
    }

    override fun afterTextChanged(editable: Editable?) {
        // Forwards every edit, including span-only follow-ups made by SpanWatcher inside the same
        // change.
        this.listener?.onTextEdited(editable)
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun clearFocus() {
        super.clearFocus()
        // Children moved into childsLayout by onFinishInflate can hold focus, so they are cleared
        // one by one.
        for (i in 0 until childsLayout.childCount) {
            childsLayout.getChildAt(i).clearFocus()
        }
        editText.clearFocus()
        viewText.clearFocus()
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

    // Keeps the largest visible fraction of the editor seen so far, capped at 1.
    override fun onScrolled(firstVisibleItem: Int, offsetY: Int) {
        // Bottom edge of the visible area in content coordinates. Example: offsetY 200 with a 600
        // high scroll view and a 1600 high edit field gives 800/1600 = 0.5; a stored 0.7 would
        // stay 0.7.
        val scrollOffset = offsetY + scrollView.height
        val editTextOffset = editText.height
        // Height is 0 before layout; returning avoids dividing by zero.
        if (editTextOffset == 0) return
        viewRatio = Math.min(Math.max(viewRatio, scrollOffset.toFloat() / editTextOffset), 1f)
    }

    /**
     * resId null erases highlight. For a range the span change is made at once; for a caret only
     * state is set up so the next typed characters get, or stop getting, the color.
     */
    fun applyHighlightColor(resId: Int?) {
        val start = editText.selectionStart
        // end is never less than start, so a range is always handled from start forward.
        val end = Math.max(editText.selectionStart, editText.selectionEnd)
        if (start == -1) return
        when {
            start == end -> {
                val editable: Editable = editText.text
                // Spans touching the caret, used to split them there so typing at the caret is not
                // taken into an existing highlight.
                val spans: Array<BackgroundSpan> = editText.text.getSpans(start, start, BackgroundSpan::class.java)
                if (resId != null) {
                    keyboardItems.highlightGroup.isSelected = true
                    val nextColor: Int = ContextCompat.getColor(context, resId)
                    // If a span at the caret already has this color, returns with the highlight
                    // flag set and nothing split; otherwise stores the color for SpanWatcher.
                    if (spans.none { it.backgroundColor == nextColor }) spanWatcher.setColor(
                        nextColor
                    ) else return
                    SpanUtils.helper.splitSpansAt(start, editable, spans)
                } else {
                    keyboardItems.highlightGroup.isSelected = false
                    SpanUtils.helper.splitSpansAt(start, editable, spans)
                }
            }

            else -> {
                // Passes null instead of a span when resId is null; the helper applies the result
                // over start..end.
                SpanUtils.helper.applyBackgroundSpan(editText.text, resId?.let {
                    BackgroundSpan(
                        ContextCompat.getColor(
                            context,
                            it
                        )
                    )
                }, start, end)
                // Forced because the selection is unchanged while the spans under it changed.
                updateSpanButtons(true)
            }
        }
    }

    fun sendRequest(requestType: RequestType) {
        // Prefers a focused EditText anywhere in the hierarchy, such as a child moved into
        // childsLayout, and falls back to the main field.
        val focusedEditText = findFocusedEditText(this) ?: editText
        val start = focusedEditText.selectionStart
        val end = if (start == -1) -1 else Math.max(focusedEditText.selectionEnd, start)
        listener?.onRequest(requestType, focusedEditText, start, end)
    }

    fun setKeyboardVisible(visible: Boolean, height: Int) {
        keyboardBar.visibility = if (visible) VISIBLE else GONE
        // Hiding the bar also drops focus from every field in this view.
        if (!visible) clearFocus()
    }

    fun toggleSpanStyle(typeface: Int) {
        // Does nothing unless the main field is focused; typeface values other than BOLD and
        // ITALIC are ignored.
        if (!editText.isFocused) return
        val start = editText.selectionStart
        val end = Math.max(editText.selectionStart, editText.selectionEnd)
        if (start == -1) return
        when (typeface) {
            Typeface.BOLD -> {
                val spans: Array<BoldSpan> = editText.text.getSpans(start, end, BoldSpan::class.java)
                if (start == end) {
                    // Caret only: flips the toolbar flag so SpanWatcher styles the next typed
                    // character; when switched off, spans at the caret are split so typing there
                    // stays plain.
                    keyboardItems.boldItem.isSelected = !keyboardItems.boldItem.isSelected
                    if (keyboardItems.boldItem.isSelected != true) SpanUtils.helper.splitSpansAt(
                        start,
                        editText.text,
                        spans
                    )
                    return
                }
                // When coverage reports full, null is passed to the helper, otherwise a new span,
                // making repeated presses alternate for the same range.
                val spanCoverage = SpanUtils.SpanCoverage(editText.text, spans, start, end)
                SpanUtils.helper.applySpan(
                    editText.text, if (!spanCoverage.isFullyCovered()) BoldSpan() else null, start, end,
                    BoldSpan::class.java
                )
                updateSpanButtons(true)
            }

            Typeface.ITALIC -> {
                val spans: Array<ItalicSpan> = editText.text.getSpans(start, end, ItalicSpan::class.java)
                if (start == end) {
                    keyboardItems.italicItem.isSelected = !keyboardItems.italicItem.isSelected
                    if (keyboardItems.italicItem.isSelected != true) SpanUtils.helper.splitSpansAt(
                        start,
                        editText.text,
                        spans
                    )
                } else {
                    val spanCoverage = SpanUtils.SpanCoverage(editText.text, spans, start, end)
                    SpanUtils.helper.applySpan(
                        editText.text, if (!spanCoverage.isFullyCovered()) ItalicSpan() else null, start, end,
                        ItalicSpan::class.java
                    )
                    updateSpanButtons(true)
                }
            }
        }
    }

    fun toggleUnderline() {
        if (!editText.isFocused) return
        val start = editText.selectionStart
        val end = Math.max(editText.selectionStart, editText.selectionEnd)
        if (start == -1) return
        // Coverage is computed before branching even though only the range branch uses it.
        val spans: Array<UnderlineStyleSpan> = editText.text.getSpans(start, end, UnderlineStyleSpan::class.java)
        val spanCoverage = SpanUtils.SpanCoverage(editText.text, spans, start, end)
        if (start == end) {
            // Same caret behavior as bold and italic: only the toolbar flag changes, plus a split
            // at the caret when switching off.
            keyboardItems.underlineItem.isSelected = !keyboardItems.underlineItem.isSelected
            if (keyboardItems.underlineItem.isSelected != true) SpanUtils.helper.splitSpansAt(
                start,
                editText.text,
                spans
            )
        } else {
            val underLineSpan = UnderlineStyleSpan()
            SpanUtils.helper.applySpan(
                editText.text, if (spanCoverage.isFullyCovered()) null else underLineSpan, start, end,
                UnderlineStyleSpan::class.java
            )
            updateSpanButtons(true)
        }
    }

    /**
     * Follows the focusedChild chain down; returns null if nothing is focused or the chain ends at
     * a view that is neither an EditText nor a ViewGroup.
     */
    private fun findFocusedEditText(viewGroup: ViewGroup): EditText? {
        val focusedChild = viewGroup.focusedChild
        if (focusedChild is EditText) {
            return focusedChild
        }
        if (focusedChild is ViewGroup) {
            return findFocusedEditText(focusedChild)
        }
        return null
    }

    fun focusEditor() {
        // Only in edit mode, since the edit field is hidden otherwise.
        if (edit) {
            editText.requestFocus()
            KeyboardUtils.showKeyboard(editText)
        }
    }

    fun scrollEditorTo(y: Int) {
        // Scrolls whichever of the two views is currently visible.
        if (edit) {
            editText.scrollTo(0, y)
        } else {
            viewText.scrollTo(0, y)
        }
    }

    fun setTextSizeAll(unit: Int, size: Float) {
        // Both views get the size so switching modes keeps the text the same size.
        editText.setTextSize(unit, size)
        viewText.setTextSize(unit, size)
    }

    override fun onActionItemClicked(actionMode: ActionMode?, menuItem: MenuItem?): Boolean {
        // Only the highlight item is handled here; returning false leaves every other item to the
        // text view's own handling.
        if (menuItem == null) return false
        return if (actionMode == null) false
        else when (menuItem.itemId) {
            R.id.highlight -> {
                applyHighlightColor(R.color.rich_text_butter_milk)
                actionMode.finish()
                // After the highlight is applied the action mode is closed and the toolbar is
                // stepped back.
                keyboardBar.navigateBack()
                true
            }

            else -> false
        }
    }

    override fun onCreateActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
        return if (menu == null) false
        else {
            // Existing items are copied before clear() so they can be added back behind the
            // highlight entry.
            val menuItems: Array<MenuItem?> = Array(menu.size()) { i -> menu.getItem(i) }
            menu.clear()
            menu.add(Menu.NONE, R.id.highlight, 0, R.string.highlight)
            // Orders start at 1 so highlight, at order 0, comes first; only group, id, title and
            // icon are carried over.
            menuItems.mapIndexed { i, item -> menu.add(item!!.groupId, item.itemId, i + 1, item.title).setIcon(item.icon) }
            true
        }
    }

    override fun onDestroyActionMode(p0: ActionMode?) {}

    // Moves the children declared after the inflated layout into the inner container.
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child 0 is the inflated layout. Each removal shifts the next declared child to index 1,
        // so with the layout plus two children the loop runs twice, both times on index 1.
        val childCount = childCount - 1
        for (i in 0 until childCount) {
            val view = getChildAt(1)
            val layoutParams = view?.layoutParams
            removeView(view)
            childsLayout.addView(view)
            // The saved params are set again after addView so the child keeps the ones it was
            // declared with.
            view?.layoutParams = layoutParams
            // Moved children report focus changes here too, so the toolbar state follows focus
            // moving between them and the main field.
            view?.onFocusChangeListener = this
        }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The view argument is ignored; the toolbar is enabled only while the main field is
        // focused, whichever view reported.
        keyboardBar.isEnabled = editText.isFocused
    }

    override fun onLayout(boolean: Boolean, i: Int, i2: Int, i3: Int, i4: Int) {
        super.onLayout(boolean, i, i2, i3, i4)
        // Recomputes viewRatio after each layout, so content that fits without scrolling counts:
        // offset 0, scroll height 600, field height 400 gives 1.5, capped at 1.
        onScrolled(0, scrollView.scrollOffsetY)
    }

    override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
        // Returning false tells the framework the menu was not changed.
        return false
    }

    fun setContentVisibility(v: Int) {
        if (v != contentView.visibility) contentView.visibility = v
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Only the edit field follows; the read-only view is not touched.
        editText.isEnabled = enabled
    }

    fun setHint(resId: Int) {
        editText.setHint(resId)
    }

    fun setHint(text: String) {
        editText.hint = text
    }

    fun setKeyboardBarItemsType(type: KeyboardBarType) {
        // Loads items into the existing keyboardItems; ideaItems is created only for Idea and
        // otherwise keeps any earlier value.
        when (type) {
            KeyboardBarType.Highlight -> {
                keyboardItems.loadCameraAndHighlight(context)
            }

            KeyboardBarType.Rephrase -> {
                keyboardItems.loadMicrophoneAndHighlight(context)
            }

            KeyboardBarType.Idea -> {
                keyboardItems.loadExtendedItems(context)
                ideaItems = ToolbarItems()
                ideaItems?.loadCameraAndMicrophone(context)
            }
        }
        // Items missing from the loaded set are null and skipped by the safe calls.
        keyboardItems.cameraItem?.setAction(object : ItemAction() {
            override fun onAction() {
                sendRequest(RequestType.S2T_FROM_CAMERA)
            }
        })
        keyboardItems.microphoneItem?.setAction(object : ItemAction() {
            override fun onAction() {
                sendRequest(RequestType.V2T_FROM_LIVE)
            }
        })
        keyboardItems.addItem?.setAction(object : ItemAction() {
            override fun onAction() {
                sendRequest(RequestType.FROM_HIGHLIGHTS)
            }
        })
        ideaItems?.cameraItem?.setAction(object : ItemAction() {
            override fun onAction() {
                sendRequest(RequestType.S2T_FROM_CAMERA)
            }
        })
        ideaItems?.microphoneItem?.setAction(object : ItemAction() {
            override fun onAction() {
                sendRequest(RequestType.V2T_FROM_LIVE)
            }
        })
        keyboardItems.butterMilkItem?.setAction(object : ItemAction() {
            override fun onAction() {
                applyHighlightColor(R.color.rich_text_butter_milk)
            }
        })
        keyboardItems.reefItem?.setAction(object : ItemAction() {
            override fun onAction() {
                applyHighlightColor(R.color.rich_text_reef)
            }
        })
        keyboardItems.frenchPassItem?.setAction(object : ItemAction() {
            override fun onAction() {
                applyHighlightColor(R.color.rich_text_french_pass)
            }
        })
        keyboardItems.yourPinkItem?.setAction(object : ItemAction() {
            override fun onAction() {
                applyHighlightColor(R.color.rich_text_your_pink)
            }
        })
        keyboardItems.eraseItem?.setAction(object : ItemAction() {
            override fun onAction() {
                applyHighlightColor(null)
            }
        })
        keyboardItems.boldItem?.setAction(object : ItemAction() {
            override fun onAction() {
                toggleSpanStyle(Typeface.BOLD)
            }
        })
        keyboardItems.italicItem?.setAction(object : ItemAction() {
            override fun onAction() {
                toggleSpanStyle(Typeface.ITALIC)
            }
        })
        keyboardItems.underlineItem?.setAction(object : ItemAction() {
            override fun onAction() {
                toggleUnderline()
            }
        })
        // Assigned after the actions are wired so the toolbar receives fully set-up items.
        keyboardBar.disabledItems = ideaItems
        keyboardBar.items = keyboardItems
    }

    /**
     * Called on selection moves with force false and after span edits with force true.
     */
    private fun updateSpanButtons(force: Boolean) {
        if (!editText.isFocused) return
        val start = editText.selectionStart
        val end = Math.max(editText.selectionStart, editText.selectionEnd)
        if (start == -1) return
        // Skips work when the selection is unchanged unless forced.
        if (force || lastSelectionStart != start || lastSelectionEnd != end) {
            lastSelectionStart = start
            lastSelectionEnd = end
            var spanCoverage: SpanUtils.SpanCoverage = SpanUtils.SpanCoverage(
                editText.text, editText.text.getSpans(start, end, BackgroundSpan::class.java),
                start, end
            )
            var spanCoverage3: SpanUtils.SpanCoverage = SpanUtils.SpanCoverage(
                editText.text, editText.text.getSpans(start, end, UnderlineStyleSpan::class.java),
                start, end
            )
            var spanCoverage4: SpanUtils.SpanCoverage = SpanUtils.SpanCoverage(
                editText.text, editText.text.getSpans(start, end, BoldSpan::class.java), start, end
            )
            var spanCoverage5: SpanUtils.SpanCoverage = SpanUtils.SpanCoverage(
                editText.text, editText.text.getSpans(start, end, ItalicSpan::class.java), start, end
            )
            // Compares start with end: a caret reads spans at that one offset, a range needs full
            // coverage to show an item as selected.
            when (start) {
                end -> {
                    keyboardItems.boldItem?.isSelected = spanCoverage4.containsOffset(start)
                    keyboardItems.italicItem?.isSelected = spanCoverage5.containsOffset(start)
                    keyboardItems.underlineItem?.isSelected = spanCoverage3.containsOffset(start)
                    keyboardItems.highlightGroup?.isSelected = spanCoverage.containsOffset(start)
                    // With the caret inside a highlight, its color becomes the one SpanWatcher
                    // uses, so typing continues in that color.
                    if (spanCoverage.containsOffset(start)) {
                        spanWatcher.setColor(
                            SpanUtils.helper.backgroundColorAt(
                                start, editText.text
                            )!!
                        )
                    }
                }

                else -> {
                    keyboardItems.boldItem?.isSelected = spanCoverage4.isFullyCovered()
                    keyboardItems.italicItem?.isSelected = spanCoverage5.isFullyCovered()
                    keyboardItems.underlineItem?.isSelected = spanCoverage3.isFullyCovered()
                    keyboardItems.highlightGroup?.isSelected = spanCoverage.isFullyCovered()
                }
            }
        }
    }

    /**
     * Records the edited region in beforeTextChanged and, after the edit, styles typed text from
     * the toolbar flags; it runs only when the selection is a caret.
     */
    inner class SpanWatcher : TextWatcher {
        private var range = SelectionRange()
        /**
         * Highlight color for typed text; 0 until applyHighlightColor or updateSpanButtons sets
         * it.
         */
        private var color = 0

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
            range.update(start, count, after)
        }

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            val start = Selection.getSelectionStart(editable)
            // Returns when there is no selection or the selection end lies past start.
            if (start != Math.max(start, Selection.getSelectionEnd(editable)) || start == -1) return
            when {
                // A single character typed at the caret takes over the active styles.
                range.getChangeLength() == 1 -> {
                    // Example: typing one letter at offset 5 gives oldEnd 5 and newEnd 6. For each
                    // selected style, a span ending at 5 is extended to 6; if the helper extends
                    // none, a new span covers 5..6.
                    if (keyboardItems.underlineItem?.isSelected == true && !SpanUtils.helper.extendSpansEndingAt(
                            range.getOldEnd(),
                            range.getNewEnd(),
                            editable,
                            UnderlineStyleSpan::class.java
                        )
                    ) editable.setSpan(
                        UnderlineStyleSpan(),
                        range.getOldEnd(),
                        range.getNewEnd(),
                        33
                    )
                    if (keyboardItems.boldItem?.isSelected == true && !SpanUtils.helper.extendSpansEndingAt(
                            range.getOldEnd(),
                            range.getNewEnd(),
                            editable,
                            BoldSpan::class.java
                        )
                    ) editable.setSpan(BoldSpan(), range.getOldEnd(), range.getNewEnd(), 33)
                    if (keyboardItems.italicItem?.isSelected == true && !SpanUtils.helper.extendSpansEndingAt(
                            range.getOldEnd(),
                            range.getNewEnd(),
                            editable,
                            ItalicSpan::class.java
                        )
                    ) editable.setSpan(ItalicSpan(), range.getOldEnd(), range.getNewEnd(), 33)
                    // The highlight is handled last because this return ends the method when the
                    // highlight flag is off.
                    if (keyboardItems.highlightGroup?.isSelected != true) return
                    // A background of the stored color right before the new text is extended; any
                    // other color gets a new span, so changing color starts a new run.
                    if (SpanUtils.helper.hasBackgroundColor(range.getOldEnd(), editable, color)) {
                        SpanUtils.helper.extendSpansEndingAt(
                            range.getOldEnd(), range.getNewEnd(), editable, BackgroundSpan::class.java
                        )
                    } else editable.setSpan(BackgroundSpan(color), range.getOldEnd(), range.getNewEnd(), 33)
                }

                // Multi-character inserts, pastes, replacements and zero-length changes go to
                // convertSpans; a one-character deletion, length -1, does nothing.
                range.getChangeLength() != -1 -> SpanUtils.helper.convertSpans(editable, false)
                else -> Unit
            }
        }

        fun setColor(color: Int) {
            this.color = color
        }

        /**
         * Ends of the replaced region before and after an edit, as reported by beforeTextChanged.
         */
        inner class SelectionRange {
            private var start = -1
            private var oldEnd = -1
            private var newEnd = -1
            /**
             * Equals after minus count: 1 for a typed character, -1 for a single deleted one, 4
             * for four pasted characters.
             */
            fun getChangeLength(): Int = newEnd - oldEnd
            fun getOldEnd(): Int = oldEnd
            fun getNewEnd(): Int = newEnd
            fun update(start: Int, count: Int, after: Int) {
                this.start = start
                this.oldEnd = start + count
                this.newEnd = start + after
            }
        }
    }
}
