/*
 * Builds the one-day market chart URL for the chosen currency, fetches it and parses the body into
 * price points relative to now.
 */
package app.data.net

import app.widget.WidgetPreferences
import com.alnefen.livewidget.data.PricePoint
import java.util.Locale
import java.util.concurrent.CancellationException
import widget.util.WidgetUtils

/** Fetches and parses the CoinGecko one-day alnefen market chart in [currency]. */
internal class MarketChartLoader(
    private val currency: String,
    private val api: AlnefenApi,
    private val now: Long,
) {
    suspend fun load(): List<PricePoint>? {
        // This check sits outside the try, so an unsupported currency throws instead of becoming
        // null.
        require(currency in WidgetPreferences.CURRENCIES)
        return try {
            val chartUrl = "${api.baseUrl}/coins/alnefen/market_chart?vs_currency=${currency.lowercase(Locale.US)}&days=1"
            api.fetchBody(chartUrl)?.let { WidgetUtils.parsePricePoints(it, now) }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation still stops the coroutine.
            throw e
        } catch (_: Exception) {
            null
        }
    }
}
