package p3

import android.os.Bundle
import android.view.View
import app.binding.StartButtonBinding
import app.remember.RememberMainFragment
import app.ui2.AnalyticsFragment
import app.util.ViewUtils
import com.veldenex.activities.remember.RememberActivity
import com.underline.booktracker.R

/**
 * The first screen of Remember, shown once: its start button records that it was seen and moves
 * on to the plan screen.
 */
class ActionMainFragment : AnalyticsFragment() {

    override fun getFragmentName(): String = "ScreenActionMain"

    override fun getScreenName(): String = "remember_intro"

    override fun getPageName(): String = "remember"

    override fun getLayoutId(): Int = R.layout.fragment_onboarding_intro

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StartButtonBinding.bind(view).startButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                val activity = hostActivity as RememberActivity? ?: return
                activity.setOnboardingShown()
                activity.showScreen(RememberMainFragment.create(), true)
            }
        })
    }

    companion object {
        fun newInstance(): ActionMainFragment {
            return ActionMainFragment()
        }
    }
}
