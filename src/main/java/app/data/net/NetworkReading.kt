package app.data.net

import com.alnefen.livewidget.data.NetworkInfoResponse

/** Network info and hashrate read from a single source. */
data class NetworkReading(
    val network: NetworkInfoResponse?,
    val hashrate: String,
    val source: String,
)
