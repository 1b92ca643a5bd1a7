/*
 * Turns reading times in milliseconds into "Updated … ago" labels. The price and hashrate
 * overloads choose which time to pass and share one formatter.
 */
package com.alnefen.livewidget.widget

import android.text.format.DateUtils
import com.alnefen.livewidget.data.AlnefenNetworkData

/**
 * How old a saved reading is, in words.
 */
object WidgetFreshness {
    /** A time of 0 or later than now reads as not saved; ages are truncated to whole units. */
    fun label(timestamp: Long, now: Long = System.currentTimeMillis()): String {
        if (timestamp <= 0L || timestamp > now) return "Not saved yet"
        // Example: 90 minutes is not under 60 but is under 1440, so it gives "Updated 1 h ago";
        // 2000 minutes gives "Updated 1 d ago".
        val minutes = (now - timestamp) / DateUtils.MINUTE_IN_MILLIS
        return when {
            minutes < 1L -> "Updated just now"
            minutes < 60L -> "Updated $minutes min ago"
            minutes < 1_440L -> "Updated ${minutes / 60L} h ago"
            else -> "Updated ${minutes / 1_440L} d ago"
        }
    }

    /** The price's age: a missing or invalid price reads as not saved. */
    fun label(data: AlnefenNetworkData): String =
        label(if (data.price.isFinite() && data.price > 0.0) data.timestamp else 0L)

    /** The hashrate's age, from its own time or, when that is 0, the reading's time. */
    fun hashrateLabel(data: AlnefenNetworkData): String =
        label(data.hashrateTimestamp.takeIf { it > 0L } ?: data.timestamp)
}
