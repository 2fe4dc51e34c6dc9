/*
 * Hosts the remember screen, opened by an explicit intent that carries a Remember, a resource, a
 * helper payload and a "vital" string, which the hosted fragments read back through the getters
 * here. On creation it checks a private preferences flag to pick the first fragment. When a
 * fragment finishes through finishWithResult, the updated Remember and a dirty flag are returned
 * to the caller, which reads them with the companion helpers.
 */
package com.veldenex.activities.remember

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.views.remember.ViewContentHelper
import com.underline.booktracker.R
import app.binding.RememberBinding
import app.util.KeyboardUtils
import app.remember.RememberMainFragment
import p3.ActionMainFragment
import app.ui2.BaseActivity

class RememberActivity : BaseActivity() {
	private lateinit var binding: RememberBinding

	/**
	 * Reads the "onboarding" flag from the private "remember" preferences, false until
	 * setOnboardingShown writes true.
	 */
	val isOnboardingShown: Boolean
		get() {
			return getSharedPreferences("remember", MODE_PRIVATE).getBoolean("onboarding", false)
		}

	fun setOnboardingShown() {
		// apply() writes asynchronously, so a read right after sees the in-memory value while the
		// disk write is still pending.
		getSharedPreferences("remember", MODE_PRIVATE).edit().putBoolean("onboarding", true).apply()
	}

	override fun getScreenId(): String {
		return "remember"
	}

	override fun createTransition(): BaseActivity.ScreenTransition {
		return BaseActivity.ScreenTransition(R.anim.screen_fade_in, R.anim.screen_fade_out, R.anim.screen_fade_in, R.anim.screen_fade_out)
	}

	override fun initViews() {
		binding = RememberBinding.inflate(LayoutInflater.from(this))
		contentView = binding.getRoot()
	}

	/**
	 * The keyboard is hidden while the content view is still attached; the vertical-out animation
	 * pairs with createOpenBundle's vertical-in.
	 */
	override fun finish() {
		KeyboardUtils.hideKeyboard(getContentView())
		super.finish()
		overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Flag set shows RememberMainFragment; unset shows ActionMainFragment.
		if (isOnboardingShown) {
			showScreen(RememberMainFragment.create(), true)
		} else {
			showScreen(ActionMainFragment.newInstance(), true)
		}
	}

	override fun shouldLogScreen(): Boolean {
		return false
	}

	fun finishWithResult(remember: Remember, dirty: Boolean) {
		val intent: Intent = Intent()

		// updateDone runs before the object is put into the intent, so the caller receives the
		// state after that call.
		remember.updateDone()
		intent.putExtra("remember", remember)
		intent.putExtra("dirty", dirty)
		setResult(RESULT_OK, intent)
		finish()
	}

	/**
	 * This and the getters below return null when the launching intent lacks the extra.
	 */
	val vital: String?
		get() {
			return getIntent().getStringExtra("vital")
		}

	val helperData: ViewContentHelper.Data?
		get() {
			return getIntent().getParcelableExtra<ViewContentHelper.Data>("helper")
		}

	val remember: Remember?
		get() {
			return getIntent().getParcelableExtra<Remember>("remember")
		}

	val resource: Resource?
		get() {
			return getIntent().getParcelableExtra<Resource>("resource")
		}

	override fun getWatchDogPrefix(): String {
		return "RememberActivity"
	}

	companion object {
		@JvmStatic
		fun isDirty(intent: Intent): Boolean {
			return intent.getBooleanExtra("dirty", false)
		}

		@JvmStatic
		fun getRemember(intent: Intent): Remember {
			return intent.getParcelableExtra<Remember>("remember")!!
		}

		@JvmStatic
		fun createIntent(context: Context, remember: Remember, vital: String, resource: Resource, helperData: ViewContentHelper.Data): Intent {
			val intent: Intent = Intent(context, RememberActivity::class.java)
			intent.putExtra("remember", remember)
			intent.putExtra("vital", vital)
			intent.putExtra("resource", resource)
			intent.putExtra("helper", helperData)
			return intent
		}

		@JvmStatic
		fun createOpenBundle(context: Context): Bundle {
			return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
		}
	}
}
