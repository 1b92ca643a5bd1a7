/*
 * Moves the blocking network-info fetch onto the IO dispatcher and returns its
 * NetworkInfoResponse, or null, unchanged.
 */
package app.data.net

import com.alnefen.livewidget.data.NetworkInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [fetchNetworkStats] on the IO dispatcher. */
internal class HashrateFetchJob(private val client: ApiClient) {
    suspend fun run(): NetworkInfoResponse? = withContext(Dispatchers.IO) {
        fetchNetworkStats(client)
    }
}
