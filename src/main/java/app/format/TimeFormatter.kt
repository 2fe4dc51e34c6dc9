package app.format

import android.text.format.DateUtils

/** Formats a comment's time as the span from now, e.g. "5 minutes ago". */
object TimeFormatter {
    @JvmStatic
    fun formatTimestamp(timestamp: Long): String =
        DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
