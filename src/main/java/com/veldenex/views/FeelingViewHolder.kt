/*
 * Fills one feeling row: bind writes the feeling's icon and label into the item view and attaches
 * a debounced click listener, so a tap calls OnFeelingClickListener.onFeelingClick with the
 * feeling bound at that moment. bind has to run again each time the holder is reused for another
 * feeling.
 */
package com.veldenex.views

import android.view.View
import app.binding.FeelingItemBinding
import app.ui2.ListViewHolder
import app.util.ViewUtils

class FeelingViewHolder(owner: String, itemView: View) : ListViewHolder(owner, itemView) {
    fun bind(feeling: ViewFeelings.Feeling, listener: OnFeelingClickListener) {
        val binding = FeelingItemBinding.bind(itemView)
        binding.feelingImage.setImageResource(feeling.iconRes)
        binding.emotion.setText(feeling.label)
        // A new listener is set on every bind, replacing the previous feeling's one, so a reused
        // row reports only its current feeling.
        itemView.setOnClickListener(FeelingClickListener(listener, feeling))
    }

    /**
     * Clicks reach the listener through onDebouncedClick of ViewUtils.DebouncedClickListener, not
     * onClick.
     */
    class FeelingClickListener(private val listener: OnFeelingClickListener, private val feeling: ViewFeelings.Feeling) : ViewUtils.DebouncedClickListener() {
        override fun onDebouncedClick(view: View) {
            listener.onFeelingClick(feeling)
        }
    }

    interface OnFeelingClickListener {
        fun onFeelingClick(feeling: ViewFeelings.Feeling)
    }
}
