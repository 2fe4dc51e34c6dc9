/*
 * Shows pages read on each of the last seven days as bars, with totals for the week.
 * setReadingSessions builds one entry per day using ReadingStats.pagesReadOnDay and names it by
 * day of month and weekday. It then keeps the sessions at or after
 * ReadingStats.startOfDayDaysAgo(6) and sums their pages and reading seconds. These sums give the
 * total and the pages-per-hour figure shown below the chart.
 */
package com.veldenex.activities.main.screens.main.pages.stats.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ViewPagesReadBarChartBinding
import app.util.ReadingStats
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.veldenex.core.db.documents.ReadingSession
import com.underline.booktracker.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class ReadingPagesBarChart : FrameLayout {
    private val binding: ViewPagesReadBarChartBinding
    /**
     * Last list drawn, kept so an equal list passed again skips the rebuild.
     */
    private var sessions: ArrayList<ReadingSession>? = null

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = ViewPagesReadBarChartBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setReadingSessions(sessions: ArrayList<ReadingSession>) {
        // ArrayList equality compares contents, so a new list with the same sessions also returns
        // early.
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
            // i = 0 is six days ago and i = 6 is today, so bars run oldest to newest left to
            // right.
            val daysAgo = 6 - i

            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, daysAgo * -1)
            val date = cal.time

            val y = ReadingStats.pagesReadOnDay(date, sessions!!)
            points.add(BarEntry(x, y * 1f))
            labels.add(dtFormat.format(date))
        }

        val dataSet1 = BarDataSet(points, context.getString(R.string.book_profile_session_pages))
        dataSet1.setDrawValues(false)
        dataSet1.setColor(Color.rgb(43, 129, 247))

        with(binding.chartReadingTime) {
            setData(BarData(dataSet1))
            setLabels(labels)
        }

        val dateMin = ReadingStats.startOfDayDaysAgo(6)
        val sessionsThisWeek = java.util.ArrayList<ReadingSession>()
        sessions!!.forEach {
            val sessionMatch = it.timestamp >= dateMin
            if (sessionMatch) {
                sessionsThisWeek.add(it)
            }
        }

        var pagesRead = 0
        sessionsThisWeek.forEach {
            // Pages per session are endPage minus startPage.
            pagesRead += (it.endPage - it.startPage)
        }

        // Despite the name, this sums seconds, which the next step turns into hours.
        var minutesRead = 0
        sessionsThisWeek.forEach {
            minutesRead += it.readingSeconds
        }

        val hours = minutesRead / 3600f
        // Truncates to two decimals. For example, 45 pages in 5400 s is 1.5 h, giving 3000 and
        // then 30.0. With zero reading seconds the average is shown as 0.0.
        val avg = if (hours > 0f) pagesRead * 100 / hours else 0f

        val avgPerHour = avg.toInt() / 100f

        binding.totalPagesRead.text = "${pagesRead}"
        binding.avgPagePerHour.text = "${avgPerHour}"

        invalidate()
    }

}
