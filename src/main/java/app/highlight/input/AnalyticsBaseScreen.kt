/*
 * Reads two analytics strings from the fragment's arguments once the activity exists and reports
 * them as the page name and the analytics extra. Both stay null until onActivityCreated runs, so
 * earlier calls to either getter return null.
 */
package app.highlight.input

import android.os.Bundle
import app.ui2.AnalyticsFragment

abstract class AnalyticsBaseScreen : AnalyticsFragment() {
    var analyticsContent: String? = null
        private set
    var analyticsVitalId: String? = null
        private set

    override fun getPageName(): String? = analyticsContent

    override fun getAnalyticsExtra(): String? = analyticsVitalId

    open fun onStateChanged(visible: Boolean, fragmentVerticalNudgeDp: Int) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        analyticsContent = arguments?.getString("analytics_content", null)
        analyticsVitalId = arguments?.getString("analytics_vitalId", null)
    }

    companion object {

    }
}
