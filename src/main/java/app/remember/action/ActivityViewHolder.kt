package app.remember.action

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.ListViewHolder
import app.util.ViewUtils
import com.underline.booktracker.R

/**
 * One row of the remember plan. A step shows its title, its description when asked, a check that
 * adds it to the plan, and a button that opens its document; a header shows its text; the last
 * row turns the plan off. Taps go to the listener with the row's position.
 */
class ActivityViewHolder private constructor(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
    interface ActivityListener {
        fun onAddClicked(position: Int)
        fun onItemClicked(position: Int)
        fun onActionClicked(position: Int)
    }

    private var title: TextView? = null
    private var description: TextView? = null
    private var check: CheckBox? = null
    private var action: Button? = null

    fun bind(item: Activity2, listener: ActivityListener) {
        itemView.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                listener.onItemClicked(adapterPosition)
            }
        })
        when (item) {
            is CosmeticTextItem -> {
                val text = itemView.findViewById<TextView>(R.id.text)
                text.setText(item.textRes)
                itemView.setPadding(itemView.paddingLeft, ViewUtils.dpToPx(itemView.context, item.topMarginDp).toInt(),
                    itemView.paddingRight, itemView.paddingBottom)
            }
            is RememberActivity2 -> {
                title?.setText(item.titleRes)
                description?.setText(item.descriptionRes)
                description?.visibility = if (item.hasDescription) View.VISIBLE else View.GONE
                check?.isChecked = item.remembered
                check?.setOnClickListener { listener.onAddClicked(adapterPosition) }
                action?.setText(if (item.actionId.isNullOrEmpty()) item.startLabelRes else item.doneLabelRes)
                action?.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        listener.onActionClicked(adapterPosition)
                    }
                })
            }
        }
    }

    companion object {
        fun create(owner: String, parent: ViewGroup, type: Activity2.ActivityType): ActivityViewHolder {
            val context = parent.context
            return when (type) {
                Activity2.ActivityType.CosmeticText -> ActivityViewHolder(owner,
                    LayoutInflater.from(context).inflate(R.layout.item_remember_cosmetic, parent, false))
                Activity2.ActivityType.DisableRemember -> {
                    val text = TextView(context)
                    text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    text.gravity = Gravity.CENTER
                    text.setTextColor(Color.RED)
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    val padding = dp(context, 24f)
                    text.setPadding(padding, padding, padding, padding)
                    text.text = "Stop remembering"
                    ActivityViewHolder(owner, text)
                }
                Activity2.ActivityType.Remember -> {
                    val row = LinearLayout(context)
                    row.orientation = LinearLayout.VERTICAL
                    row.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val padding = dp(context, 16f)
                    row.setPadding(padding, padding / 2, padding, padding / 2)
                    val line = LinearLayout(context)
                    line.gravity = Gravity.CENTER_VERTICAL
                    val check = CheckBox(context)
                    val title = TextView(context)
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    val action = Button(context)
                    line.addView(check)
                    line.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    line.addView(action)
                    val description = TextView(context)
                    row.addView(line)
                    row.addView(description)
                    val holder = ActivityViewHolder(owner, row)
                    holder.title = title
                    holder.description = description
                    holder.check = check
                    holder.action = action
                    holder
                }
            }
        }

        private fun dp(context: Context, value: Float): Int = ViewUtils.dpToPx(context, value).toInt()
    }
}
