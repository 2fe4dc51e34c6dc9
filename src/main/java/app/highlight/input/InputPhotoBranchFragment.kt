package app.highlight.input

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.util.ViewUtils
import com.veldenex.activities.input.InputActivity
import com.veldenex.activities.ocr.OcrActivity
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R

/**
 * Shows the photo the input screen holds, captured and cropped or picked from the gallery, and
 * branches: keep it as an image highlight, or scan its text and go on editing that text. Either
 * way the photo is handed back with the result.
 */
class InputPhotoBranchFragment : AnalyticsBaseScreen() {

    override fun getScreenName(): String = "input/image/branch"
    override fun getLayoutId() = R.layout.screen_input_photo_branch
    override fun getFragmentName() = "ScreenInputPhotoBranch"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (wasHidden())
            return

        val input = hostActivity as InputActivity? ?: return
        val image = requireView().findViewById<ImageView>(R.id.image)
        InputActivity.source.fetch(input) { bitmap, rotation ->
            image.setImageBitmap(bitmap)
            image.rotation = rotation.toFloat()
        }

        requireView().findViewById<View>(R.id.dismiss).setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                hostActivity?.popFragments()
            }
        })

        requireView().findViewById<View>(R.id.keep_image).setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                keepImage()
            }
        })

        requireView().findViewById<View>(R.id.scan_text).setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                val photo = Uri.fromFile(InputActivity.source.getFile(input)).toString()
                startActivityForResult(OcrActivity.createIntent(input, analyticsContext, photo), REQUEST_OCR)
            }
        })
    }

    /**
     * Like the write screen's save: the book picker without a vital, the confirmation for a vital
     * restored from the cache, else the image goes back with the vital at once.
     */
    private fun keepImage() {
        val input = hostActivity as InputActivity? ?: return
        input.returnSourceImage {
            val vital = input.getVital()
            when {
                vital == null -> input.showScreen(InputSelectBookFragment.newInstance(null, null,
                    input.getAnalyticsContent()!!, analyticsVitalId, Analytics.HighlightPath.image), false)
                input.isRestoredFromCache() -> input.showScreen(ConfirmBookScreen.newInstance(null, null,
                    input.getAnalyticsContent()!!, analyticsVitalId, Analytics.HighlightPath.image), false)
                else -> input.finishWithVital(vital)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_OCR || resultCode != Activity.RESULT_OK) return
        val input = hostActivity as InputActivity? ?: return
        val text = data?.getStringExtra("out_text") ?: return
        input.returnSourceImage {
            input.showScreen(InputWriteScreen.newInstance(text, false, false, input.getAnalyticsContent()!!,
                analyticsVitalId, Analytics.HighlightPath.ocr), false)
        }
    }

    companion object {
        private const val REQUEST_OCR = 782

        fun newInstance(analyticsContent: String, analyticsVitalId: String?): InputPhotoBranchFragment {
            val f = InputPhotoBranchFragment()

            val args = Bundle()
            args.putString("analytics_content", analyticsContent)
            args.putString("analytics_vitalId", analyticsVitalId)
            f.arguments = args
            return f
        }
    }
}
