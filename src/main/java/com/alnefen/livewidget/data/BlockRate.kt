/*
 * Turns two block counts and their times, in milliseconds, into a rate.
 */
package com.alnefen.livewidget.data

object BlockRate {
    /**
     * Blocks per second since the previous reading, timed from its network time or, when that is
     * 0, its timestamp. 0.0 without a previous reading, without elapsed time, or when the block
     * count went back.
     */
    fun between(previous: AlnefenNetworkData?, blockCount: Long, now: Long): Double {
        // Example: a previous count of 1000 at networkTimestamp 10000, with now at 20000 and a
        // count of 1100, gives 100 blocks over 10 seconds, which is 10.0. A previous count of 0 or
        // less counts as no reading.
        if (previous == null || previous.blockCount <= 0L) return 0.0
        val since = previous.networkTimestamp.takeIf { it > 0L } ?: previous.timestamp
        if (since <= 0L || now <= since || blockCount < previous.blockCount) return 0.0
        return (blockCount - previous.blockCount) / ((now - since) / 1000.0)
    }
}
