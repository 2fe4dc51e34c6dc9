/*
 * Shows reading minutes on each of the last seven days as bars, with weekly totals.
 * setReadingSessions builds one entry per day from ReadingStats.readingMinutesOnDay and labels it
 * by day of month and weekday. It then keeps sessions at or after
 * ReadingStats.startOfDayDaysAgo(6) and derives the total seconds and the longest single session
 * from them. ReadingStats formats both for display and builds the goal message from the total.
 */
package com.veldenex.activities.main.screens.main.pages.stats.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ReadingTimeChartBinding
import app.util.ReadingStats
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.veldenex.core.db.documents.ReadingSession
import com.underline.booktracker.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class ReadingTimeBarChart : FrameLayout {
    private val binding: ReadingTimeChartBinding
    /**
     * Last list drawn. An equal list passed again, compared by contents, returns before any work.
     */
    private var sessions: ArrayList<ReadingSession>? = null

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = ReadingTimeChartBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setReadingSessions(sessions: ArrayList<ReadingSession>) {
        if (sessions == this.sessions) {
            return
        }

        this.sessions = sessions

        val labels: ArrayList<String> = ArrayList<String>()
        val points: ArrayList<BarEntry> = ArrayList<BarEntry>()

        val dtFormat: DateFormat = SimpleDateFormat("d EEE")

        // one bar per day, from six days ago up to today
        for (i in 0..6) {
            val x = i * 1.0f + 0f
            // daysAgo runs from 6 down to 0, so the rightmost bar is today.
            val daysAgo = 6 - i

            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, daysAgo * -1)
            val date = cal.time

            val y = ReadingStats.readingMinutesOnDay(date, sessions!!)
            points.add(BarEntry(x, y * 1f))
            labels.add(dtFormat.format(date))
        }

        val dataSet1 = BarDataSet(points, context.getString(R.string.book_profile_session_minutes))
        dataSet1.setDrawValues(false)
        dataSet1.setColor(Color.rgb(255, 149, 0))

        with(binding.chartReadingTime) {
            setData(BarData(dataSet1))
            setLabels(labels)
        }

        // Limits the totals to the same seven-day window as the bars.
        val dateMin = ReadingStats.startOfDayDaysAgo(6)
        val sessionsThisWeek = java.util.ArrayList<ReadingSession>()
        sessions!!.forEach {
            val sessionMatch = it.timestamp >= dateMin
            if (sessionMatch) {
                sessionsThisWeek.add(it)
            }
        }

        // Sum of readingSeconds over the window; an empty week leaves it at 0.
        var readingTime = 0
        sessionsThisWeek.forEach {
            readingTime += it.readingSeconds
        }

        // Largest single readingSeconds in the window, 0 when there are no sessions.
        var sessionLength = 0
        sessionsThisWeek.forEach {
            if (sessionLength < it.readingSeconds) {
                sessionLength = it.readingSeconds
            }
        }

        binding.readingTimeSubtitle.text = ReadingStats.formatGoalMessage(context, readingTime)
        binding.totalReadingTime.text = ReadingStats.formatReadingTime(context, readingTime.toLong())
        binding.longestReadingSession.text = ReadingStats.formatReadingTime(context, sessionLength.toLong())

        invalidate()
    }

}
