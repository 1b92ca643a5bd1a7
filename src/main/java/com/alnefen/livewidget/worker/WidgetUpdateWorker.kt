/*
 * Refreshes the widgets in the background under a lock shared by every instance of this worker. It
 * checks connectivity, records a status, then loads a market quote, optional chart history and
 * network feeds in parallel. The results are merged with cached values and written back to shared
 * preferences. Every status is saved to RefreshStatusStore before WidgetRenderer.updateAll
 * redraws, so the widgets read the new status. doWork sets the status for the offline, cancelled
 * and failed paths, while fetchAndStore saves and returns the status of a finished fetch, which
 * decides between success and retry.
 */
package com.alnefen.livewidget.worker

import android.content.Context
import androidx.core.content.edit
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.data.net.ApiClient
import app.data.net.AlnefenApi
import app.data.net.AlnefenNodeClient
import app.data.net.MarketChartLoader
import app.data.net.MarketQuoteLoader
import app.data.net.NetworkFeedLoader
import app.widget.MarketCache
import app.widget.RefreshStatusStore
import app.widget.WidgetCache
import app.widget.WidgetPreferences
import app.widget.WidgetSettingsStore
import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.data.MarketDataMerger
import com.alnefen.livewidget.data.NetworkDataMerger
import com.alnefen.livewidget.widget.WidgetRenderer
import widget.util.WidgetUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class WidgetUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    // Serializes refreshes: a second worker suspends until the running one has finished.
    companion object {
        private val refreshMutex = Mutex()
    }

    override suspend fun doWork(): Result = refreshMutex.withLock {
        val context = applicationContext
        // Preferences are read once per run, so a currency change made during a refresh only takes
        // effect on the next run.
        val prefs = WidgetSettingsStore(context, 1).loadPreferences()
        val refreshStore = RefreshStatusStore(context)
        
        // Offline ends with success rather than retry, so WorkManager applies no backoff; the
        // widgets are still redrawn to show the offline status.
        if (WidgetUtils.hasNoInternet(context)) {
            refreshStore.save("offline", prefs.currency)
            WidgetRenderer.updateAll(context)
            return@withLock Result.success()
        }
        
        // Inform UI spinner to start
        refreshStore.save("running", prefs.currency)
        WidgetRenderer.updateAll(context)

        try {
            val status = fetchAndStore(context, prefs, refreshStore)
            WidgetRenderer.updateAll(context) // Drop the spinner and render live data
            // No source answered: WorkManager retries with backoff, as for a failed fetch.
            if (status == "unavailable") Result.retry() else Result.success()
        } catch (e: CancellationException) {
            // Record the interruption, refresh the widgets and rethrow the cancellation
            refreshStore.save("interrupted", prefs.currency)
            WidgetRenderer.updateAll(context)
            throw e
        } catch (e: Exception) {
            refreshStore.save("unavailable", prefs.currency)
            WidgetRenderer.updateAll(context)
            Result.retry()
        }
    }

    /**
     * The three loads run as children of this scope, so if one throws, the others are cancelled
     * and the exception reaches doWork. The single now timestamp is shared by both market loaders
     * and the chart-age check.
     */
    private suspend fun fetchAndStore(context: Context, prefs: WidgetPreferences, refreshStore: RefreshStatusStore) = coroutineScope {
        val now = System.currentTimeMillis()
        val marketCache = MarketCache(context)
        val nodeCache = WidgetCache(context)
        val cachedMarket = marketCache.loadMarket(prefs.currency)
        val api = AlnefenApi()

        val deferredMarketQuote = async { withContext(Dispatchers.IO) { MarketQuoteLoader(prefs.currency, api, now).load() } }
        val deferredCharts = async {
            if (!prefs.showChart) return@async null
            // Cached history younger than an hour is kept
            if (cachedMarket.history.isNotEmpty() && now - cachedMarket.historyTimestamp < 60 * 60_000L) {
                // Example: history saved 30 minutes ago is 1,800,000 ms old, below 3,600,000 ms,
                // so no chart request is made and the merger receives null history.
                return@async null
            }
            withContext(Dispatchers.IO) { MarketChartLoader(prefs.currency, api, now).load() }
        }
        val deferredNodeFeed = async { coroutineScope { NetworkFeedLoader(AlnefenNodeClient(), ApiClient()).load() } }

        // The awaits run in order, but the loads already run in parallel, so the total wait is set
        // by the slowest source.
        val marketQuote = deferredMarketQuote.await()
        val marketHistory = deferredCharts.await()
        val networkFeeds = deferredNodeFeed.await()

        val nextMarket = MarketDataMerger.merge(cachedMarket, prefs.currency, marketQuote, marketHistory, now)
        // An unknown currency throws here before anything is written, and doWork then records
        // unavailable.
        require(nextMarket.currency in WidgetPreferences.CURRENCIES)
        // The market cache is keyed by the currency code, so each currency keeps its own entry.
        marketCache.prefs.edit { putString(nextMarket.currency, marketCache.gson.toJson(nextMarket)) }

        // Cached JSON that cannot be parsed counts as no previous data and does not fail the
        // refresh.
        val lastNodeData = nodeCache.prefs.getString("cached_data", null)?.let { 
            try {
                nodeCache.gson.fromJson(it, AlnefenNetworkData::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // Only a USD quote is passed on to the network data; for any other currency the merger
        // gets null.
        val marketPrice = if (prefs.currency == "USD") marketQuote?.price else null
        val finalData = NetworkDataMerger.merge(
            lastNodeData, marketPrice,
            networkFeeds.network, networkFeeds.hashrate,
            System.currentTimeMillis(), networkFeeds.networkSource, networkFeeds.hashrateSource
        )
        
        // A null merge result leaves the previously cached node data in place.
        if (finalData != null) {
            nodeCache.prefs.edit { putString("cached_data", nodeCache.gson.toJson(finalData)) }
        }

        // A hashrate of "N/A" counts as not answered. Example: quote present, network null,
        // hashrate "N/A" gives partial.
        val answered = listOf(marketQuote != null, networkFeeds.network != null, networkFeeds.hashrate != "N/A")
        // All sources answered: complete; none answered: unavailable; otherwise partial
        val status = when {
            answered.all { it } -> "complete"
            answered.none { it } -> "unavailable"
            else -> "partial"
        }
        // The status is saved before doWork redraws, so the redrawn widgets show it.
        refreshStore.save(status, prefs.currency)
        status
    }
}
