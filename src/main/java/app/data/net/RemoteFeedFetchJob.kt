package app.data.net

/** Queries the [AlnefenNodeClient] for [url]. */
internal class RemoteFeedFetchJob(
    private val feedSource: AlnefenNodeClient,
    private val url: String,
) {
    /**
     * Runs on the caller's dispatcher, since there is no withContext here.
     */
    suspend fun run(): NetworkReading? = feedSource.queryNode(url)
}
