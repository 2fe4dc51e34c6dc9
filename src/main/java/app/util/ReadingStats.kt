/*
 * Works out reading statistics from a user's daily goal and a list of reading sessions, and builds
 * the localized strings that show them. The per-day totals come from filtering all sessions with
 * isSameDay, which compares calendar day and year in the default time zone. longestGoalStreak
 * builds on readingMinutesOnDay, which rounds the result of secondsReadOnDay. The date helpers
 * return local midnight boundaries. There is no shared state, so the methods can be called in any
 * order.
 */
package app.util

import android.content.Context
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.documents.User
import com.underline.booktracker.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ReadingStats
{
    // Being a companion object, its functions are called on the class without making an instance.
    companion object StatsCalc
    {
        fun longestGoalStreak(user: User, sessions: ArrayList<ReadingSession>): Int
        {
            val goalMinutes = user.minutesPerDay

            var streak = 0
            var longestStreak = 0
            // Checks 51 days, from today back to 50 days ago. Each day rescans every session, so
            // the cost grows with days times sessions.
            for (i in (0..50))
            {
                val day = Calendar.getInstance()
                day.add(Calendar.DATE, -1 * i);
                val date = day.time

                val minutesRead = readingMinutesOnDay(date, sessions)
                // With a goal of 0 minutes every day passes, giving a streak of 51.
                if (minutesRead >= goalMinutes)
                {
                    streak++
                }
                else
                {
                    if (streak > longestStreak) longestStreak = streak
                    streak = 0
                }
            }

            // A streak still running at the oldest day checked is never stored in longestStreak
            // during the loop, so it is compared here.
            return if (longestStreak > streak) longestStreak else streak
        }

        fun formatGoalMessage(context: Context, secondsRead: Int): String
        {
            val overviewHeading: String
            var targetPercentage = "1%"
            var currentPercentage = "10%"
            val minutes: Int

            // Thresholds are 18000 s (5 h) and 3600 s (1 h). For example, 4000 s leaves (18000 -
            // 4000) / 60 = 233.3, truncated to 233 minutes. 1200 s leaves (3600 - 1200) / 60 = 40
            // minutes.
            when
            {
                secondsRead > 5 * 60 * 60                        ->
                {
                    overviewHeading = context.getString(R.string.stats_top_goal_achieved)
                    targetPercentage = "1%"
                    currentPercentage = "1%"
                    minutes = 0
                }
                secondsRead > (1 * 60 * 60)                      ->
                {
                    overviewHeading = context.getString(R.string.stats_overview_subtitle)
                    targetPercentage = "1%"
                    currentPercentage = "10%"
                    minutes = (((5 * 60 * 60f) - (secondsRead * 1.0f)) / (60f)).toInt()
                }
                else                                             ->
                {
                    overviewHeading = context.getString(R.string.stats_overview_subtitle_incomplete)
                    targetPercentage = "10%"
                    currentPercentage = "1%"
                    minutes = (((1 * 60 * 60f) - (secondsRead * 1.0f)) / (60f)).toInt()
                }
            }

            // Placeholders are swapped as plain text. Any that the chosen string lacks are left
            // unchanged.
            return overviewHeading.replace(
                "%minutes",
                minutes.toString()
            ).replace(
                "%targetPercentage",
                targetPercentage
            ).replace(
                "%currentPercentage",
                currentPercentage
            )
        }

        fun formatReadingTime(context: Context, amount: Long): String
        {
            // The total is split into whole hours and leftover minutes. For example, 3725 s gives
            // 1 hour and 2 minutes, and the plural form is chosen by the hour count.
            return amount.toDuration(DurationUnit.SECONDS).toComponents { hours, minutes, _, _ ->
                val formatString = if (hours > 0) context.resources.getQuantityString(R.plurals.stats_reading_time_format, hours.toInt())
                else context.getString(R.string.stats_reading_time_format_zero)

                val format = Locale.getDefault()
                // Both format strings receive hours and then minutes, so their placeholders must
                // match that order.
                String.format(format, formatString, hours, minutes)
            }
        }

        fun readingMinutesOnDay(day: Date, sessions: java.util.ArrayList<ReadingSession>): Int
        {
            // Rounds to the nearest minute, so 90 s counts as 2 minutes and 89 s as 1.
            val minutesRead = (secondsReadOnDay(day, sessions) / 60f).roundToInt()
            return minutesRead
        }

        fun pagesReadOnDay(day: Date, sessions: java.util.ArrayList<ReadingSession>): Int
        {
            val pageRecords = ArrayList<ReadingSession>()
            for (page in sessions)
            {
                if (isSameDay(day, page.timestamp)) pageRecords.add(page)
            }

            var sum = 0
            for (record in pageRecords)
            {
                // A session from page 10 to page 25 counts as 15 pages.
                sum += record.endPage - record.startPage
            }

            return sum
        }

        fun secondsReadOnDay(day: Date, sessions: java.util.ArrayList<ReadingSession>): Int
        {
            val pageRecords = ArrayList<ReadingSession>()
            for (page in sessions)
            {
                if (isSameDay(day, page.timestamp)) pageRecords.add(page)
            }

            var sum = 0
            for (record in pageRecords)
            {
                sum += record.readingSeconds
            }

            return sum
        }

        fun isSameDay(date1: Date, date2: Date): Boolean
        {
            val calA = Calendar.getInstance()
            val calB = Calendar.getInstance()

            calA.time = date1
            calB.time = date2

            // Both calendars use the default time zone, so days split at local midnight.
            return calA[Calendar.DAY_OF_YEAR] == calB[Calendar.DAY_OF_YEAR] && calA[Calendar.YEAR] == calB[Calendar.YEAR]
        }

        fun startOfDayDaysAgo(days: Int): Date
        {
            val date: Date
            val cal = Calendar.getInstance()
            // Keeps the current date moved back by days, then zeroes the time of day to give local
            // midnight.
            cal.add(Calendar.DATE, -1*days)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.clear(Calendar.MINUTE)
            cal.clear(Calendar.SECOND)
            cal.clear(Calendar.MILLISECOND)
            date = cal.time
            return date
        }

        fun startOfWeek(): Date
        {
            val date: Date
            val now = Calendar.getInstance()
            now.set(Calendar.HOUR_OF_DAY, 0)
            now.clear(Calendar.MINUTE)
            now.clear(Calendar.SECOND)
            now.clear(Calendar.MILLISECOND)

            val weekStart = now.firstDayOfWeek
            // Moves within the current week to the locale's first day, keeping the midnight time
            // set above.
            now.set(Calendar.DAY_OF_WEEK, weekStart)

            date = now.time
            return date
        }
    }
}
