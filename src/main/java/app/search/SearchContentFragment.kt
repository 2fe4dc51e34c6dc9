/*
 * Base for fragments hosted by SearchContentActivity that take a query via setQuery; getSearchText
 * gives an empty string when there is no host.
 */
package app.search

import app.ui2.AnalyticsFragment
import com.veldenex.activities.search_content.SearchContentActivity

abstract class SearchContentFragment : AnalyticsFragment() {

  abstract fun setQuery(query: String)

  fun getSearchText(): String = getSearchActivity()?.getSearchText().orEmpty()

  protected fun getSearchActivity() = hostActivity as SearchContentActivity?

  companion object
}
