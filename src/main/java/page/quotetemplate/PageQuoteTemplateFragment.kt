/*
 * Shows one page of a quote-template pager. When its arguments carry a QuoteParams, it renders
 * that quote's text, image, font, background, effect, alignment and color; otherwise it shows an
 * empty state that asks the host to start a new quote. The host is cast to
 * NewQuoteTemplateActivity, which the page registers with on pause and resume and reads the
 * current book from. Customize and the quote area open NewQuoteActivity with request code 795.
 * Share runs a permission request, an optional login, watermark sizing and a delayed capture of
 * the transformer view into a PNG that is then shared.
 */
package page.quotetemplate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.binding.QuoteEditorBinding
import app.ui2.PageFragment
import app.util.ImageUtils
import app.util.PermissionRequester
import app.util.ShareUtils
import app.util.SpanUtils
import app.util.ViewUtils
import com.veldenex.activities.login.LoginActivity
import com.veldenex.activities.quote_new.NewQuoteActivity
import com.veldenex.activities.quote_new.params.QuoteParams
import com.veldenex.activities.quote_new.template.NewQuoteTemplateActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.quote.ViewTransformableEditQuote
import com.underline.booktracker.R
import app.tasks.TaskListener
import data.request.Request
import data.request.RequestManager

/**
 * The constructor is internal, so pages are meant to be built through newInstance, which fills the
 * "page_index" and "params" arguments this class reads.
 */
