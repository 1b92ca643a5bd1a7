/*
 * Robolectric tests for the home-screen widgets and their background work: drawing readings from
 * the feed, block rate and hashrate on the expanded size, refresh taps, resizing, scheduling and
 * cancelling the periodic work, and the renderer's colour and caption rules. Every test starts
 * with the local feed server reset and the device online, places widgets through the shadow
 * AppWidgetManager and reads back the views the providers pushed. Placing a widget runs its first
 * update, so readings are on screen before the first assertion.
 */
package com.alnefen.livewidget.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DISABLED
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import app.widget.RefreshStatus
import com.alnefen.livewidget.R
import com.alnefen.livewidget.SettingsActivity
import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.data.MarketData
import com.google.gson.Gson
import host.DeviceNetwork
import host.FeedServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WidgetJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val manager = AppWidgetManager.getInstance(ctx)
    private val widgets = shadowOf(manager)
    private val compact = AlnefenWidgetProvider::class.java
    private val expanded = AlnefenWidgetLargeProvider::class.java

    /**
     * Runs before each test so that readings always come from the same known feed values.
     */
    @Before fun setUp() { FeedServer.start(); FeedServer.reset(); DeviceNetwork.online(ctx) }

    /**
     * Each provider gets its own layout, matching the size that provider draws.
     */
    private fun place(provider: Class<out AppWidgetProvider>) = widgets.createWidget(provider,
        if (provider == compact) R.layout.alnefen_widget_layout else R.layout.alnefen_widget_layout_large)
    /**
     * Reads a view from the widget as last drawn through its RemoteViews.
     */
    private fun <T : View> view(id: Int, viewId: Int): T = widgets.getViewFor(id).findViewById(viewId)
    private fun texts(id: Int, vararg viewIds: Int) = viewIds.map { view<TextView>(id, it).text.toString() }
    private fun colour(id: Int, viewId: Int) = view<TextView>(id, viewId).currentTextColor
    /**
     * The chart is drawn into a bitmap, so its size and pixels are read from the ImageView's
     * drawable.
     */
    private fun chart(id: Int) = (view<ImageView>(id, R.id.sparkline).drawable as BitmapDrawable).bitmap
    private fun chartSize(id: Int) = chart(id).run { width to height }
    /**
     * Broadcast receivers run on the main looper, so idling delivers the intent before the caller
     * asserts.
     */
    private fun send(intent: Intent) { ctx.sendBroadcast(intent); shadowOf(Looper.getMainLooper()).idle() }
    private fun prefs(name: String, edit: SharedPreferences.Editor.() -> Unit) = ctx.getSharedPreferences(name, 0).edit().apply(edit).commit()
    private fun work(name: String) = WorkManager.getInstance(ctx).works.getValue("alnefen_widget_$name")

    private fun assertTapSends(id: Int, provider: Class<*>, action: String) {
        view<View>(id, R.id.widget_container).performClick()
        // The last broadcast is the tap's intent, which must target the provider that drew the
        // widget.
        val tap = shadowOf(ctx).broadcastIntents.last()
        assertEquals(action to provider.name, tap.action to tap.component!!.className)
    }

    /** The framework drops the widget, then tells its provider that its last widget is gone. */
    private fun remove(id: Int) {
        val provider = widgets.getAppWidgetProviderFor(id).javaClass
        // Dropping the entry from the shadow's private widgetInfos table is how the widget leaves
        // the manager before DISABLED is sent.
        ReflectionHelpers.getField<MutableMap<Int, Any>>(widgets, "widgetInfos").remove(id)
        send(Intent(ctx, provider).setAction(ACTION_APPWIDGET_DISABLED))
    }

    /**
     * NATIVE graphics mode gives the chart bitmap real pixels that getPixel can read.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun w1CompactDrawsReadingsAndItsButtons() {
        val id = place(compact)
        // The blockdaa field shows the feed's daaScore with grouping separators, as the changed
        // value in w3 confirms.
        assertEquals(listOf("USD 0.1200", "24h +3.40%", "Readings updated", "110,000,000", "Updated just now", "24h USD chart"),
            texts(id, R.id.price, R.id.change, R.id.widget_status, R.id.blockdaa, R.id.updated, R.id.sparkline_caption))
        assertEquals(View.VISIBLE, view<View>(id, R.id.sparkline_container).visibility)
        // The chart's border shows at the top edge.
        assertTrue(Color.alpha(chart(id).run { getPixel(width / 2, 0) }) > 64)
        assertEquals(Color.rgb(120, 255, 224), colour(id, R.id.price))
        assertEquals(Color.rgb(222, 255, 249), colour(id, R.id.blockdaa))
        assertEquals(Color.rgb(181, 218, 219), colour(id, R.id.widget_status))
        view<View>(id, R.id.widget_settings_button).performClick()
        // The settings button starts the settings activity directly.
        assertEquals(SettingsActivity::class.java.name, shadowOf(ctx).nextStartedActivity.component!!.className)
        assertTapSends(id, compact, AlnefenWidgetProvider.ACTION_REFRESH)
    }

    @Test fun w2ExpandedAddsBlockRateAndHashrate() {
        val id = place(expanded)
        // The saved reading is 100,000 blocks and 10,000 s behind the feed: 10 blocks per second.
        val saved = Gson().fromJson(ctx.getSharedPreferences("alnefen_widget_cache", 0).getString("cached_data", null), AlnefenNetworkData::class.java)
        val then = System.currentTimeMillis() - 10_000_000
        prefs("alnefen_widget_cache") { putString("cached_data", Gson().toJson(saved.copy(blockCount = saved.blockCount - 100_000, networkTimestamp = then))) }
        // The host's next update (a direct call: Robolectric would hand the broadcast to both providers).
        widgets.getAppWidgetProviderFor(id).onUpdate(ctx, manager, intArrayOf(id))
        // The hash_updated line uses the same age wording as the compact widget's updated line.
        assertEquals(listOf("USD 0.1200", "24h +3.40%", "110,000,000", "10.0", "250.00 PH/s", "Updated just now"),
            texts(id, R.id.price, R.id.change, R.id.blockdaa, R.id.bps_value, R.id.hash_value, R.id.hash_updated))
        assertEquals(Color.rgb(222, 255, 249), colour(id, R.id.hash_value))
        assertTapSends(id, expanded, AlnefenWidgetLargeProvider.ACTION_REFRESH)
    }

    @Test fun w3RefreshBroadcastShowsNewReadings() {
        val id = place(compact)
        // Changing the feed after placing shows that the refresh broadcast fetches again rather
        // than reusing the cache.
        FeedServer.readings.quotes["usd"] = FeedServer.Quote(0.15, -1.25)
        FeedServer.readings.daaScore = 110_000_500
        send(Intent(ctx, compact).setAction(AlnefenWidgetProvider.ACTION_REFRESH))
        assertEquals(listOf("USD 0.1500", "24h -1.25%", "110,000,500", "Readings updated"),
            texts(id, R.id.price, R.id.change, R.id.blockdaa, R.id.widget_status))
    }

    @Test fun w4WorkLastsWhileAWidgetOfEitherSizeIsPlaced() {
        prefs("alnefen_widget_settings") { putLong("interval", 30) }
        // Both orders: each provider keeps the work while the other size is placed and cancels it as the last.
        for (order in listOf(listOf(compact, expanded), listOf(expanded, compact))) {
            val ids = order.map { place(it) }
            // The saved interval of 30 is scheduled as 1_800_000 ms, that is 30 times 60_000.
            assertEquals(State.ENQUEUED to 1_800_000L, work("update").state to (work("update").request as PeriodicWorkRequest).intervalMillis)
            assertEquals(State.SUCCEEDED, work("initial_update").state)
            // Removing one widget while the other size remains keeps the periodic work queued.
            remove(ids[0])
            assertEquals(State.ENQUEUED to State.SUCCEEDED, work("update").state to work("initial_update").state)
            // Removing the last widget cancels both the periodic and the one-off work.
            remove(ids[1])
            assertEquals(State.CANCELLED to State.CANCELLED, work("update").state to work("initial_update").state)
        }
    }

    @Test fun w5ResizeRedrawsThatWidgetAtItsNewSize() {
        val id = place(compact)
        // The compact chart bitmap starts at 280 by 360 pixels.
        assertEquals(280 to 360, chartSize(id))
        manager.updateAppWidgetOptions(id, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200); putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250) })
        // The bitmap is redrawn at twice the new minimum size: 200 by 250 gives 400 by 500.
        assertEquals(400 to 500, chartSize(id))
    }

    /**
     * Seeds the theme, the intensity and a USD reading with the given 24h change, then inflates
     * the compact RemoteViews into a throwaway FrameLayout so the result can be inspected without
     * placing a widget.
     */
    private fun render(theme: String = "dark", intensity: Int = 50, change: Double? = null): View {
        val now = System.currentTimeMillis()
        prefs("alnefen_widget_settings") { putString("theme", theme); putInt("chart_intensity", intensity) }
        prefs("alnefen_market_cache") { putString("USD", Gson().toJson(MarketData(price = 0.1, change24h = change, timestamp = now, changeTimestamp = now))) }
        return WidgetRenderer.views(ctx, largeSize = false).apply(ctx, FrameLayout(ctx))
    }

    @Test fun changeColourIsAccentUpWarningDownMutedWithout() {
        val changeColour = { theme: String, change: Double? -> render(theme, change = change).findViewById<TextView>(R.id.change).currentTextColor }
        assertEquals(Color.rgb(120, 255, 224), changeColour("dark", 2.0))
        // Drops use a warning colour that differs by theme.
        assertEquals(Color.rgb(255, 178, 178), changeColour("dark", -2.0))
        assertEquals(Color.rgb(151, 35, 52), changeColour("light", -2.0))
        // Under the custom theme a drop takes the same colour that w1 shows for the block reading.
        assertEquals(Color.rgb(222, 255, 249), changeColour("custom", -2.0))
        // A missing change, zero and a drop beyond 100% all count as no change and use the muted
        // colour of the status line.
        for (none in listOf(null, 0.0, -150.0)) assertEquals(Color.rgb(181, 218, 219), changeColour("dark", none))
    }

    @Test fun chartHiddenAtIntensityZero() {
        val chart = { intensity: Int -> render(intensity = intensity).findViewById<View>(R.id.sparkline_container).visibility }
        // Intensity 0 hides the chart, while any positive value shows it.
        assertEquals(View.GONE, chart(0))
        assertEquals(View.VISIBLE, chart(1))
    }

    @Test fun captionShowsPendingStatusThenReadingChecks() {
        val now = 10_000_000_000L
        val market = MarketData(price = 0.1, timestamp = now - 60_000)
        val net = AlnefenNetworkData(blockHeight = 5, timestamp = now - 60_000)
        // Builds a caption from a refresh status with the given time, phase and currency against
        // fixed readings one minute old, with now pinned so that ages are exact.
        fun caption(phase: String, at: Long = now - 1_000, currency: String = "USD", m: MarketData = market,
                    n: AlnefenNetworkData = net, offline: Boolean = false) =
            RefreshFeedback.caption(RefreshStatus(at, phase, currency), m, n, offline, now)
        // A queued status wins over being offline.
        assertEquals("Update queued", caption("queued", offline = true))
        assertEquals("Refreshing…", caption("running"))
        // A running status 120_000 ms old offers a retry, while one from a second ago shows
        // progress.
        assertEquals("Tap to retry", caption("running", at = now - 120_000))
        // A status stamped after now also offers a retry.
        assertEquals("Tap to retry", caption("queued", at = now + 1_000))
        assertEquals("Update queued", caption("queued", currency = "EUR"))
        // A completed refresh for another currency asks to load the shown one, USD.
        assertEquals("Tap to load USD", caption("complete", currency = "EUR"))
        assertEquals("Offline · retry", caption("complete", offline = true))
        assertEquals("Tap to retry", caption("offline"))
        assertEquals("Some feeds delayed", caption("partial"))
        assertEquals("Update unavailable", caption("unavailable"))
        assertEquals("Tap to retry", caption("interrupted"))
        assertEquals("Readings updated", caption("complete"))
        assertEquals("Tap to refresh", caption("idle", at = 0))
        // A price stamped after now has not arrived yet; one older than 1_800_000 ms, 30 minutes,
        // is stale.
        assertEquals("Waiting for price", caption("complete", m = market.copy(timestamp = now + 1)))
        assertEquals("Price stale", caption("complete", m = market.copy(timestamp = now - 1_800_001)))
        // A block height of 0 means there is no network reading yet.
        assertEquals("Waiting for network", caption("complete", n = net.copy(blockHeight = 0)))
        assertEquals("Network stale", caption("complete", n = net.copy(timestamp = now - 1_800_001)))
        // A fresh networkTimestamp keeps the reading current even when timestamp is stale.
        assertEquals("Readings updated", caption("complete", n = net.copy(timestamp = now - 1_800_001, networkTimestamp = now)))
        // Ages round down, so 119_000 ms is 1 minute; a network timestamp after now reads as not
        // saved.
        assertEquals("Price age: 1 minute\nNetwork age: not saved",
            RefreshFeedback.ages(market.copy(timestamp = now - 119_000), net.copy(timestamp = now + 1), now))
        // Zero elapsed gives the less-than-a-minute wording, and 1_860_000 ms is 31 minutes.
        assertEquals("Price age: less than a minute\nNetwork age: 31 minutes",
            RefreshFeedback.ages(market.copy(timestamp = now), net.copy(timestamp = now - 1_860_000), now))
    }
}
