/*
 * Runs a sign-in-then-import flow through a shared KindleSync helper taken from the host activity,
 * and receives its progress through the KindleCallback methods. The login button asks the helper
 * to open the notebook. The callbacks then switch the helper's view and the kindleWorking
 * indicator on and off, and mark the session user as synced. When books arrive, the fragment hands
 * the first book and the total count to KindleBooksImportFragment. Back presses and the dismiss
 * button either hide the helper's view or leave for the My Books page.
 */
package app.kindle.importing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import app.binding.KindleLoginBinding
import app.onboarding.KindleBooksImportFragment
import app.ui2.AnalyticsFragment
import app.util.KeyboardUtils
import app.util.KindleSync
import app.util.ViewUtils
import com.veldenex.activities.main.MainActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.Analytics.ClickId.log_to_kindle
import com.veldenex.core.analytics.Analytics.ClickId.terms
import com.veldenex.core.analytics.Analytics.KindleEvent.kindle_import_done
import com.veldenex.core.analytics.Analytics.KindleEvent.kindle_login
import com.veldenex.core.analytics.Analytics.KindleSource.deep_link
import com.underline.booktracker.R
import data.request.RequestManager

class ImportKindleFragment : AnalyticsFragment(), KindleSync.KindleCallback {

    /**
     * Assigned in onViewCreated, so any click or callback that reaches this fragment before then
     * throws on the uninitialized lateinit.
     */
    lateinit var kindleUtils: KindleSync
    private lateinit var binding: KindleLoginBinding

    private fun startLogin() {
        // A visible working indicator means an import is already running, so a repeated tap does
        // not open the notebook again.
        if (binding.kindleWorking.visibility == View.VISIBLE) {
            return
        }

        Analytics.getInstance().logClick(log_to_kindle, analyticsContext)
        kindleUtils.openNotebook(this)
    }

    private fun openTerms() {
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://app.example/terms-and-conditions/")
        })

        Analytics.getInstance().logClick(terms, analyticsContext)
    }

    /**
     * Always reports the press as handled. If the helper's view is showing, a press only hides it.
     * Otherwise the helper's layout is restored and the My Books page opens with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    override fun handleBackPress(): Boolean {
        val main = hostActivity ?: return true

        if (kindleUtils.visibility == View.VISIBLE) {
            kindleUtils.onVisibilityChanged(deep_link, View.GONE)
            return true
        }

        kindleUtils.restoreLayout()
        startActivity(
            MainActivity.createIntent(
                main,
                ".Main/main/page_my_books",
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        )

        return true
    }

    override fun onNotLoggedIn() {
        if (!isAttachedToActivity) return
        // Sign-in is needed, so the helper's view is shown and the progress indicator is hidden.
        kindleUtils.onVisibilityChanged(deep_link, View.VISIBLE)
        binding.kindleWorking.visibility = View.GONE
    }

    override fun onJustLoggedIn() {
        // Analytics failures are swallowed so they cannot stop the login bookkeeping below.
        try {
            Analytics.getInstance().log(
                kindle_login,
                deep_link,
                null,
                null
            )
        } catch (_: Throwable) {

        }

        val main = mainActivity ?: return
        KeyboardUtils.hideKeyboard(view)
        kindleUtils.onVisibilityChanged(deep_link, View.GONE)
        binding.kindleWorking.visibility = View.VISIBLE
        // The user is marked as synced before the write job is queued, so the job persists the new
        // flag.
        val user = mainApplication.sessionManager.user
        user.syncedWithKindle = true
        main.setKindleLoginValid(true)
        RequestManager.getInstance().submit(user.getWriteJob(fragmentTag, main))
    }

    override fun onBeginBook(bookIndex: Int, book: KindleSync.KindleBook) {
        if (!isAttachedToActivity) return
        kindleUtils.onVisibilityChanged(deep_link, View.GONE)
    }

    override fun onEndBook(bookIndex: Int, book: KindleSync.KindleBook) {
        if (!isAttachedToActivity) return
        kindleUtils.onVisibilityChanged(deep_link, View.GONE)
    }

    override fun onBookCount(bookCount: Int) {
        if (!isAttachedToActivity) return
        kindleUtils.onVisibilityChanged(deep_link, View.GONE)
        // Once the count is known the import is under way, so progress is shown while the helper
        // stays hidden.
        binding.kindleWorking.visibility = View.VISIBLE
    }

    override fun onFinished() {
        try {
            // This is logged before the attach check, so completion is recorded even after the
            // fragment has detached.
            Analytics.getInstance().log(
                kindle_import_done,
                deep_link,
                kindleUtils.parsedBookCount,
                kindleUtils.highlightCount
            )
        } catch (_: Throwable) {

        }

        if (!isAttachedToActivity) return
        kindleUtils.onVisibilityChanged(deep_link, View.GONE)
    }

    override fun onBooks(books: ArrayList<KindleSync.KindleBook>?) {
        val main = mainActivity ?: return
        kindleUtils.onVisibilityChanged(deep_link, View.GONE)
        // A null or empty result behaves like a back press. Otherwise only the first book goes
        // forward with the total, so three books pass books[0] and 3.
        if (books.isNullOrEmpty()) {
            handleBackPress()
            return
        }
        main.showScreen(
            KindleBooksImportFragment.newInstance(
                books[0],
                books.size,
                "import_kindle/import",
                deep_link
            ), false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = KindleLoginBinding.bind(requireView())

        binding.dismiss.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                handleBackPress()
            }
        })

        binding.termsAndConditions.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                openTerms()
            }
        })

        binding.login.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                startLogin()
            }
        })

        kindleUtils = hostActivity.webViewHelper

        view?.let {
            // This is a one-shot listener that removes itself on the first layout pass, after the
            // header has been measured, and then aligns the helper against the header with a zero
            // offset.
            it.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val view = view ?: return
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    kindleUtils.adjustLayout(binding.header, 0f)
                }
            })
        }

    }

    companion object {

        @JvmStatic
        fun newInstance(): ImportKindleFragment {
            return ImportKindleFragment()
        }

    }

    override fun getLayoutId(): Int = R.layout.screen_import_kindle

    override fun getFragmentName(): String = "ScreenImportKindle"

    override fun getScreenName(): String = "import_kindle"
}
