/*
 * Renders one purchasable plan row and reports taps through PlanSelectListener. bind fills the
 * title, hides the subtitle when it is empty and hides the discount badge when savingsPercent is
 * zero. It also highlights the background of a selected plan and attaches a debounced listener
 * that passes the bound PlanItem on. The holder only reads PlanItem.selected, so whoever handles
 * onPlanSelected has to change the flags and rebind the rows for the highlight to move.
 */
package app.paywall.adapters

import android.text.SpannableString
import android.view.View
import app.binding.PlanItemBinding
import app.ui2.ListViewHolder
import app.util.ViewUtils
import com.revenuecat.purchases.Package
import com.underline.booktracker.R

class PlanViewHolder(owner: String, itemView: View): ListViewHolder(owner, itemView) {

    fun bind(plan: PlanItem, listener: PlanSelectListener) {
        val binding = PlanItemBinding.bind(itemView)
        binding.title.setText(plan.title)

        if (plan.subtitle == null || plan.subtitle.isEmpty()) {
            binding.subtitle.visibility = View.GONE
        } else {
            binding.subtitle.visibility = View.VISIBLE
            binding.subtitle.setText(plan.subtitle)
        }

        if (plan.savingsPercent == 0) {
            binding.discount.visibility = View.GONE
        } else {
            binding.discount.visibility = View.VISIBLE
            // The badge shows the number with a percent sign, so 25 becomes "25%".
            binding.discount.setText(plan.savingsPercent.toString() + "%")
        }

        if (plan.selected) {
            binding.container.setBackgroundResource(R.drawable.card_paywall_plan_selected)
        } else {
            // Resource 0 clears the background, so a recycled row that was selected loses its
            // highlight.
            binding.container.setBackgroundResource(0)
        }

        // The listener is replaced on every bind, so a recycled row reports the plan it currently
        // shows.
        itemView.setOnClickListener(PlanClickListener(listener, plan))
    }

    internal class PlanClickListener(private val listener: PlanSelectListener, private val plan: PlanItem) :
        ViewUtils.DebouncedClickListener() {
        override fun onDebouncedClick(view: View) {
            listener.onPlanSelected(plan)
        }

    }

    class PlanItem(
        val purchasePackage: Package,
        val title: SpannableString,
        val subtitle: SpannableString,
        val savingsPercent: Int,
        var selected: Boolean
    )

    interface PlanSelectListener {
        fun onPlanSelected(plan: PlanItem?)
    }

}
