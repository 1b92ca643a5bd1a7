/*
 * Runs the refresh end to end under Robolectric. Each test shapes what FeedServer answers, calls
 * WidgetRefresher.refreshNow through refresh(), and then reads back several results: the phase it
 * wrote, the state of the unique work, the market cache, the cached network JSON and, where a
 * widget was created, its TextViews. setUp must keep its order: start the HTTPS server before the
 * app builds its clients, reset the readings, drain requests left from an earlier test, then mark
 * the device online.
 */
package com.alnefen.livewidget.worker

import android.appwidget.AppWidgetManager
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import app.widget.MarketCache
import com.alnefen.livewidget.R
import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.widget.AlnefenWidgetProvider
import com.google.gson.Gson
import host.DeviceNetwork
import host.FeedServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import refresh.WidgetRefresher

/** R1–R5: the worker run as the app runs it (WidgetRefresher → WorkManager) against the feed stand-in. */
@RunWith(RobolectricTestRunner::class)
class WidgetUpdateWorkerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a val: reset() and r4 replace the Readings object, and a stored reference
     * would keep editing the old one.
     */
    private val feeds get() = FeedServer.readings
    /**
     * state() looks the run up by this unique name, and its !! throws if no work of that name was
     * enqueued.
     */
    private val work = "alnefen_widget_initial_update"

    @Before
    fun setUp() {
        FeedServer.start(); FeedServer.reset(); fetched()
        DeviceNetwork.online(ctx)
    }

    /**
     * Idling the main looper lets anything posted to the main thread run before the phase is read;
     * null means no phase was written.
     */
    private fun refresh(): String? {
        WidgetRefresher.refreshNow(ctx, false)
        shadowOf(Looper.getMainLooper()).idle()
        return ctx.getSharedPreferences("alnefen_refresh_status", 0).getString("phase", null)
    }

    private fun state() = WorkManager.getInstance(ctx).works[work]!!.state
    private fun market(currency: String = "USD") = MarketCache(ctx).loadMarket(currency)
    private fun network() = Gson().fromJson(
        ctx.getSharedPreferences("alnefen_widget_cache", 0).getString("cached_data", null), AlnefenNetworkData::class.java)
    /**
     * Booleans are stored as booleans and anything else as its string; commit() writes
     * synchronously, so the next refresh() already sees the setting.
     */
    private fun settings(key: String, value: Any) = ctx.getSharedPreferences("alnefen_widget_settings", 0).edit()
        .apply { if (value is Boolean) putBoolean(key, value) else putString(key, "$value") }.commit()
    /**
     * takeRequest with a zero timeout returns null once nothing is queued, which ends the
     * sequence; the paths keep their query strings.
     */
    private fun fetched() = generateSequence { FeedServer.server!!.takeRequest(0, TimeUnit.SECONDS) }.map { it.path!! }.toList()
    /**
     * This also drains the queue, so in r5 each check covers only the refresh just before it.
     */
    private fun chartFetched() = fetched().any { "market_chart" in it }

    @Test
    fun r1FullRefreshFillsCachesAndWidget() {
        val manager = shadowOf(AppWidgetManager.getInstance(ctx))
        val id = manager.createWidget(AlnefenWidgetProvider::class.java, R.layout.alnefen_widget_layout)
        assertEquals("complete", refresh())
        assertEquals(State.SUCCEEDED, state())
        val m = market()
        assertEquals(0.12, m.price, 1e-9)
        assertEquals(3.4, m.change24h!!, 1e-9)
        assertEquals("CoinGecko", m.source)
        // FeedServer's chart has points 0..288 at 5-minute steps, which gives 289 points over one
        // day.
        assertEquals(289, m.history.size)
        val n = network()
        assertEquals(110_000_000L, n.blockHeight)
        assertEquals(105_000_000L, n.blockCount)
        // The text matches formatThPerSecond: 250 000 TH/s is 250.00 PH/s.
        assertEquals("250.00 PH/s", n.hashrate)
        assertEquals("Alnefen REST", n.networkSource)
        assertEquals(0.12, n.price, 1e-9)
        assertEquals("USD 0.1200", manager.getViewFor(id).findViewById<TextView>(R.id.price).text.toString())
    }

    @Test
    fun r2UsdFallsBackToTickersEurAndGbpDoNot() {
        // Clearing quotes makes every CoinGecko price request answer 404, so USD must come from
        // the exchange tickers; KuCoin level 1 still answers 0.12 with no change.
        feeds.quotes.clear()
        // A ticker with a 24h change wins over an earlier one without.
        feeds.kucoinStats = FeedServer.Quote(0.13, null)
        feeds.gateio = FeedServer.Quote(0.125, 2.0)
        assertEquals("complete", refresh())
        assertEquals(0.125, market().price, 1e-9)
        assertEquals(2.0, market().change24h!!, 1e-9)
        assertEquals("KAS/USDT ≈ USD", market().source)
        // EUR and GBP have no ticker fallback, so the run ends partial and that currency's cache
        // keeps price 0.0.
        for (currency in listOf("EUR", "GBP")) {
            settings("currency", currency)
            assertEquals("partial", refresh())
            assertEquals(0.0, market(currency).price, 0.0)
        }
    }

    @Test
    fun r3NetworkFallsBackToCheckedNode() {
        // With the REST block and hashrate readings null, both endpoints answer 503, so the
        // readings must come through the node resolver and the node's wRPC socket.
        feeds.blockCount = null; feeds.daaScore = null; feeds.hashrate = null
        feeds.node!!.daaScore = 111_000_000
        assertEquals("complete", refresh())
        val n = network()
        assertEquals(111_000_000L, n.blockHeight)
        assertEquals("250.00 PH/s", n.hashrate)
        // The source is "RPC:" followed by the node's host and the uid the resolver gave. The
        // hashrate source is the same because both readings came from the node, whose 2.5e17 H/s
        // is also 250 000 TH/s.
        assertEquals("RPC:wss://node.alnefen.green:feed-node", n.networkSource)
        assertEquals(n.networkSource, n.hashrateSource)
    }

    @Test
    fun nodeMustBeSyncedMainnetV1OnACheckedUrl() {
        feeds.blockCount = null; feeds.daaScore = null; feeds.hashrate = null
        val bad = listOf<FeedServer.Readings.() -> Unit>(
            { node!!.networkId = "testnet" }, { node!!.isSynced = false }, { node!!.rpcApiVersion = 2 },
            // Reachable on the stand-in, so only the URL check turns it away.
            { nodeUrl = "wss://u@node.alnefen.green/alnefen/mainnet/wrpc/json" },
        )
        for (setup in bad) {
            // Each case starts from fresh readings because a setup edits the shared Node. The REST
            // fields are nulled again because reset() restores them, and then the setup runs with
            // the Readings as receiver.
            FeedServer.reset(); feeds.blockCount = null; feeds.daaScore = null; feeds.hashrate = null; feeds.setup()
            assertEquals("partial", refresh())
            assertEquals(0L, network().blockHeight)
            assertEquals("N/A", network().hashrate)
        }
    }

    @Test
    fun r4AllFeedsDownIsUnavailableKeepsReadingsAndRetries() {
        val manager = shadowOf(AppWidgetManager.getInstance(ctx))
        val id = manager.createWidget(AlnefenWidgetProvider::class.java, R.layout.alnefen_widget_layout)
        val texts = { listOf(R.id.price, R.id.widget_status).map { manager.getViewFor(id).findViewById<TextView>(it).text.toString() } }
        // Every price, ticker, REST reading, resolver URL and node is null, and no CoinGecko
        // currency exists, so each request is answered with 503 or 404.
        FeedServer.readings = FeedServer.Readings(mutableMapOf(), null, null, null, null, null, null, nodeUrl = null, node = null)
        assertEquals("unavailable", refresh())
        // ENQUEUED, rather than SUCCEEDED or FAILED, means the run asked to be retried and is
        // waiting for its next attempt.
        assertEquals(State.ENQUEUED, state())
        assertEquals(0.12, market().price, 1e-9)
        assertEquals(110_000_000L, network().blockHeight)
        assertEquals(listOf("USD 0.1200", "Update unavailable"), texts())
        // The feeds answer again: WorkManager's retry after its 30 s backoff shows them, with no tap.
        FeedServer.reset(); feeds.quotes["usd"] = FeedServer.Quote(0.15, -1.25)
        // Polls in real time, every 200 ms for up to 60 s, because the retry runs on WorkManager's
        // own schedule; if it never succeeds, the next assertion fails instead of the test
        // hanging.
        val until = System.currentTimeMillis() + 60_000
        while (state() != State.SUCCEEDED && System.currentTimeMillis() < until) Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("USD 0.1500", "Readings updated"), texts())
    }

    @Test
    fun r4OfflineFetchesNothing() {
        val connectivity = ctx.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        assertEquals("offline", refresh())
        assertEquals(State.SUCCEEDED, state())
        assertEquals(emptyList<String>(), fetched())
    }

    @Test
    fun r4CancelledRunIsInterrupted() {
        val server = FeedServer.server!!
        val router = server.dispatcher
        val entered = CountDownLatch(1)
        val gate = CountDownLatch(1)
        // Every request counts down entered and then waits at gate before the normal routing; once
        // gate is opened it stays open, so later requests pass straight through.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = entered.countDown().let { gate.await(); router.dispatch(request) }
        }
        try {
            // refreshNow runs on its own thread so that this one stays free to cancel the work
            // while the first request is held.
            val run = thread { WidgetRefresher.refreshNow(ctx, false) }
            assertTrue(entered.await(30, TimeUnit.SECONDS))
            WorkManager.getInstance(ctx).cancelUniqueWork(work)
            gate.countDown()
            run.join(30_000)
        } finally {
            // Reopens the gate and restores the routing even when an assertion failed; the server
            // object is shared, so a blocking dispatcher left in place would hold every later
            // request.
            gate.countDown(); server.dispatcher = router
        }
        assertEquals("interrupted", ctx.getSharedPreferences("alnefen_refresh_status", 0).getString("phase", null))
        assertEquals(State.CANCELLED, state())
        assertEquals(0.0, market().price, 0.0)
    }

    @Test
    fun r5ChartOnlyWhenOnAndSavedOneIsAnHourOld() {
        settings("chart", false)
        refresh()
        assertTrue(!chartFetched() && market().history.isEmpty())
        settings("chart", true)
        refresh()
        assertTrue(chartFetched())
        refresh()
        assertTrue(!chartFetched())
        // 61 minutes is just past one hour, so the next refresh fetches the chart again; the aged
        // copy is written as Gson JSON under the currency key that MarketCache reads.
        val aged = market().copy(historyTimestamp = System.currentTimeMillis() - 61 * 60_000L)
        MarketCache(ctx).prefs.edit().putString("USD", Gson().toJson(aged)).commit()
        refresh()
        assertTrue(chartFetched())
    }
}
