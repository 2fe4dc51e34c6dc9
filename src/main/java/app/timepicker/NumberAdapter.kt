/*
 * Feeds a RecyclerView one item per integer in a replaceable list, shows each as text zero-padded
 * to two digits, and maps between positions and values. With no list set, it shows no items and
 * both lookups return -1.
 */
package app.timepicker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.binding.LayoutSnapTimePickerNumberBinding

internal class NumberAdapter : RecyclerView.Adapter<NumberViewHolder>() {
    private var numbers: List<Int>? = null

    fun setNumbers(numbers: List<Int>?) {
        this.numbers = numbers
        // Any new list, including null, triggers a full rebind of every item.
        notifyDataSetChanged()
    }

    /**
     * Scans the list linearly. A position out of range, or having no list, returns -1; for
     * example, valueAt(5) on a three-item list gives -1.
     */
    fun valueAt(position: Int): Int {
        numbers?.forEachIndexed { index, value ->
            if (position == index) {
                return value
            }
        }

        return -1
    }

    /**
     * Returns the first matching index, so later duplicates are never found; returns -1 when the
     * value is absent.
     */
    fun indexOfValue(value: Int): Int {
        numbers?.forEachIndexed { index, numValue ->
            if (value == numValue) {
                return index
            }
        }

        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
        return NumberViewHolder(LayoutSnapTimePickerNumberBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        val value = numbers?.get(position)
        // padStart only adds zeros, so 7 shows as "07" while 123 stays "123".
        val valueText = value?.toString()?.padStart(2, '0')
        holder.bindNumber(valueText)
    }

    override fun getItemCount(): Int {
        return numbers?.size ?: 0
    }
}