class PageQuoteTemplateFragment internal constructor() : PageFragment() {
    /**
     * Set in onActivityCreated; every later method dereferences it with !!, so none of them may
     * run before that point.
     */
    private var binding: QuoteEditorBinding? = null
    /**
     * Null means the page is in its empty "create" state rather than showing a template.
     */
    private var params: QuoteParams? = null
    override fun getScreenName(): String = "page_quote_template_{$pageIndex}"
    override fun getLayoutId(): Int = R.layout.page_quote_template
    override fun getFragmentName(): String = "PageQuoteTemplate"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binds to the view the base class already inflated from getLayoutId, not to a fresh
        // inflation.
        binding = QuoteEditorBinding.bind(requireView())
        val extras = arguments
        if (extras != null) {
            params = extras.getParcelable("params")
        }
        // Picks one of two mutually exclusive layouts, with the containers' visibilities swapped
        // between the branches.
        if (params != null) {
            binding!!.quoteContainer.visibility = View.VISIBLE
            binding!!.createContainer.visibility = View.GONE

            // The preview text cannot be edited here; editing happens only in NewQuoteActivity,
            // reached through openQuoteEditor.
            binding!!.quote.isEnabled = false
            val newText = params!!.text
            // Each style field is applied only when present, so a null field keeps the view's
            // default.
            if (newText != null) binding!!.quote.setText(newText)
            val imageUrl = params!!.imageUrl
            if (imageUrl != null) ImageUtils.loadImageWithPlaceholder(
                fragmentTag,
                imageUrl,
                false,
                R.drawable.black_placeholder,
                binding!!.background
            )
            val font = params!!.fontType
            if (font != null) binding!!.quote.setFont(
                mainApplication.analyticsHelper.loadTypeface(
                    requireContext(),
                    font.fileName
                )
            )
            val background = params!!.background
            if (background != null) binding!!.quote.setBackgroundType(background)
            val effect = params!!.effect
            if (effect != null) binding!!.quote.setTextEffect(effect)
            val align = params!!.align
            if (align != null) binding!!.quote.setTextAlign(align)
            val color = params!!.color
            if (color != null) {
                val colorValue: Int = color.toInt()
                // With no background, the color tints the text. Otherwise it tints the background,
                // and the text color is picked against it.
                if (QuoteParams.BackgroundType.none === binding!!.quote.getBackgroundType()) {
                    binding!!.quote.setTextColor(colorValue)
                } else {
                    binding!!.quote.setBackgroundColor(colorValue)
                    // Masks off the top byte and keeps the RGB part. For example, 0xFFFFFFFF gives
                    // 0x00FFFFFF and black text, while 0xFF2196F3 gives 0x002196F3 and white text.
                    val alpha = binding!!.quote.getBackgroundColor() and 0x00FFFFFF
                    binding!!.quote.setTextColor(if (alpha == 0x00FFFFFF) Color.BLACK else Color.WHITE)
                }
            }

            binding!!.customize.setOnClickListener(
            object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    openQuoteEditor()
                }
            })

            binding!!.share.setOnClickListener(
            object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    requestSharePermission()
                }
            })

            // The view is nullable in the binding, so a layout without it gets no handler; this
            // listener is also not debounced.
            binding!!.quoteClickArea?.setOnClickListener { openQuoteEditor() }

        } else {
            binding!!.quoteContainer.visibility = View.GONE
            binding!!.createContainer.visibility = View.VISIBLE

            val navigator = navigator
            // The empty-state text stays at its layout default when there is no navigator.
            if (navigator != null) binding!!.emptyText.setText(navigator.quotesTemplatesText)
            // Both the whole page and the add button start a new quote through the host, which
            // must be a NewQuoteTemplateActivity or the cast throws.
            view?.setOnClickListener(
            object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    (hostActivity as NewQuoteTemplateActivity).openNewQuote()
                }
            })
            binding!!.emptyAddQuote.setOnClickListener(
            object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    (hostActivity as NewQuoteTemplateActivity).openNewQuote()
                }
            })
        }
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            796 -> {
                // After a login result, the host re-syncs its user; the share flow is then retried
                // either way, so checkLoginForShare runs again.
                if (isLoginIntent(data)) {
                    val activity: NewQuoteTemplateActivity? =
                        hostActivity as NewQuoteTemplateActivity?
                    if (activity != null) activity.syncUser()
                }
                requestSharePermission()
            }
            795 -> {
                // 795 is the code used by openQuoteEditor. When the editor reports a new quote,
                // the host is finished.
                if (NewQuoteActivity.ResultState.New === NewQuoteActivity.getResultState(data)) {
                    val activity: Activity? = hostActivity
                    if (activity != null) activity.finish()
                }
            }
        }
    }

    /**
     * Re-registers this page with the host without selecting it; onResume does the same and
     * selects it.
     */
    public override fun onPause() {
        super.onPause()
        val activity: NewQuoteTemplateActivity? = hostActivity as NewQuoteTemplateActivity?
        if (activity != null) activity.addPage(this)
    }

    /**
     * Unlike onPause, this also selects the page in the host.
     */
    public override fun onResume() {
        super.onResume()
        val activity: NewQuoteTemplateActivity? = hostActivity as NewQuoteTemplateActivity?
        if (activity != null) activity.addPageAndSelect(this)
    }

    private fun openQuoteEditor() {
        // Without a book from the host, the editor is not opened and the tap does nothing.
        val book = book
        if (book == null) return
        val activity = hostActivity
        if (activity != null) {
            startActivityForResult(
                NewQuoteActivity.createIntent(activity, book, params, true),
                795
            )
        }
    }

    private fun clearEditTexts() {
        // Only direct children of the transformer are checked; the text of each
        // ViewTransformableEditQuote child is passed through SpanUtils.filterOutputSpans so the
        // capture uses filtered spans.
        for (i in 0..<binding!!.transformer.childCount) {
            val child: View = binding!!.transformer.getChildAt(i)
            if (child is ViewTransformableEditQuote) {
                SpanUtils.filterOutputSpans(child.getText())
            }
        }
    }

    /**
     * The bitmap matches the view's current size. Bitmap.createBitmap throws if the width or
     * height is zero, so the view must already be laid out.
     */
    private fun captureView(view: View): Bitmap? {
        clearEditTexts()

        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            // Without a background drawable, the canvas is filled white, so transparent areas come
            // out white in the PNG.
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return returnedBitmap
    }

    private val book: Vital?
        get() {
            val activity: NewQuoteTemplateActivity? = hostActivity as NewQuoteTemplateActivity?
            if (activity != null) return activity.vital
            return null
        }

    /**
     * Returns true when it has started a login and the share must stop. This method requires a
     * navigator and throws without one, unlike onActivityCreated, which tolerates a null
     * navigator.
     */
    private fun checkLoginForShare(): Boolean {
        val navigator = navigator!!
        // When needsLoginToShareBook returns true, login is started and true is returned so the caller
        // stops.
        if (navigator.needsLoginToShareBook(mainApplication)) {
            startLogin(
                R.string.share_book, R.string.login_for_share,
                R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister,
                LoginActivity.LoginParams(0, 0, 0),
                analyticsContext, Analytics.RequestLoginType.share
            )
            return true
        }
        return false
    }

    private fun shareQuoteImage() {
        val activity = hostActivity
        if (activity == null) return

        // The capture happens synchronously here, before the caller hides the watermarks again.
        val savedBitmap = captureView(binding!!.transformer)
        if (null == savedBitmap) return

        val application = mainApplication
        val repository = application.repository

        val tempFile = repository.createFile(
            requireContext(), "page_quote_template",
            ".png"
        )

        // Set to true before the async save and reset to false on success or error, but only if
        // the fragment is still attached at that point.
        setHiddenInActivity(true)

        // Saves the image, then shares the saved file
        RequestManager.getInstance().submit(
            Request(
                fragmentTag,
                ImageUtils.saveBitmapWithFormat(
                    fragmentTag, savedBitmap, Bitmap.CompressFormat.PNG,
                    tempFile
                ).getExecutor().then(
                    ShareUtils.createImageShareTask(
                        fragmentTag,
                        Analytics.ShareType.quote, analyticsContext, activity, tempFile, true
                    )
                        .getExecutor()
                )
                    .addListener(object : TaskListener<BVDocument>() {
                        public override fun onSuccess(req: BVDocument?) {
                            if (!isAttachedToActivity) return

                            setHiddenInActivity(false)
                        }

                        public override fun onError(result: BVDocument?, ex: Throwable?) {
                            if (!isAttachedToActivity) return

                            setHiddenInActivity(false)
                        }
                    })
                    .getRoot()
            )
        )
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with a rationale. The share proceeds only from onAccepted,
     * and a denial does nothing.
     */
    private fun requestSharePermission() {
        val activity = hostActivity
        if (activity == null) return

        permissionHandler.requestWithRationale(
            Analytics.Name.perm_share, analyticsContext, activity,
            this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), null, null, R.string.share,
            Analytics.Name.perm_share_explain, R.string.permission_share,
            object : PermissionRequester.PermissionCallback {
                public override fun onAccepted() {
                    if (checkLoginForShare()) return

                    binding!!.waterMark.visibility = View.VISIBLE
                    binding!!.waterMarkTemplate.visibility = View.VISIBLE

                    // Scales the watermark sizes by the editor width divided by the screen width.
                    // For example, with a 540px editor on a 1080px screen the scale is 0.5, so
                    // 32dp at density 3 (96px) becomes 48px.
                    val editorWidth = binding!!.transformer.width.toFloat()
                    val scale = editorWidth / ViewUtils.getScreenWidth(activity)

                    val waterMarkParams = binding!!.waterMark.layoutParams
                    val waterMarkSize = (scale * ViewUtils.dpToPx(activity, 32f)).toInt()
                    waterMarkParams.height = waterMarkSize
                    waterMarkParams.width = waterMarkSize
                    binding!!.waterMark.setLayoutParams(waterMarkParams)

                    val waterMarkTemplateParams = binding!!.waterMarkTemplate.layoutParams
                    waterMarkTemplateParams.height = (scale * ViewUtils.dpToPx(activity, 45f)).toInt()
                    waterMarkTemplateParams.width = (scale * ViewUtils.dpToPx(activity, 150f)).toInt()
                    binding!!.waterMarkTemplate.setLayoutParams(waterMarkTemplateParams)

                    // The 100ms delay gives a layout pass time to apply the new sizes and
                    // visibility before the capture.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        shareQuoteImage()
                        // INVISIBLE rather than GONE keeps the watermarks' space, so the layout
                        // does not shift after the capture.
                        binding!!.waterMark.visibility = View.INVISIBLE
                        binding!!.waterMarkTemplate.visibility = View.INVISIBLE
                    }, 100)
                }

                public override fun onDenied() {
                }
            })
    }

    companion object {
        /**
         * A null params is stored as is and produces the empty create state.
         */
        fun newInstance(pageIndex: Int, params: QuoteParams?): PageQuoteTemplateFragment {
            val fragment = PageQuoteTemplateFragment()
            val args = Bundle()
            args.putInt("page_index", pageIndex)
            args.putParcelable("params", params)
            fragment.setArguments(args)
            return fragment
        }
    }
}
