/*
 * Tries the CoinGecko simple-price quote first and returns it when it parses. Otherwise a non-USD
 * currency gets null, while USD tries the exchange ticker URLs in order.
 */
package app.data.net

import app.widget.WidgetPreferences
import com.alnefen.livewidget.data.MarketQuote
import java.util.Locale
import java.util.concurrent.CancellationException
import widget.util.WidgetUtils

/** Fetches the KAS spot quote for the selected currency from CoinGecko, falling back to exchange tickers for USD. */
internal class MarketQuoteLoader(
    private val currency: String,
    private val api: AlnefenApi,
    private val now: Long,
) {
    suspend fun load(): MarketQuote? {
        require(currency in WidgetPreferences.CURRENCIES)
        try {
            val url =
                "${api.baseUrl}/simple/price?ids=alnefen&vs_currencies=${currency.lowercase(Locale.US)}&include_24hr_change=true&include_last_updated_at=true"
            // A null parse falls through to the fallback path, and so does any exception other
            // than cancellation.
            api.fetchBody(url)?.let { body ->
                WidgetUtils.parseCoinGeckoQuote(now, body, currency)?.let { return it }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
        if (currency != "USD") {
            return null
        }
        var fallback: MarketQuote? = null
        for (url in api.fallbackUrls) {
            try {
                val body = api.fetchBody(url) ?: continue
                val quote = WidgetUtils.parseMarketQuote(body, now) ?: continue
                // A quote with a 24-hour change is returned at once: if the first URL parses
                // without a change and the second with one, the second wins.
                if (quote.change24h != null) {
                    return quote
                }
                // Keeps the first quote without a change, which is returned only if no URL gives a
                // change; the result is null when none parses.
                if (fallback == null) {
                    fallback = quote
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
        return fallback
    }
}
