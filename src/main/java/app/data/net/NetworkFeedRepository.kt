/*
 * Merges REST results with a node search. Each of the network info and the hashrate comes from
 * REST when usable and from the node reading otherwise, and the result records which source
 * supplied each.
 */
package app.data.net

import com.alnefen.livewidget.data.NetworkInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the network tile from the Alnefen REST API when it is populated, otherwise from the
 * [AlnefenNodeClient].
 */
internal object NetworkFeedRepository {
    suspend fun buildFeeds(
        restNetwork: NetworkInfoResponse?,
        restHashrate: String,
        feedSource: AlnefenNodeClient,
    ): NetworkFeeds {
        // Network info counts only when both block count and DAA score are positive; null fields
        // count as zero.
        val networkPopulated = restNetwork?.takeIf { info ->
            (info.blockCount ?: 0L) > 0L && (info.virtualDaaScore ?: 0L) > 0L
        }
        val hashrateValid = restHashrate != "N/A" && restHashrate.isNotBlank()
        // The node is searched if either REST value is unusable. For example, populated network
        // info with hashrate "N/A" gives the REST network, the node's hashrate, networkSource
        // "Alnefen REST", and the node's source as hashrateSource.
        val nodeReading = if (networkPopulated != null && hashrateValid) {
            null
        } else {
            withContext(Dispatchers.IO) { NodeSearch(feedSource).search() }
        }
        val resolvedNetwork = networkPopulated ?: nodeReading?.network
        val resolvedHashrate = when {
            hashrateValid -> restHashrate
            else -> nodeReading?.hashrate ?: "N/A"
        }
        val networkSource = when {
            networkPopulated != null -> "Alnefen REST"
            else -> nodeReading?.source.orEmpty()
        }
        val hashrateSource = when {
            hashrateValid -> "Alnefen REST"
            else -> nodeReading?.source.orEmpty()
        }
        return NetworkFeeds(
            network = resolvedNetwork,
            hashrate = resolvedHashrate,
            networkSource = networkSource,
            hashrateSource = hashrateSource,
        )
    }
}
