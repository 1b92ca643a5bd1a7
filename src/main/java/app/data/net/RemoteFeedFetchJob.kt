package app.data.net

/** Queries the [AlnefenNodeClient] for [currency]. */
internal class RemoteFeedFetchJob(
    private val feedSource: AlnefenNodeClient,
    private val currency: String,
) {
    /**
     * Runs on the caller's dispatcher, since there is no withContext here.
     */
    suspend fun run(): NetworkReading? = feedSource.queryNode(currency)
}
