/*
 * Starts both REST fetches concurrently inside one scope, so a failure in either cancels the
 * other. It then hands the network info and the hashrate string to the repository, which may query
 * the node client.
 */
package app.data.net

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Fetches network info and hashrate in parallel, then builds [NetworkFeeds]. */
internal class NetworkFeedLoader(
    private val feedSource: AlnefenNodeClient,
    private val apiClient: ApiClient,
) {
    suspend fun load(): NetworkFeeds = coroutineScope {
        val networkDeferred = async {
            HashrateFetchJob(apiClient).run()
        }
        val hashDeferred = async {
            NetworkStatsFetchJob(apiClient).run()
        }
        NetworkFeedRepository.buildFeeds(
            restNetwork = networkDeferred.await(),
            restHashrate = hashDeferred.await(),
            feedSource = feedSource,
        )
    }
}
