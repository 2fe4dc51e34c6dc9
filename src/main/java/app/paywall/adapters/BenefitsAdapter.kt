/*
 * Feeds BenefitItem cards into BenefitViewHolder rows, with each card's width fixed at creation
 * from the parent's measured width.
 */
package app.paywall.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.paywall.adapters.BenefitViewHolder.BenefitItem
import app.ui2.NamedItem
import kotlin.math.roundToInt
import com.underline.booktracker.R

class BenefitsAdapter(owner: String): NamedItem<BenefitViewHolder>(owner) {

    var items: List<BenefitItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_paywall_benefit, parent, false)
        val holder = BenefitViewHolder(name, view)
        val lp = holder.itemView.layoutParams
        // Each card takes 70% of the parent's measured width, rounded, so a 1000 px parent gives
        // 700 px cards.
        lp.width = (parent.measuredWidth * 0.7f).roundToInt()
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.layoutParams = lp
        return holder
    }

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        holder.bind(items!![position])
    }

    override fun getItemCount(): Int {
        // A null items list counts as empty, which is also why the !! in onBindViewHolder is never
        // reached with null.
        return if (null == items) {
            0
        } else items!!.size
    }

}
