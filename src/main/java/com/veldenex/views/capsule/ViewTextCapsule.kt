/*
 * A checkable text-only capsule: setChecked passes the state to the text and shows the capsule
 * background only while checked. It reads the same styleable group as ViewImageTextCapsule, using
 * index 0 for checked and 2 for text and ignoring index 1.
 */
package com.veldenex.views.capsule

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import app.binding.TextCapsuleBinding
import app.ui.StyleableIds
import com.underline.booktracker.R

class ViewTextCapsule(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Declared ahead of init, which sets text and checked state through binding.
     */
    private val binding = TextCapsuleBinding.inflate(LayoutInflater.from(context), this, true)
    private var checked: Boolean = false

    init {
        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableIds.idsGroup156)
            // Through setChecked only true changes the look; false returns early since checked
            // already starts false.
            isChecked = array.getBoolean(0, false)
            binding.text.setText(array.getString(2))
            array.recycle()
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(checked: Boolean) {
        // An unchanged state returns early, so the background is not reset.
        if(this.checked == checked) {
            return
        }

        this.checked = checked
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
