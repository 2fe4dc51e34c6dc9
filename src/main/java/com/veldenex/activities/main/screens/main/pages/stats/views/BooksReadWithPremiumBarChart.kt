/*
 * Draws a twelve-month bar chart of books finished this year against the user's yearly reading
 * goal, and labels the reader with a goal level. setVitals keeps only the documents with finished
 * status for the current year. It then compares the monthly rate so far with the monthly rate
 * still needed to reach user.booksPerYear. From these it builds two bar series indexed 0 to 11 by
 * month, one with actual or extrapolated counts and one with a forecast, and passes both with
 * month labels to the bound chart. The chosen goal level picks the title and subtitle text.
 */
package com.veldenex.activities.main.screens.main.pages.stats.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ReadBooksChartBinding
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.veldenex.activities.main.MainActivity
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection
import com.veldenex.core.db.filters.BVFilterCollection
import com.underline.booktracker.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class BooksReadWithPremiumBarChart : FrameLayout {
    private val binding: ReadBooksChartBinding
    /**
     * Last documents passed to setVitals, kept so a repeated call with the same non-null value
     * does no work.
     */
    private var vitals: BVDocuments? = null

    /**
     * Outcome of comparing the needed monthly rate with the achieved one; hitter means the goal is
     * already met.
     */
    enum class GoalLevel {
        underachiever,
        achiever,
        overachiever,
        hitter
    }

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = ReadBooksChartBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setVitals(vitals: BVDocuments?) {
        // A null argument always recomputes, which draws an empty actual series.
        if (vitals != null && vitals == this.vitals) {
            return
        }

        this.vitals = vitals
        // Without a signed-in user nothing is drawn, although the new documents are already
        // stored.
        val user = (context as MainActivity).mainApplication.sessionManager.user ?: return

        val year = GregorianCalendar().get(Calendar.YEAR)
        val yearCollection = YearlyStatusBookCollection(year, Vital.Status.finished, "", 0)

        var booksCompletedThisYear = vitals?.filterBy(BVFilterCollection(yearCollection))
        val bookCount = booksCompletedThisYear?.size ?: 0
        val booksLeft = user.booksPerYear - bookCount

        val cal = Calendar.getInstance()

        val currentMonth = cal.get(Calendar.MONTH)
        val timeNow = cal.timeInMillis
        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1)
        val timeYear = cal.timeInMillis
        // Days since January 1 divided by 365, so on July 2 this is about 0.5 and monthToDate
        // about 6.
        val fractionOfTimeElapsed = ((timeNow - timeYear) / (86400f * 1000f) / 365.0).toFloat()
        val monthToDate = fractionOfTimeElapsed * 12f
        val booksActual = bookCount * 1f
        val booksActualRate = booksActual / monthToDate
        // Books still needed per remaining month, with a divisor of at least 1. Example: goal 24,
        // 6 read at monthToDate 6 gives actual rate 1 and forecast 18 / 5 = 3.6.
        var booksForecastRate = booksLeft / (12f - monthToDate - 1f).coerceAtLeast(1f)

        val level: GoalLevel

        if (booksLeft <= 0) {
            level = GoalLevel.hitter
        } else {
            // Continuing the example, 3.6 is above 1 × 1.2, so the level is underachiever. A
            // forecast below 0.9 of the actual rate means overachiever.
            level = when {
                booksForecastRate > booksActualRate*1.2 -> {
                    GoalLevel.underachiever
                }
                booksForecastRate < booksActualRate*0.9 -> {
                    GoalLevel.overachiever
                }
                else -> {
                    GoalLevel.achiever
                }
            }
        }

        // Keeps the forecast series at or above the actual pace, at 1.2 times the actual rate.
        if (booksForecastRate < booksActualRate) {
            booksForecastRate = booksActualRate * 1.2f
        }

        // pointsWithPro takes the actual or extrapolated counts (green, "current" label). points
        // takes the running forecast (blue, "with pro" label).
        val pointsWithPro: ArrayList<BarEntry> = ArrayList<BarEntry>()
        val points: ArrayList<BarEntry> = ArrayList<BarEntry>()

        val labels: ArrayList<String> = ArrayList<String>()

        var runningBooksForecast = 0f

        val dtFormat: DateFormat = SimpleDateFormat("MMM")

        for (x in 0..11) {
            val xf = x * 1.0f + 0f

            val newCal = Calendar.getInstance()
            // Day 1 is set before the month so a day such as the 31st cannot roll February over
            // into March.
            newCal.set(Calendar.DAY_OF_MONTH, 1)
            newCal.set(Calendar.MONTH, x)
            val dateStr = dtFormat.format(newCal.time)
            var booksActualMap = 0f

            when {
                x > currentMonth -> {
                    // future months: extrapolate the current rate and the needed rate to reach the goal
                    val monthsAhead = x - currentMonth * 1f
                    booksActualMap = booksActual * 1f + monthsAhead * booksActualRate
                    // In December an underachiever's forecast adds one more month. A total between
                    // 80% and 100% of the goal is raised to exactly the goal.
                    if (x  == 12 - 1 && level == GoalLevel.underachiever) {
                        runningBooksForecast += (booksForecastRate)
                        if (runningBooksForecast < user.booksPerYear && user.booksPerYear * 0.8f < runningBooksForecast) {
                            runningBooksForecast = user.booksPerYear * 1f
                        }
                    } else if (monthsAhead <= 2f) {
                        runningBooksForecast = monthsAhead / 3 * booksForecastRate + booksActualMap
                    } else {
                        runningBooksForecast += (booksForecastRate)
                    }
                }
                x == currentMonth -> {
                    booksActualMap = booksActual * 1f
                    runningBooksForecast = booksActualMap
                }
                else -> {
                    if (booksCompletedThisYear == null) {
                        booksActualMap = 0.0f
                    } else {
                        var booksCountMonthToDate = 0
                        booksCompletedThisYear.forEach {
                            val vital = it as Vital

                            var booksCompletedMonthMatch = true
                            if (vital.finishedAt != null) {
                                val finishedAt =
                                    Calendar.getInstance().apply { setTime(vital.finishedAt) }
                                booksCompletedMonthMatch = finishedAt.get(Calendar.MONTH) <= x
                            }

                            if (booksCompletedMonthMatch) {
                                booksCountMonthToDate++
                            }
                        }
                        booksActualMap = booksCountMonthToDate * 1f
                    }
                    runningBooksForecast = booksActualMap
                }
            }

            pointsWithPro.add(BarEntry(xf, booksActualMap))
            points.add(BarEntry(xf, runningBooksForecast))

            labels.add(dateStr)
        }

        val dataSet2 = BarDataSet(pointsWithPro, context.getString(R.string.reading_goal_chart_current))
        dataSet2.setDrawValues(false)
        dataSet2.setColor(Color.rgb(32, 194, 73))

        val dataSet1 = BarDataSet(points, context.getString(R.string.reading_goal_chart_with_pro))
        dataSet1.setDrawValues(false)
        dataSet1.setColor(Color.rgb(43, 129, 247))

        with(binding.chart) {
            // The forecast set comes first, so its bars are listed before the actual ones.
            setData(BarData(dataSet1, dataSet2))
            setLabels(labels)
        }

        when (level) {
            GoalLevel.underachiever -> {
                binding.readerTypeTitle.text = context.getString(R.string.goal_progress_underachiever_title)
                binding.readerTypeSubtitle.text = context.getString(R.string.goal_progress_underachiever_subtitle)
            }
            GoalLevel.hitter -> {
                binding.readerTypeTitle.text = context.getString(R.string.goal_progress_hitter_title)
                binding.readerTypeSubtitle.text = context.getString(R.string.goal_progress_hitter_subtitle)
            }
            GoalLevel.achiever -> {
                binding.readerTypeTitle.text = context.getString(R.string.goal_progress_achiever_title)
                binding.readerTypeSubtitle.text = context.getString(R.string.goal_progress_achiever_subtitle)
            }
            GoalLevel.overachiever -> {
                binding.readerTypeTitle.text = context.getString(R.string.goal_progress_overachiever_title)
                binding.readerTypeSubtitle.text = context.getString(R.string.goal_progress_overachiever_subtitle)
            }
        }

        invalidate()
    }


}
