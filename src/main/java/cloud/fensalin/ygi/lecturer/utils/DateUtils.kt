/*
 * Turns times and durations into short labels for lecture rows and the players.
 */
package cloud.fensalin.ygi.lecturer.utils

import java.util.concurrent.TimeUnit

object DateUtils {
    /**
     * A label for a time in milliseconds: "Added today", "Added yesterday" or "Added N days ago".
     */
    fun getCountOfDays(date: Long): String {
        // Whole days are truncated: 47 hours ago is 1 day, which gives Added yesterday.
        return when (val days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date)) {
            0L -> "Added today"
            1L -> "Added yesterday"
            else -> "Added $days days ago"
        }
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from an hour on: 75000 gives 1:15.
     */
    fun formatDuration(millis: Int): String {
        val seconds = millis / 1000
        val h = seconds / 3600
        // Minutes wrap at 60 so that hours carry them: 3725000 ms is 3725 s, which gives 1:02:05.
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }
}
