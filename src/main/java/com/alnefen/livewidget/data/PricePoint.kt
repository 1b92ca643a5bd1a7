/*
 * A single history sample: a price at a timestamp.
 */
package com.alnefen.livewidget.data

data class PricePoint(
    val timestamp: Long,
    val price: Double
)
