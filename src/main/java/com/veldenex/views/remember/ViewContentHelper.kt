/*
 * Displays a piece of book content in one of two modes: a title and HTML text block, or an image
 * when only a thumbnail is present. An expand toggle changes how much is shown. Assigning data
 * picks the mode, fills the views and then calls updateLayout. Changing expanded reruns
 * updateLayout alone, which reads back the text already set on the views. Data is Parcelable, and
 * its highlight helper rewrites its own HTML in place.
 */
package com.veldenex.views.remember

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.binding.ContentHelperBinding
import app.util.SpanUtils as HtmlUtils
import app.util.ImageUtils
import app.util.ViewUtils
import spans.BackgroundSpan
import com.underline.booktracker.R

class ViewContentHelper @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    
    private var binding: ContentHelperBinding

    data class Data (
        val title:String?,
        var contentHtml: String?,
        val imageUrl: String?,
        val thumbnailUrl: String?,
        val ratio:Float,
        val hasNote: Boolean
    ) :Parcelable {


        /**
         * Field order here must match the reads in the Parcel constructor; hasNote travels as a
         * byte, 1 for true and 0 for false.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
            writeString(title)
            writeString(contentHtml)
            writeString(imageUrl)
            writeString(thumbnailUrl)
            writeFloat(ratio)
            writeByte((if(hasNote) 1 else 0).toByte())
            Unit
        }

        override fun describeContents()= 0

        /**
         * Parses contentHtml, spans a BackgroundSpan of color over the whole text and writes the
         * result back into this object. It returns the same instance rather than a copy; with null
         * contentHtml nothing changes.
         */
        fun applyHighlight(context: Context, color: Int): Data {
            contentHtml?.let { contentHtml ->
                HtmlUtils.helper.run {
                    val spannable = fromHtml(context, contentHtml)
                    applySpan(spannable , BackgroundSpan(color), 0 , spannable.length, BackgroundSpan::class.java)
                    this@Data.contentHtml = toHtml2(context, spannable)
                }
            }
            return this
        }
        /**
         * Reads the fields in the order writeToParcel wrote them; any byte other than 1 reads as
         * false.
         */
        constructor(source: Parcel): this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readByte()==(1).toByte()
        )

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel): Data = Data(source)

                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }


    }

    companion object {

    }

    var expanded: Boolean = false
        set(value) {
            // Setting the same value does nothing, so the layout is only redone on a real change.
            if (field == value) return
            field = value
            updateLayout()
        }

    var data: Data? = null
        set(value) {
            field = value
            // A null value is stored, but the views keep showing the previous content.
            if (value == null) return


            val hasTitle = !TextUtils.isEmpty(value.title)
            val hasContent = !TextUtils.isEmpty(value.contentHtml)
            val hasImage = !TextUtils.isEmpty(value.thumbnailUrl)
            // Image mode needs an empty title, empty content and a thumbnail; any title or content
            // switches to text mode even when a thumbnail exists.
            if (!hasTitle && !hasContent && hasImage) {
                binding.contentHelperTitle.setText("")
                binding.contentHelperContent.setText("")
                binding.contentHelperImageFrame.visibility= View.VISIBLE
                binding.contentHelperText.visibility = View.GONE
                ImageUtils.loadImageWithPlaceholder("ViewContentHelper", value.thumbnailUrl, false, R.drawable.placeholder_book, binding.contentHelperImage)
            } else {
                binding.contentHelperImageFrame.visibility = View.GONE
                binding.contentHelperText.visibility = View.VISIBLE
                if (hasTitle) {
                    binding.contentHelperTitle.setText(value.title)
                    binding.contentHelperTitle.visibility =View.VISIBLE
                } else {
                    binding.contentHelperTitle.setText("")
                    binding.contentHelperTitle.visibility = View.GONE
                }
                if (hasContent) {
                    HtmlUtils.helper.run{
                    binding.contentHelperContent.setText(fromHtml(context, value.contentHtml!!), TextView.BufferType.SPANNABLE)}
                    binding.contentHelperContent.visibility = View.VISIBLE
                } else {
                    binding.contentHelperContent.setText("")
                    binding.contentHelperContent.visibility = View.GONE
                }
            }
            updateLayout()
        }

    private fun updateLayout() {
        val data = data ?: return
        // Branches on the title text actually set on the view. With a title, collapsed shows at
        // most 3 title lines and hides the content; expanded lifts the limit and shows the content
        // if there is any.
        if (!TextUtils.isEmpty(binding.contentHelperTitle.text.toString())) {
            if (!expanded) {
                binding.contentHelperTitle.setMaxLines(3)
                binding.contentHelperContent.visibility =View.GONE
            }
            else {
                binding.contentHelperTitle.setMaxLines(Integer.MAX_VALUE)
                if (!TextUtils.isEmpty(binding.contentHelperContent.text.toString())) {
                    binding.contentHelperContent.visibility = View.VISIBLE
                }
            }
            binding.contentHelperExpand.setChecked(expanded)
            binding.contentHelperExpandText.setText(if (!expanded) R.string.expand else R.string.collapse)
        } else if (TextUtils.isEmpty(data.thumbnailUrl)) {
            binding.contentHelperContent.setMaxLines(if (expanded) Integer.MAX_VALUE else 3)
            binding.contentHelperExpand.setChecked(expanded)
            binding.contentHelperExpandText.setText(if (!expanded) R.string.expand else R.string.collapse)
        } else {
            // Image mode: the frame is screen-wide when expanded or 50 dp when collapsed, with
            // height w / ratio; for w = 150 px and ratio 1.5, h = 100 px. A ratio of 0 gives an
            // infinite float, which toInt turns into Int.MAX_VALUE.
            val w = if (expanded) ViewUtils.getScreenWidth(context) else ViewUtils.dpToPx(context, 50f).toInt()
            val h = (w / data.ratio).toInt()
            val lp = binding.contentHelperImageFrame.getLayoutParams()
            lp.width = w
            lp.height = h
            binding.contentHelperImageFrame.setLayoutParams(lp)
        }
    }
    
    init {
        // attachToRoot is true, so the inflated layout becomes this frame's child.
        binding = ContentHelperBinding.inflate(LayoutInflater.from(context), this, true)
    }

}
