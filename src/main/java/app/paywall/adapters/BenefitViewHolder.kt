/*
 * Shows one paywall benefit card: bind copies a BenefitItem's title, subtitle and image into the
 * row's views.
 */
package app.paywall.adapters

import android.graphics.drawable.Drawable
import android.view.View
import app.binding.BookSummaryBinding
import app.ui2.ListViewHolder
import com.veldenex.activities.tracker.paywall.PaywallActivity

class BenefitViewHolder(owner: String, itemView: View): ListViewHolder(owner, itemView) {

    fun bind(benefit: BenefitItem) {
        // The binding is created again on every bind rather than kept in the holder.
        val binding = BookSummaryBinding.bind(itemView)
        binding.title.setText(benefit.title)
        binding.description.setText(benefit.subtitle)
        binding.image.setImageDrawable(benefit.image)
    }

    class BenefitItem(
        val image: Drawable,
        val title: String,
        val subtitle: String,
        val locations: Array<PaywallActivity.PaywallLocation>
    )

}
