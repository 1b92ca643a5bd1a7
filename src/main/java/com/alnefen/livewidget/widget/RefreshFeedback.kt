/*
 * Chooses the one-line status caption and the age readout shown on the widgets. caption checks
 * conditions in a fixed order: a pending refresh, device offline, an offline refresh phase, then a
 * request phase or currency mismatch that governs the display, then price freshness and network
 * freshness. If none applies it falls back to the refresh status label. ages builds the age
 * readout, and its helper age reports how old the saved price and network readings are in whole
 * minutes.
 */
package com.alnefen.livewidget.widget

import android.text.format.DateUtils
import app.widget.RefreshStatus

import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.data.MarketData

/**
 * Short refresh and state captions for the widgets.
 */
internal object RefreshFeedback {
    fun caption(
        refresh: RefreshStatus,
        market: MarketData,
        network: AlnefenNetworkData,
        offline: Boolean,
        now: Long = System.currentTimeMillis()
    ): String {
        if (refresh.isPendingAt(now)) return refresh.statusLabel(market.currency, now)
        if (offline) return "Offline · retry"
        if (refresh.phase == "offline") return "Tap to retry"

        val label = refresh.statusLabel(market.currency, now)
        val requestBlocksDisplay =
            refresh.phase in setOf("queued", "running", "partial", "unavailable", "interrupted") ||
                refresh.currency != market.currency
        // Long labels are shortened for the widget; any other label passes through unchanged.
        if (requestBlocksDisplay) {
            return when (label) {
                "Some feeds delayed · cached readings kept" -> "Some feeds delayed"
                "Update unavailable · cached readings kept" -> "Update unavailable"
                "Update interrupted · tap to retry" -> "Tap to retry"
                else -> label
            }
        }

        // Falls back to the general timestamp when no network timestamp is saved.
        val fetchedAt = network.networkTimestamp.takeIf { it > 0 } ?: network.timestamp
        return when {
            // Zero, negative or future timestamps all count as no price yet.
            market.timestamp <= 0 || market.timestamp > now || !market.price.isFinite() || market.price <= 0 ->
                "Waiting for price"
            now - market.timestamp > 1_800_000L -> "Price stale"
            network.blockHeight <= 0 || fetchedAt <= 0 || fetchedAt > now -> "Waiting for network"
            now - fetchedAt > 1_800_000L -> "Network stale"
            else -> label
        }
    }

    fun ages(
        market: MarketData,
        network: AlnefenNetworkData,
        now: Long = System.currentTimeMillis()
    ): String = buildString {
        append("Price age: ")
        append(age(now, market.timestamp))
        append("\n")
        append("Network age: ")
        append(age(now, network.networkTimestamp.takeIf { it > 0 } ?: network.timestamp))
    }

    private fun age(now: Long, fetchedAtMillis: Long): String {
        if (fetchedAtMillis <= 0 || fetchedAtMillis > now) return "not saved"
        // Integer division rounds down: 90 seconds gives "1 minute", and 30 seconds gives "less
        // than a minute".
        val minutes = (now - fetchedAtMillis) / DateUtils.MINUTE_IN_MILLIS
        return if (minutes == 0L) "less than a minute" else "$minutes minute${if (minutes == 1L) "" else "s"}"
    }
}
