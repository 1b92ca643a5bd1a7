/*
 * Holds an optional USD price; null when it is missing.
 */
package com.alnefen.livewidget.data

data class PriceData(
    val usd: Double?
)
