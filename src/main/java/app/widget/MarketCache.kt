/*
 * Loads the last stored market reading for a supported currency from a private preferences file,
 * where each reading is Gson JSON keyed by currency code. A stored reading is returned only if it
 * parses and passes range checks. Otherwise USD can be rebuilt from the reading WidgetCache keeps
 * under "cached_data", and any other case ends in a MarketData built from the currency alone.
 */
package app.widget

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.data.MarketData

class MarketCache(context: Context) {
    val prefs: SharedPreferences =
        context.getSharedPreferences("alnefen_market_cache", Context.MODE_PRIVATE)
    private val cache: WidgetCache = WidgetCache(context)
    val gson = Gson()

    fun loadMarket(currency: String): MarketData {
        // Any other code throws IllegalArgumentException before anything is read, so callers must
        // pass a normalized currency.
        require(currency in WidgetPreferences.CURRENCIES)
        try {
            prefs.getString(currency, null)?.let {
                gson.fromJson(it, MarketData::class.java)
            }
        } catch (e: Exception) {
            null
        }.let { market ->
            val history = market?.history
            // Rejects a reading stored under another code, a NaN or negative price, or more than
            // 1,000 history points; a price of 0 passes here, but each history point needs a
            // positive timestamp and a positive price.
            if (
                market != null &&
                market.currency == currency &&
                history != null &&
                market.price.isFinite() &&
                market.price >= 0 &&
                history.size <= 1_000 &&
                history.all { it.timestamp > 0 && it.price.isFinite() && it.price > 0 }
            ) return market
        }
        // Only USD can fall back to the reading kept in the widget cache
        if (currency == "USD") {
            val cachedJson = cache.prefs.getString("cached_data", null)
            val saved = if (cachedJson != null) {
                try {
                    cache.gson.fromJson(cachedJson, AlnefenNetworkData::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            saved?.let { cached ->
                if (cached.price.isFinite() && cached.price > 0) {
                    return MarketData(
                        price = cached.price,
                        timestamp = cached.priceTimestamp.takeIf { it > 0 }
                            ?: cached.timestamp,
                        source = "Previously saved USD reading",
                    )
                }
            }
        }
        return MarketData(currency)
    }
}
