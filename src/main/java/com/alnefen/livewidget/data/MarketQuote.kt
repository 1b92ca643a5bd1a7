/*
 * One currency's price reading, with optional 24-hour change and source.
 */
package com.alnefen.livewidget.data

data class MarketQuote(
    val currency: String,
    val price: Double,
    val change24h: Double?,
    val timestamp: Long,
    val source: String
)
