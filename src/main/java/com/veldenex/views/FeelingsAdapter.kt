/*
 * Turns a list of feelings into rows: onCreateViewHolder inflates view_feelings_item into a
 * FeelingViewHolder tagged with this adapter's name, and onBindViewHolder hands that holder the
 * feeling at its position plus the shared click listener.
 */
package com.veldenex.views

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.NamedItem
import com.underline.booktracker.R

class FeelingsAdapter(owner: String, private val listener: FeelingViewHolder.OnFeelingClickListener) : NamedItem<FeelingViewHolder>(owner) {
    private var feelings : ArrayList<ViewFeelings.Feeling>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeelingViewHolder {
        return FeelingViewHolder(name, LayoutInflater.from(parent.context).inflate(R.layout.view_feelings_item, parent, false))
    }

    override fun onBindViewHolder(holder: FeelingViewHolder, position: Int) {
        // The !! relies on positions staying below getItemCount, which is 0 while the list is
        // null.
        holder.bind(feelings!![position], listener)
    }

    override fun getItemCount(): Int {
        return feelings?.size ?: 0
    }

    fun setFeelings(feelings: ArrayList<ViewFeelings.Feeling>?) {
        // Only the reference is stored; nothing here refreshes rows already on screen.
        this.feelings = feelings
    }
}
