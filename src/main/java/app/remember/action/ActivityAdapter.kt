package app.remember.action

import android.view.ViewGroup
import app.ui2.NamedItem

/**
 * Shows the rows of the remember plan in the order given.
 */
class ActivityAdapter(owner: String, private val listener: ActivityViewHolder.ActivityListener) : NamedItem<ActivityViewHolder>(owner) {
    private var activities: List<Activity2> = ArrayList()

    /**
     * Copies the list, so later changes to the caller's list need another call.
     */
    fun setActivities(activities: ArrayList<Activity2>) {
        this.activities = ArrayList(activities)
        notifyDataSetChanged()
    }

    /**
     * Redraws the row at position with item, for example after the step's document changed.
     */
    fun replaceActivity(position: Int, item: Activity2) {
        if (position < 0 || position >= activities.size) return
        this.activities = activities.toMutableList().also { it[position] = item }
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return ActivityViewHolder.create(name, parent, Activity2.ActivityType.values()[viewType])
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        holder.bind(activities[position], listener)
    }

    override fun getItemCount(): Int {
        return activities.size
    }

    override fun getItemViewType(position: Int): Int {
        return activities[position].activityType.ordinal
    }
}
