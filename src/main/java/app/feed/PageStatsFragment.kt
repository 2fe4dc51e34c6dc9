/*
 * The stats page built on BaseGoalFragment. When the sessions change, updateStats keeps those from
 * the last week and derives from them a count of reflection words, the share of positive feelings,
 * and the total reading time measured against one-hour and five-hour steps, writing each value
 * into the view binding. When the vitals change, updateVitals filters them to the current year's
 * finished-book collection for a chart. onViewCreated calls super first, which sets
 * yearlyCollection, then binds the layout that both update methods write to.
 */
package app.feed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.binding.StatsPageBinding
import app.util.ReadingStats
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.filters.BVFilterCollection
import com.underline.booktracker.R
import kotlin.math.roundToInt

class PageStatsFragment : BaseGoalFragment() {
    private lateinit var binding: StatsPageBinding

    companion object {}

    override fun getLayoutId() = R.layout.page_stats
    override fun resetState() {
    }

    override fun updateStats() {
        val context = context ?: return
        val user = mainApplication.sessionManager.user ?: return
        val sessions: ArrayList<ReadingSession> = sessions?.getAsArrayList() ?: arrayListOf()

        // A session counts as part of the week when its timestamp is at or after this cutoff,
        // since the comparison is inclusive.
        val startDate = ReadingStats.startOfDayDaysAgo(6)
        val sessionsFromLast7Days = sessions.filter { it.timestamp >= startDate }

        var writeCount = 0
        // Every session in the window counts here, even those without a message, and this count is
        // the denominator for the mood percentage.
        var reflectionCount = sessionsFromLast7Days.size

        //Count words
        for (session in sessionsFromLast7Days) {
            val likeMessage = session.likeMessage

            if (likeMessage != null) {//Count words from reflection
                // The text is split on runs of non-alphanumeric ASCII characters and empty pieces
                // are dropped, so "Great book, loved it!" counts as 4 words.
                val words =
                    likeMessage.split("[^A-Za-z0-9]+".toRegex()).filter { it.isNotEmpty() }.count()
                writeCount += words
            }
        }

        //Count reflections
        var reflectionsWithLike = 0
        var positiveFeels = 0
        for (session in sessionsFromLast7Days) {
            if (session.likeMessage != null) {
                reflectionsWithLike += 1
            }

            // Only these three feeling strings count as positive.
            if (session.feeling != null && session.feeling in arrayOf("happy", "awesome", "love")) {
                positiveFeels += 1
            }
        }

        // Integer truncation applies, so 3 positive out of 4 sessions gives 75. With no sessions
        // the result is 0, which avoids dividing by zero.
        val progressMood = if (reflectionCount > 0) {
            (100f * positiveFeels / reflectionCount).toInt()
        } else {
            0
        }

        binding.feelingProgress.progress = progressMood
        // Four bands apply: a value of 75 falls in 60 to 79 and shows the happy drawable.
        if (progressMood < 40) {
            binding.feelingImageView.setImageResource(R.drawable.sad)
        } else if (progressMood < 60) {
            binding.feelingImageView.setImageResource(R.drawable.confused)
        } else if (progressMood < 80) {
            binding.feelingImageView.setImageResource(R.drawable.happy)
        } else {
            binding.feelingImageView.setImageResource(R.drawable.awesome)
        }
        var params = binding.feelingImageView.layoutParams as ViewGroup.MarginLayoutParams
        // Centres the icon over the progress point. A 400 px bar at 75 with a 40 px icon gives 300
        // − 20 = 280. Before layout both widths are 0, so the margin becomes 0.
        val left =
            (binding.feelingProgress.width * progressMood / 100f - binding.feelingImageView.width / 2).roundToInt()
        params.marginStart = left

        binding.feelingImageView.layoutParams = params


        val totalSeconds = sessionsFromLast7Days.sumBy { it.readingSeconds }
        var subtitle = context.getString(R.string.stats_overview_subtitle_incomplete)
        // Thresholds: one hour (3600 s) and five hours (18000 s) of reading.
        val topGoal: Int
        val progressTop: Int
        val currentPercentage: String
        val targetPercentage: String
        // For 5400 s the middle branch applies: topGoal is 30 and progressTop is 12600 / 60 = 210,
        // the minutes still needed to reach five hours.
        if (totalSeconds > 18000f) {
            topGoal = 100
            progressTop = 0
            subtitle = context.getString(R.string.stats_top_goal_achieved)
            currentPercentage = "1%"
            targetPercentage = "1%"
        } else if (totalSeconds > 3600f) {
            subtitle = context.getString(R.string.stats_overview_subtitle)
            topGoal = (100f * totalSeconds / 18000f).toInt()
            progressTop =
                ((18000f - totalSeconds) / 60f).toInt()
            currentPercentage = "10%"
            targetPercentage = "1%"
        } else {
            // For 1800 s, 30 minutes remain to the one-hour step and topGoal is 50.
            progressTop = ((3600f - totalSeconds) / 60f).toInt()
            subtitle = context.getString(R.string.stats_overview_subtitle_incomplete)
            topGoal = (100f * totalSeconds / 3600f).toInt()
            currentPercentage = "1%"
            targetPercentage = "10%"
        }

        // Placeholders are replaced literally and case-sensitively; any placeholder missing from
        // the string resource is simply left out.
        val subtitleText = subtitle.replace("%minutes", "$progressTop", false)
            .replace("%targetPercentage", targetPercentage, false)
            .replace("%currentPercentage", currentPercentage, false)

        binding.topWeeklyProgress.progress = if (topGoal > 100) 100 else topGoal

        // The streak and both charts get the full 30-day list, not just the seven-day window.
        binding.readingStreakDays.text =
            ReadingStats.longestGoalStreak(user, sessions).toString()
        binding.dailyGoalSubtitle.text = subtitleText
        binding.writtenWordsThisWeek.text = "${writeCount}"
        binding.totalReadingSessionsCount.text = "${reflectionCount}"
        binding.reflectedOnReadingCount.text = "${reflectionsWithLike}"
        binding.readingTimeBarChart.setReadingSessions(sessions)
        binding.readingPagesBarChart.setReadingSessions(sessions)
    }

    override fun updateVitals() {
        // Reached only through setVitals, which handleVitals calls with non-null documents.
        val vitals = this.vitals!!
        val filteredVitals =
            vitals.filterBy(BVFilterCollection(this@PageStatsFragment.yearlyCollection))
        binding.booksReadWithPremiumChart.setVitals(filteredVitals)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound after super, so yearlyCollection is already set when the first update arrives.
        binding = StatsPageBinding.bind(requireView())
    }
}
