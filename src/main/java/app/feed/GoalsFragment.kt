package app.feed

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.GoalsStatsBinding
import app.documents.list.DocumentList
import app.documents.list.SelectableViewHolder
import app.util.ReadingStats
import app.util.ViewUtils
import app.vitals.list.VitalAdapter
import app.vitals.list.VitalViewHolder
import com.veldenex.activities.tracker.MyBookProfileActivity
import com.veldenex.activities.tracker.onboarding.SelectFutureGoalActivity
import com.veldenex.activities.tracker.onboarding.SelectGoalActivity
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.filters.BVFilterCollection
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The Goals tab: today's reading against the daily minute goal, this week's days that met it, the
 * longest run of such days, and the books finished this year against the yearly book goal.
 */
class GoalsFragment : BaseGoalFragment() {
    private lateinit var binding: GoalsStatsBinding

    private val finishedAdapter: VitalAdapter by lazy {
        VitalAdapter(fragmentName, VitalViewHolder.VitalListMode.Book_Info, object : SelectableViewHolder.SelectionListener {
            override fun isSelectionMode() = false
            override fun onItemClick(position: Int) {
                val activity = hostActivity ?: return
                val vital: Vital = finishedAdapter.getItems()[position].getDocument()
                startActivity(MyBookProfileActivity.createIntent(activity, vital), MyBookProfileActivity.makeTransitionBundle(activity))
            }
            override fun onSelectionToggle(position: Int) {}
            override fun onDoubleTap2(position: Int) {}
            override fun onItemAction(position: Int) {}
            override fun onSaveClicked(position: Int) {}
            override fun onShareClicked(position: Int) {}
            override fun onBookClick(position: Int) {}
            override fun onUserClick(position: Int) {}
        })
    }

    override fun getLayoutId() = R.layout.page_goals

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound before onResume adds the listeners that fill it.
        binding = GoalsStatsBinding.bind(requireView())
        binding.finishedBooksList.layoutManager = BVLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.finishedBooksList.adapter = finishedAdapter
        finishedAdapter.setLayoutRes(R.layout.item_vital_recent)
        binding.finishedBooksTitle.text = getString(R.string.yearly_finished_collection).replace("%year", "$year")

        // The minute goal follows the yearly book goal, so both are adjusted on the book goal screen.
        val adjustGoal = object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                val activity = hostActivity ?: return
                startActivity(SelectFutureGoalActivity.createIntent(activity), SelectGoalActivity.createTransitionBundle(activity))
            }
        }
        binding.adjustDailyGoal.setOnClickListener(adjustGoal)
        binding.adjustYearlyGoal.setOnClickListener(adjustGoal)
    }

    override fun resetState() {
    }

    override fun updateStats() {
        val context = context ?: return
        val user = mainApplication.sessionManager.user ?: return
        val sessions: ArrayList<ReadingSession> = sessions?.getAsArrayList() ?: arrayListOf()
        val goalMinutes = user.minutesPerDay

        val minutesToday = ReadingStats.readingMinutesOnDay(Calendar.getInstance().time, sessions)
        binding.dailyProgress.progress = percentOf(minutesToday, goalMinutes)
        binding.dailyGoalSubtitle.text = getString(R.string.onboarding_book_goals_minutes_daily)
            .replace("%minutes", "$minutesToday / $goalMinutes")
        binding.readingStreak.text = getString(R.string.paywall_days_counter, ReadingStats.longestGoalStreak(user, sessions))

        // One cell per day of this week, checked when that day met the goal, as the streak counts it.
        binding.calendar.removeAllViews()
        val checkMark = TypedValue()
        context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, checkMark, true)
        val dayName = SimpleDateFormat("EEE", Locale.getDefault())
        val day = Calendar.getInstance()
        day.time = ReadingStats.startOfWeek()
        for (i in 0 until 7) {
            val minutes = ReadingStats.readingMinutesOnDay(day.time, sessions)
            val cell = CheckedTextView(context)
            cell.text = dayName.format(day.time)
            cell.setCheckMarkDrawable(checkMark.resourceId)
            cell.isChecked = minutes >= goalMinutes
            binding.calendar.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            day.add(Calendar.DATE, 1)
        }
    }

    override fun updateVitals() {
        val user = mainApplication.sessionManager.user ?: return
        val finished = vitals!!.filterBy(BVFilterCollection(yearlyCollection))
        binding.yearlyGoalTitle.text = getString(R.string.loading_plan_feature_goal_3)
            .replace("%books", "${finished.size} / ${user.booksPerYear}").replace("%year", "$year")
        binding.yearlyProgress.progress = percentOf(finished.size, user.booksPerYear)
        finishedAdapter.replaceItems(DocumentList(finished))
    }

    /**
     * A goal of 0 or less counts as met; the result is capped at 100.
     */
    private fun percentOf(value: Int, goal: Int): Int {
        if (goal <= 0) return 100
        return minOf(100, 100 * value / goal)
    }
}
