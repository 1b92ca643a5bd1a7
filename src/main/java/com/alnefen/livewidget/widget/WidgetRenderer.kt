/*
 * Assembles the RemoteViews for the small and large home-screen widgets and pushes them out.
 * updateAll collects the widget ids registered for each provider and hands each set to that
 * provider, while views builds one RemoteViews. views reads the preferences, the cached network
 * data, the market cache for the chosen currency and the stored refresh status, then wires click
 * actions and fills texts and the chart bitmap. Colors come last from WidgetPalette, where later
 * setTextColor calls override a blanket text color for specific views. The large layout
 * additionally fills block-rate and hashrate pills.
 */
package com.alnefen.livewidget.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import com.google.gson.Gson
import com.alnefen.livewidget.R
import com.alnefen.livewidget.SettingsActivity
import com.alnefen.livewidget.data.AlnefenNetworkData
import java.util.Locale
import app.widget.MarketCache
import app.widget.RefreshStatus
import app.widget.WidgetPreferences
import app.widget.WidgetSettingsStore
import widget.util.WidgetUtils

object WidgetRenderer {
    /**
     * Each provider receives only the ids bound to its own component, small widgets first.
     */
    fun updateAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val small = manager.getAppWidgetIds(ComponentName(context, AlnefenWidgetProvider::class.java))
        AlnefenWidgetProvider.updateAllWidgets(context, manager, small)
        val large = manager.getAppWidgetIds(ComponentName(context, AlnefenWidgetLargeProvider::class.java))
        AlnefenWidgetLargeProvider.updateAllWidgets(context, manager, large)
    }

    fun views(
        context: Context,
        largeSize: Boolean,
        minHeightDp: Int = 0,
        minWidthDp: Int = 0,
        prefs: WidgetPreferences? = null,
    ): RemoteViews {
        // Explicit prefs are normalized before use; when none are passed, the stored preferences
        // are loaded instead.
        val effectivePrefs = prefs?.normalized() ?: WidgetSettingsStore(context, 1).loadPreferences()
        val networkCache = context.getSharedPreferences("alnefen_widget_cache", Context.MODE_PRIVATE)
        val gson = Gson()
        // A missing or unparsable cache entry falls back to a default AlnefenNetworkData, so the
        // widget still renders.
        val data = networkCache.getString("cached_data", null)?.let {
            try { gson.fromJson(it, AlnefenNetworkData::class.java) } catch (e: Exception) { null }
        } ?: AlnefenNetworkData()
        val currency = effectivePrefs.currency
        val market = MarketCache(context).loadMarket(currency)
        // Missing keys fall back to time 0, phase "idle" and currency "USD", and a null string
        // read back is mapped to the same defaults.
        val refreshStatus = context.getSharedPreferences("alnefen_refresh_status", Context.MODE_PRIVATE).let {
            RefreshStatus(it.getLong("time", 0L), it.getString("phase", "idle") ?: "idle", it.getString("currency", "USD") ?: "USD")
        }
        val theme = effectivePrefs.theme
        val layoutId = if (largeSize) R.layout.alnefen_widget_layout_large else R.layout.alnefen_widget_layout
        val views = RemoteViews(context.packageName, layoutId)
        // Action and target class both follow the size, so a tap on the container sends the
        // refresh broadcast to the provider of the matching size.
        val refreshAction = if (largeSize) "com.alnefen.livewidget.REFRESH_LARGE" else "com.alnefen.livewidget.REFRESH_SMALL"
        val refreshIntent = (if (largeSize) Intent(context, AlnefenWidgetLargeProvider::class.java) else Intent(context, AlnefenWidgetProvider::class.java)).setAction(refreshAction)
        views.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        views.setOnClickPendingIntent(R.id.widget_settings_button, PendingIntent.getActivity(context, 0, Intent(context, SettingsActivity::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

        val statusLabel = refreshStatus.statusLabel(currency, System.currentTimeMillis())
        val offline = WidgetUtils.hasNoInternet(context)
        val caption = RefreshFeedback.caption(refreshStatus, market, data, offline)
        views.setTextViewText(R.id.widget_status, caption)
        // The accessibility description adds the status label and the data ages to the visible
        // caption.
        views.setContentDescription(R.id.widget_status, "$caption · $statusLabel. ${RefreshFeedback.ages(market, data)}")
        views.setViewVisibility(R.id.loading_indicator, if (refreshStatus.isPendingAt()) View.VISIBLE else View.GONE)

        views.setTextViewText(R.id.price, MarketDisplay.price(market))
        views.setTextViewText(R.id.change, MarketDisplay.change(market))
        // Network data is copied with the market's price and timestamp, so the freshness label
        // follows the market data's age.
        views.setTextViewText(R.id.updated, WidgetFreshness.label(data.copy(price = market.price, timestamp = market.timestamp)))
        // Grouped per the default locale, e.g. 1234567 becomes "1,234,567" in an English locale; a
        // height of zero or less shows "--".
        views.setTextViewText(R.id.blockdaa, if (data.blockHeight > 0) String.format(Locale.getDefault(),"%,d", data.blockHeight) else "--" )

        val isLight = theme == "light"
        val palette = WidgetPalette.from(effectivePrefs)
        val text = palette.text
        val accent = palette.accent
        val muted = palette.secondary
        val pillBg = if (palette.personalized) R.drawable.bg_text_pill_custom else if (isLight) R.drawable.bg_text_pill_light else R.drawable.bg_text_pill
        // Sizes are doubled and clamped. A small widget with no reported width gives 140*2 = 280,
        // inside [280, 700]; a reported 400 dp gives 800, clamped to 700. A large widget with no
        // height gives 300*2 = 600.
        val widthPx = ((minWidthDp.takeIf { it > 0 } ?: if (largeSize) 250 else 140) * 2).coerceIn(280, 700)
        val heightPx = ((minHeightDp.takeIf { it > 0 } ?: if (largeSize) 300 else 180) * 2).coerceIn(360, 900)
        // History is passed only when the chart is enabled, and the palette only for personalized
        // themes, otherwise null.
        views.setImageViewBitmap(R.id.sparkline, PriceChart.glass(if (effectivePrefs.showChart) market.history else emptyList(), isLight, widthPx, heightPx, if (palette.personalized) palette else null, effectivePrefs.chartIntensity))
        val chartVisible = effectivePrefs.showChart && effectivePrefs.chartIntensity > 0
        views.setViewVisibility(R.id.sparkline_container, if (chartVisible) View.VISIBLE else View.GONE)
        views.setTextViewText(R.id.sparkline_caption, MarketDisplay.chartCaption(market))
        views.setContentDescription(R.id.sparkline_caption, MarketDisplay.historyLabel(market))
        // Personalized themes draw on a transparent container and get the logo recolored to their
        // palette; other themes keep a background drawable picked by light or dark.
        if (palette.personalized) {
            views.setInt(R.id.widget_container, "setBackgroundColor", Color.TRANSPARENT)
            views.setImageViewBitmap(R.id.logo, palette.logo(context))
        } else {
            views.setInt(R.id.widget_container, "setBackgroundResource", if (isLight) R.drawable.widget_bg_light else R.drawable.widget_bg)
        }
        // Every listed view gets the text color first; the calls that follow override price,
        // clock, logo name, block height, change and the muted labels, so this line must stay
        // before them.
        listOf(R.id.clock, R.id.price, R.id.change, R.id.blockdaa, R.id.updated, R.id.widget_status, R.id.widget_settings_button, R.id.logo_name, R.id.sparkline_caption).forEach { views.setTextColor(it, text) }
        views.setTextColor(R.id.price, palette.price)
        views.setTextColor(R.id.clock, palette.clock)
        views.setTextColor(R.id.logo_name, accent)
        views.setTextColor(R.id.blockdaa, palette.network)
        // valid24h is null when the change is infinite, NaN, below -100, or has no positive change
        // timestamp.
        val valid24h = market.change24h?.takeIf { !it.isInfinite() && !it.isNaN() && it >= -100.0 && market.changeTimestamp > 0L }
        // A missing or exactly zero change is muted. A negative change uses the text color in
        // personalized themes and a fixed color per light or dark theme otherwise. A positive
        // change uses the accent.
        views.setTextColor(R.id.change, when { valid24h == 0.0 || valid24h == null -> muted; valid24h < 0 -> if (palette.personalized) text else if (isLight) Color.rgb(151, 35, 52) else Color.rgb(255, 178, 178); else -> accent })
        listOf(R.id.updated, R.id.widget_status, R.id.sparkline_caption).forEach { views.setTextColor(it, muted) }
        listOf(R.id.price_pill, R.id.price_history_pill, R.id.clock_pill).forEach { views.setInt(it, "setBackgroundResource", pillBg) }
        views.setTextColor(R.id.price_pill_title, muted)
        if (largeSize) {
            listOf(R.id.bps_pill, R.id.hash_pill).forEach { views.setInt(it, "setBackgroundResource", pillBg) }
            listOf(R.id.bps_title, R.id.hash_title).forEach { views.setTextColor(it, muted) }
            // One decimal, e.g. 10.04 shows "10.0"; a rate of zero or less shows "--".
            views.setTextViewText(R.id.bps_value, if (data.bps > 0) String.format(Locale.getDefault(),"%.1f", data.bps) else "--")
            views.setTextViewText(R.id.hash_value, data.hashrate)
            views.setTextViewText(R.id.hash_updated, WidgetFreshness.hashrateLabel(data))
            listOf(R.id.bps_value, R.id.hash_value).forEach { views.setTextColor(it, palette.network) }
            views.setTextColor(R.id.hash_updated, muted)
        }
        return views
    }
}
