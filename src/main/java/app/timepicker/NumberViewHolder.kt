/*
 * Holds the binding for one number item and writes its text, showing "-" when the text is null.
 */
package app.timepicker

import androidx.recyclerview.widget.RecyclerView
import ui.binding.LayoutSnapTimePickerNumberBinding

internal class NumberViewHolder(private val binding: LayoutSnapTimePickerNumberBinding) : RecyclerView.ViewHolder(
    binding.root
) {
    fun bindNumber(text: String?) {
        binding.textViewNumber.text = if (text != null) text else "-"
    }
}
