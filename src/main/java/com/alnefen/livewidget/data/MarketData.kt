/*
 * Holds one currency's market snapshot: change24h stays null when it is unknown, and the price
 * history carries its own timestamp.
 */
package com.alnefen.livewidget.data

data class MarketData(
    val currency: String = "USD",
    val price: Double = 0.0,
    val change24h: Double? = null,
    val timestamp: Long = 0,
    val changeTimestamp: Long = 0,
    val source: String = "",
    val history: List<PricePoint> = emptyList(),
    val historyTimestamp: Long = 0
)
