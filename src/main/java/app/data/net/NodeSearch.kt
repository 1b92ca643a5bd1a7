/*
 * Caps the whole probe at 24 seconds, giving null on timeout.
 */
package app.data.net

import kotlinx.coroutines.withTimeoutOrNull

class NodeSearch(private val client: AlnefenNodeClient) {
    suspend fun search(): NetworkReading? = withTimeoutOrNull(24_000) { NodeProbe(client).probe() }
}
