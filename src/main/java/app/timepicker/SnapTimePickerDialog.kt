package app.timepicker

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Picks a duration as hours and minutes from two snapping wheels. The time set listener hears the
 * chosen hours and minutes when the user confirms; the picked values survive recreation.
 */
class SnapTimePickerDialog : BaseDialogFragment() {

    class Builder {
        private val arguments = Bundle()

        fun setTitleRes(titleRes: Int) = arguments.putInt(ARG_TITLE, titleRes)
        fun setHoursLabelRes(labelRes: Int) = arguments.putInt(ARG_HOURS_LABEL, labelRes)
        fun setMinutesLabelRes(labelRes: Int) = arguments.putInt(ARG_MINUTES_LABEL, labelRes)
        fun setColorRes(colorRes: Int) = arguments.putInt(ARG_COLOR, colorRes)
        fun setBackgroundRes(colorRes: Int) = arguments.putInt(ARG_BACKGROUND, colorRes)
        fun setInitialValue(value: TimeValue) = arguments.putParcelable(ARG_VALUE, value)

        fun build(): SnapTimePickerDialog {
            val dialog = SnapTimePickerDialog()
            dialog.arguments = arguments
            return dialog
        }
    }

    private var titleRes = 0
    private var hoursLabelRes = 0
    private var minutesLabelRes = 0
    private var colorRes = android.R.color.black
    private var backgroundRes = android.R.color.white
    private var value = TimeValue(0, 0)
    private var onTimeSet: ((Int, Int) -> Unit)? = null

    private val hoursAdapter = NumberAdapter()
    private val minutesAdapter = NumberAdapter()
    private val hoursSnap = LinearSnapHelper()
    private val minutesSnap = LinearSnapHelper()
    private lateinit var hoursList: RecyclerView
    private lateinit var minutesList: RecyclerView
    private lateinit var okButton: Button

    fun setOnTimeSetListener(listener: (Int, Int) -> Unit) {
        onTimeSet = listener
    }

    override fun createContentView(): View {
        val context = requireContext()
        val color = ContextCompat.getColor(context, colorRes)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundResource(backgroundRes)
        val padding = dp(16)
        layout.setPadding(padding, padding, padding, padding)

        if (titleRes != 0) {
            val title = TextView(context)
            title.setText(titleRes)
            title.setTextColor(color)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            layout.addView(title)
        }

        val wheels = LinearLayout(context)
        wheels.orientation = LinearLayout.HORIZONTAL
        wheels.gravity = Gravity.CENTER
        hoursList = addWheel(wheels, hoursLabelRes, color)
        minutesList = addWheel(wheels, minutesLabelRes, color)
        layout.addView(wheels)

        okButton = Button(context)
        okButton.setText(android.R.string.ok)
        layout.addView(okButton)
        return layout
    }

    /**
     * Three rows show, and the middle one is the value: the padding lets the first and the last
     * number reach the middle.
     */
    private fun addWheel(parent: LinearLayout, labelRes: Int, color: Int): RecyclerView {
        val list = RecyclerView(parent.context)
        list.layoutManager = LinearLayoutManager(parent.context)
        list.setPadding(0, dp(ROW_DP), 0, dp(ROW_DP))
        list.clipToPadding = false
        parent.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(ROW_DP * 3)))
        if (labelRes != 0) {
            val label = TextView(parent.context)
            label.setText(labelRes)
            label.setTextColor(color)
            label.setPadding(dp(4), 0, dp(16), 0)
            parent.addView(label)
        }
        return list
    }

    private fun dp(value: Int): Int =
        (value * requireContext().resources.displayMetrics.density).toInt()

    override fun readArguments(arguments: Bundle?) {
        if (arguments == null) return
        titleRes = arguments.getInt(ARG_TITLE, titleRes)
        hoursLabelRes = arguments.getInt(ARG_HOURS_LABEL, hoursLabelRes)
        minutesLabelRes = arguments.getInt(ARG_MINUTES_LABEL, minutesLabelRes)
        colorRes = arguments.getInt(ARG_COLOR, colorRes)
        backgroundRes = arguments.getInt(ARG_BACKGROUND, backgroundRes)
        value = arguments.getParcelable(ARG_VALUE) ?: value
    }

    override fun restoreState(savedInstanceState: Bundle) {
        readArguments(savedInstanceState)
    }

    override fun saveState(outState: Bundle?) {
        if (outState == null) return
        outState.putAll(arguments ?: Bundle())
        outState.putParcelable(ARG_VALUE, pickedValue())
    }

    override fun bindViews() {
        hoursAdapter.setNumbers((0..23).toList())
        minutesAdapter.setNumbers((0..59).toList())
        hoursList.adapter = hoursAdapter
        minutesList.adapter = minutesAdapter
        hoursSnap.attachToRecyclerView(hoursList)
        minutesSnap.attachToRecyclerView(minutesList)
    }

    override fun initDefaults() {
        restoreValues()
    }

    override fun restoreValues() {
        scrollTo(hoursList, hoursAdapter.indexOfValue(value.hour))
        scrollTo(minutesList, minutesAdapter.indexOfValue(value.minute))
    }

    private fun scrollTo(list: RecyclerView, position: Int) {
        if (position >= 0) {
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
    }

    override fun setupListeners() {
        okButton.setOnClickListener {
            val picked = pickedValue()
            onTimeSet?.invoke(picked.hour, picked.minute)
            dismiss()
        }
    }

    /**
     * The numbers snapped to the middle; before the wheels are laid out, the last known value.
     */
    private fun pickedValue(): TimeValue {
        if (!this::hoursList.isInitialized) return value
        val hour = snappedValue(hoursList, hoursSnap, hoursAdapter)
        val minute = snappedValue(minutesList, minutesSnap, minutesAdapter)
        return TimeValue(if (hour >= 0) hour else value.hour, if (minute >= 0) minute else value.minute)
    }

    private fun snappedValue(list: RecyclerView, snapHelper: LinearSnapHelper, adapter: NumberAdapter): Int {
        val view = snapHelper.findSnapView(list.layoutManager) ?: return -1
        return adapter.valueAt(list.getChildAdapterPosition(view))
    }

    companion object {
        private const val ROW_DP = 48
        private const val ARG_TITLE = "title_res"
        private const val ARG_HOURS_LABEL = "hours_label_res"
        private const val ARG_MINUTES_LABEL = "minutes_label_res"
        private const val ARG_COLOR = "color_res"
        private const val ARG_BACKGROUND = "background_res"
        private const val ARG_VALUE = "value"
    }
}
