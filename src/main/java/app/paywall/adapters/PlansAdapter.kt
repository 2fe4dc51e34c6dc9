/*
 * Lists PlanItem rows in PlanViewHolder views and passes the one PlanSelectListener given at
 * construction to every row, so all taps reach the same handler.
 */
package app.paywall.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.paywall.adapters.PlanViewHolder.PlanItem
import app.paywall.adapters.PlanViewHolder.PlanSelectListener
import app.ui2.NamedItem
import com.underline.booktracker.R

class PlansAdapter(owner: String, private val listener: PlanSelectListener): NamedItem<PlanViewHolder>(owner) {

    var plans: List<PlanItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_paywall_plan, parent, false)
        return PlanViewHolder(name, view)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        // The !! holds because getItemCount reports zero rows while plans is null.
        holder.bind(plans!![position], listener)
    }

    override fun getItemCount(): Int {
        return if (null == plans) {
            0
        } else plans!!.size
    }

}
