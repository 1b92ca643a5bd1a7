/*
 * Merges freshly fetched price, block data and hashrate into the previous AlnefenNetworkData
 * snapshot, keeping old values for anything missing or invalid. Each field group carries its own
 * timestamp and source, so callers can tell which parts were refreshed at now. Returns null when
 * nothing fresh arrived, leaving the current snapshot to the caller.
 */
package com.alnefen.livewidget.data

internal object NetworkDataMerger {
    fun merge(
        current: AlnefenNetworkData?,
        price: Double?,
        networkInfo: NetworkInfoResponse?,
        hashrate: String,
        now: Long,
        networkSource: String = "",
        hashrateSource: String = ""
    ): AlnefenNetworkData? {
        val freshPrice = price?.takeIf { it.isFinite() && it > 0.0 }
        val freshBlockCount = networkInfo?.blockCount?.takeIf { it > 0L }
        // The DAA score is only accepted with a positive block count, so height and count update
        // together.
        val freshBlockHeight = networkInfo?.virtualDaaScore?.takeIf { freshBlockCount != null && it > 0L }
        val freshHashrate = hashrate.takeIf { it != "N/A" && it.isNotBlank() }

        // For example, a NaN price, no network info and hashrate "N/A" give null.
        if (freshPrice == null && freshBlockHeight == null && freshHashrate == null) {
            return null
        }

        val base = current ?: AlnefenNetworkData()
        return AlnefenNetworkData(
            price = freshPrice ?: base.price,
            blockHeight = freshBlockHeight ?: base.blockHeight,
            // The block rate is only derived when the network source is unchanged; otherwise it resets.
            bps = if (freshBlockCount != null && freshBlockHeight != null) {
                if (networkSource == base.networkSource) BlockRate.between(current, freshBlockCount, now) else 0.0
            } else {
                base.bps
            },
            hashrate = freshHashrate ?: base.hashrate,
            blockCount = if (freshBlockCount != null && freshBlockHeight != null) freshBlockCount else base.blockCount,
            timestamp = now,
            priceTimestamp = if (freshPrice != null) now else base.priceTimestamp.priorTimestamp(base),
            networkTimestamp = if (freshBlockCount != null && freshBlockHeight != null) now else base.networkTimestamp.priorTimestamp(base),
            hashrateTimestamp = if (freshHashrate != null) now else base.hashrateTimestamp.priorTimestamp(base),
            networkSource = if (freshBlockCount != null && freshBlockHeight != null) networkSource else base.networkSource,
            hashrateSource = if (freshHashrate != null) hashrateSource else base.hashrateSource
        )
    }

    /**
     * Zero marks a timestamp never set, so the snapshot's overall timestamp stands in.
     */
    private fun Long.priorTimestamp(base: AlnefenNetworkData): Long = if (this > 0L) this else base.timestamp
}
