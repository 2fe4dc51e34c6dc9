/*
 * Edits the title and sub-actions of an Action passed in the launching intent, and reports back
 * one of four RetState values as an ordinal. The title field and sub-action list feed two flags
 * that set the done button's alpha, and that alpha also decides whether a tap on done saves.
 * Saving copies the edited fields into the Action, submits its write job and finishes 300 ms
 * later; dismissing or pressing back asks for confirmation only when hasChanges finds a
 * difference. Callers build the intent with createIntent and decode the result with getResult.
 */
package com.veldenex.activities.remember.activities

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.inlined.ResourceType
import com.veldenex.core.db.documents.inlined.SubAction
import com.veldenex.views.ViewEditSubActions
import com.veldenex.views.remember.ViewContentHelper
import com.underline.booktracker.R
import app.binding.ApplyBinding
import app.dialogs.CenteredDialog
import app.util.KeyboardUtils
import app.util.ViewUtils
import app.ui2.BaseActivity
import data.request.RequestManager

class ApplyActivity : BaseActivity(), TextWatcher, ViewEditSubActions.SubActionListener {
	private lateinit var action: Action
	private lateinit var helperData: ViewContentHelper.Data
	private lateinit var resourceType: ResourceType

	/**
	 * Together these drive the done button: it is enabled when either flag is true.
	 */
	private var hasTitleText: Boolean = false
	private var hasSubActions: Boolean = false

	private lateinit var binding: ApplyBinding


	/**
	 * With nothing changed it finishes with a discard state; otherwise it writes the view values
	 * into the action before submitting the write job built from it.
	 */
	private fun saveAction() {
		val hasChanges: Boolean = hasChanges()

		if (!hasChanges) {
			finishWithResult(if (action.isDocumentInDatabase()) RetState.DiscardUpdate else RetState.DiscardNew)
			return
		}

		action.setTitle(binding.actionTitle.getText().toString())
		action.setContent(binding.actionSubActions.getSubActions())
		RequestManager.getInstance().submit(action.getWriteJob(getWatchDogName(), this))
		val activity: ApplyActivity = this
		// The state is picked when the delay fires, not at submit time, so it reflects
		// isDocumentInDatabase 300 ms after the write job was submitted.
		Handler().postDelayed(Runnable({ finishWithResult(if (activity.action.isDocumentInDatabase()) RetState.Update else RetState.New) }), 300)
	}

	override fun afterTextChanged(editable: Editable?) {
	}

