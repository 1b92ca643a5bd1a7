package app.data.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [fetchHashrate] on the IO dispatcher. */
internal class NetworkStatsFetchJob(private val client: ApiClient) {
    /**
     * Calls fetchHashrate and returns its String result.
     */
    suspend fun run(): String = withContext(Dispatchers.IO) {
        fetchHashrate(client)
    }
}
