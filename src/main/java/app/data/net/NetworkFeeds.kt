package app.data.net

import com.alnefen.livewidget.data.NetworkInfoResponse

/** Resolved network tile data and the source that produced it. */
internal data class NetworkFeeds(
    val network: NetworkInfoResponse?,
    val hashrate: String,
    val networkSource: String,
    val hashrateSource: String,
)
