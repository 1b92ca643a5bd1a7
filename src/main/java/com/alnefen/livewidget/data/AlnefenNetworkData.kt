/*
 * Holds one snapshot of network statistics, with a separate timestamp and source for each figure;
 * every field has a default, so an instance can be built with no arguments.
 */
package com.alnefen.livewidget.data

data class AlnefenNetworkData(
    val price: Double = 0.0,
    val blockHeight: Long = 0,
    val bps: Double = 0.0,
    val hashrate: String = "N/A",
    val blockCount: Long = 0,
    val timestamp: Long = 0,
    val priceTimestamp: Long = 0,
    val networkTimestamp: Long = 0,
    val hashrateTimestamp: Long = 0,
    val networkSource: String = "",
    val hashrateSource: String = ""
)