	override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
	}

	override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
		if (text == null) {
			return
		}
		// For example, typing "Read" gives length 4, so hasTitleText becomes true and the done
		// button turns fully opaque.
		hasTitleText = text.length > 0
		updateSaveButtonAlpha()
	}

	private fun updateSaveButtonAlpha() {
		// The done click handler compares against exactly 1f, so these two values also act as the
		// enabled switch.
		binding.done.setAlpha(if (hasTitleText or hasSubActions) 1f else 0.3f)
	}

	private fun confirmDiscard() {
		// No dialog appears when nothing was edited; the activity closes straight away with a
		// discard state.
		if (!hasChanges()) {
			finishWithResult(if (action.isDocumentInDatabase()) RetState.DiscardUpdate else RetState.DiscardNew)
			return
		}
		val options: Array<CenteredDialog.CenteredOption?> = arrayOf<CenteredDialog.CenteredOption?>(
			CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.yes_discard, R.style.button_text_normal, R.drawable.button_salmon, R.drawable.centered_delete),
			CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0))
		val activity: ApplyActivity = this
		CenteredDialog(Analytics.Name.discard, getAnalyticsContext(), this, getContentView(), getString(R.string.discard_changes), getString(R.string.discard_changes_question), options,
			object : CenteredDialog.OnCenteredOptionListener {
				override fun onOptionSelected(dialog: CenteredDialog, option: CenteredDialog.CenteredOption?) {
					// The dialog callback may arrive after the activity is gone, so nothing is
					// done then.
					if (!activity.isAlive()) {
						return
					}

					if (option == null) {
						return
					}
					// The chosen option is identified by its text resource; choosing cancel leaves
					// the activity open.
					if (option.textRes == R.string.yes_discard) {
						finishWithResult(if (activity.action.isDocumentInDatabase()) RetState.DiscardUpdate else RetState.DiscardNew)
					}
				}
			}).show()
	}

	fun finishWithResult(retState: ApplyActivity.RetState) {
		val intent: Intent = Intent()
		// The enum is sent as its ordinal, so the order of RetState values must stay in step with
		// getResult.
		intent.putExtra("ret_state", retState.ordinal)
		setResult(RESULT_OK, intent)
		finish()
	}

	fun hasChanges(): Boolean {
		// A null title counts as empty, so an untouched empty field is not seen as a change.
		val title: String? = if (action.getTitle() == null) "" else action.getTitle()
		val isTitleChanged: Boolean = !TextUtils.equals(binding.actionTitle.getText(), title)
		// Relies on the list's equality, comparing the stored content with what the view currently
		// holds.
		val isSubActionsChanged: Boolean = action.getContent() != binding.actionSubActions.getSubActions()
		return isTitleChanged or isSubActionsChanged
	}

	override fun onSubActionChecked(action: SubAction?, list: MutableList<SubAction?>?) {
	}

	override fun onSubActionsChanged(list: MutableList<SubAction?>?) {
		if (list == null) {
			return
		}
		// An empty list clears the flag, and the title alone then decides the button alpha.
		hasSubActions = list.size != 0
		updateSaveButtonAlpha()
	}

	override fun getScreenId(): String {
		return "apply"
	}

	override fun initViews() {
		binding = ApplyBinding.inflate(LayoutInflater.from(this))
		contentView = binding.getRoot()
	}

	override fun finish() {
		KeyboardUtils.hideKeyboard(getContentView())
		super.finish()
		overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
	}

	override fun onKeyboardToggled(visible: Boolean, height: Int) {
		super.onKeyboardToggled(visible, height)

		if (visible) {
			// The helper collapses whenever the keyboard appears, leaving room for editing.
			binding.helper.expanded = false
		}
	}

	override fun onBackPressed() {
		// Back follows the same discard path as the dismiss button.
		confirmDiscard()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Both extras are required; a launch without them throws here.
		action = getIntent().getParcelableExtra<Action>("action")!!
		helperData = getIntent().getParcelableExtra<ViewContentHelper.Data>("helper_data")!!
		// The ordinal indexes ResourceType.values(); a missing extra falls back to the first
		// value.
		resourceType = ResourceType.values()[getIntent().getIntExtra("resource_type", 0)]
		val activity: ApplyActivity = this
		binding.dismiss.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
			override fun onDebouncedClick(v: View?) {
				activity.confirmDiscard()
			}
		})
		binding.done.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
			override fun onDebouncedClick(v: View?) {
				// The done button is dimmed while there is nothing to save
				if (activity.binding.done.getAlpha() != 1f) {
					return
				}
				activity.saveAction()
			}
		})
		binding.helper.data = helperData
		binding.helper.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
			override fun onDebouncedClick(v: View) {
				// With the keyboard open, a tap expands the helper and hides the keyboard;
				// otherwise it toggles expansion.
				if (activity.isKeyboardVisible()) {
					activity.binding.helper.expanded = true
					KeyboardUtils.hideKeyboard(v)
				} else {
					activity.binding.helper.expanded = !activity.binding.helper.expanded
				}
			}
		})
		binding.actionSubActions.setListener(this)
		// The text listener is added before setText below, so the initial title already updates
		// hasTitleText and the button alpha.
		binding.actionTitle.addTextChangedListener(this)
		// hasChanges compares action.getContent() with the view's list, so the view is seeded from
		// getContentCopy instead of the content itself.
		binding.actionSubActions.setSubActions(action.getContentCopy())
		// Highlight and Idea get their own hints, and every other type uses the generic action
		// list hint.
		binding.actionTitle.setHint(getText(when (resourceType) {
			ResourceType.Highlight -> R.string.apply_highlight_title_hint
			ResourceType.Idea -> R.string.apply_idea_title_hint
			else -> R.string.action_list_title_hint
		}))
		binding.actionTitle.setText(action.getTitle())
	}

	override fun getWatchDogPrefix(): String {
		return "ApplyActivity"
	}

	/**
	 * Result codes travel as ordinals, so reordering these entries changes what callers decode.
	 */
	enum class RetState {
		New,
		Update,
		DiscardNew,
		DiscardUpdate
	}

	companion object {
		fun getResult(intent: Intent): ApplyActivity.RetState {
			// A result without the extra decodes as DiscardUpdate.
			return RetState.values()[intent.getIntExtra("ret_state", RetState.DiscardUpdate.ordinal)]
		}

		fun createIntent(context: Context, action: Action, helperData: ViewContentHelper.Data, resourceType: ResourceType): Intent {
			val intent: Intent = Intent(context, ApplyActivity::class.java)
			intent.putExtra("action", action)
			intent.putExtra("helper_data", helperData)
			intent.putExtra("resource_type", resourceType.ordinal)
			return intent
		}

		fun createOpenBundle(context: Context): Bundle {
			// Pairs with finish, which plays the matching vertical-out animation.
			return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
		}
	}
}
