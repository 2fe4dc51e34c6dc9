/*
 * A checkable capsule holding an image and a text: checking it passes the state to both children
 * and shows the capsule background, and unchecking removes the background. Its starting checked
 * state, image and text come from XML, with save_black as the fallback image.
 */
package com.veldenex.views.capsule

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.binding.ImageTextCapsuleBinding
import app.ui.StyleableIds
import com.underline.booktracker.R

class ViewImageTextCapsule(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * binding and checked are initialized before the init block, which uses both; moving them
     * below init would leave them unset there.
     */
    private val binding = ImageTextCapsuleBinding.inflate(LayoutInflater.from(context), this, true)
    private var checked: Boolean = false

    init {
        var drawable: Drawable? = null
        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableIds.idsGroup156)
            // Index 0 is checked, 1 the image and 2 the text. Going through setChecked means true
            // applies the background, while false hits the early return and leaves the view
            // unchanged.
            isChecked = array.getBoolean(0, false)
            drawable = array.getDrawable(1)
            binding.text.setText(array.getString(2))
            array.recycle()
        }

        // The fallback also covers a view created without attributes.
        binding.image.setImageDrawable(drawable ?: ContextCompat.getDrawable(context, R.drawable.save_black))
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(checked: Boolean) {
        // Repeating the current state returns early, so the background and children are not
        // touched again.
        if(this.checked == checked) {
            return
        }

        this.checked = checked
        binding.image.setChecked(checked)
        binding.text.setChecked(checked)
        if(checked) {
            setBackgroundResource(R.drawable.background_capsule_stats_iem)
        }
        else {
            background = null
        }
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    fun setText(text: String) {
        binding.text.setText(text)
    }

    fun setText(text : Spannable) {
        binding.text.setText(text, TextView.BufferType.SPANNABLE)
    }
}
