/*
 * Shows one highlight full screen, with its display text in the title view and its image loaded
 * behind it. A loading view stays up until the image load either succeeds or fails.
 * Launcher.buildIntent stores the highlight as a parcelable extra under "highlight", and onCreate
 * reads it back from the same key. initViews must assign binding before onCreate touches it, or
 * the lateinit access throws.
 */
package com.veldenex.activities.highlights

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.veldenex.core.db.documents.Highlight
import com.squareup.picasso.Callback
import com.underline.booktracker.R
import app.binding.ImageHighlightBinding
import app.ui2.BaseActivity
import app.util.ImageUrlCache
import app.util.ImageUtils

class ImageHighlightActivity/** Default constructor */ () : BaseActivity() {

    /** Activity binding */
    lateinit var binding: ImageHighlightBinding

    /** Passed highlight document */
    lateinit var highlight: Highlight


    /** Supports exit transition */
    override fun finish() {
        super.finish()
        // Called after super.finish, so the screen underneath stays put (screen_stay) while this
        // one leaves with screen_vertical_out.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }


    /** Loads content text and image */
    private fun loadContent() {
        // The SPANNABLE buffer type makes the TextView keep the text as a Spannable, so any spans
        // in the display text are kept.
        binding.titleText.setText(highlight.getContentDisplay(this), TextView.BufferType.SPANNABLE)
        ImageUtils.loadImageFull(instanceName, ImageUrlCache.imageUrlFor(highlight), true,
                R.drawable.white_placeholder, false,
                binding.backgroundImage, object : Callback {
            // On failure, the image view is hidden entirely, so the placeholder is not left
            // showing.
            override fun onError(e: Exception) {
                binding.loading.visibility = View.GONE
                binding.backgroundImage.visibility = View.GONE
            }

            override fun onSuccess() {
                binding.loading.visibility = View.GONE
                binding.backgroundImage.visibility = View.VISIBLE
            }
        })
    }



    /** Called upon activity create */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity was started without the "highlight" extra, as can happen
        // when it is not launched through buildIntent.
        highlight = intent.getParcelableExtra("highlight")!!
        binding.dismiss.setOnClickListener { finish() }
        loadContent()
    }


    /** Called upon creating a view */
    override fun initViews() {
        binding = ImageHighlightBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    /** Logging tag */
    override fun getWatchDogPrefix(): String = "ImageHighlightActivity"

    /** ID of the view based on Analytics index*/
    override fun getScreenId(): String = "image_highlight"



    companion object Launcher {
        /** Sets up the intent */
        @JvmStatic
        fun buildIntent(context: Context, highlight: Highlight): Intent {
            val intent = Intent(context, ImageHighlightActivity::class.java)
            intent.putExtra("highlight", highlight)
            return intent
        }

    }

}
