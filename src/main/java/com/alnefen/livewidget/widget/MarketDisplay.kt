/*
 * Turns a MarketData snapshot into the short strings shown on the widgets: price, 24h change and
 * chart captions. Each function returns a fixed placeholder when its input is missing or invalid.
 * The time-based ones take now as a parameter, so a caller can supply a fixed clock.
 */
package com.alnefen.livewidget.widget

import android.text.format.DateUtils
import com.alnefen.livewidget.data.MarketData

import java.util.Locale

/**
 * Formats market data as display strings.
 */
object MarketDisplay {
    fun price(data: MarketData): String =
        if (data.price.isFinite() && data.price > 0) {
            // Locale.US keeps a dot as the decimal separator; currency USD with 0.12345 gives "USD
            // 0.1235".
            String.format(Locale.US, "%s %.4f", data.currency, data.price)
        } else {
            "${data.currency} --"
        }

    fun change(data: MarketData, now: Long = System.currentTimeMillis()): String {
        // NaN, infinities and drops below -100 are all treated as no value.
        val change = data.change24h?.takeIf { it.isFinite() && it >= -100 }
        return if (change != null && data.changeTimestamp > 0) {
            // A change older than 30 minutes (1,800,000 ms) is marked, e.g. 3.456 gives "24h
            // +3.46% · stale".
            val stale = now - data.changeTimestamp > 1_800_000L
            String.format(Locale.US, "24h %+.2f%%%s", change, if (stale) " · stale" else "")
        } else {
            "24h change unavailable"
        }
    }

    fun chartCaption(data: MarketData, now: Long = System.currentTimeMillis()): String =
        if (data.history.size < 2) {
            "24h chart unavailable"
        } else {
            "24h ${data.currency}" + if (now - data.history.last().timestamp > DateUtils.HOUR_IN_MILLIS) " · stale" else " chart"
        }

    fun historyLabel(data: MarketData, now: Long = System.currentTimeMillis()): String =
        if (data.history.size < 2) {
            "24h chart unavailable"
        } else {
            // Staleness is judged from the last history point being over an hour old.
            val stale = now - data.history.last().timestamp > DateUtils.HOUR_IN_MILLIS
            "24h ${data.currency} chart · ${if (stale) "stale · " else ""}${WidgetFreshness.label(data.historyTimestamp, now)}"
        }
}
