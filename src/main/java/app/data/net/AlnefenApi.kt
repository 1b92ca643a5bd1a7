/*
 * Holds the HTTP client and the quote and chart endpoints that the market loaders read. fetchBody
 * blocks until the call finishes, within a 12-second limit on the whole call. It returns the body
 * text, or null for a non-success status, and transport errors are thrown to the caller.
 */
package app.data.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** HTTP access to CoinGecko, with exchange ticker URLs as fallbacks, for KAS market data. */
internal class AlnefenApi {
    private val client =
        OkHttpClient.Builder()
            .callTimeout(12, TimeUnit.SECONDS)
            .build()

    fun fetchBody(url: String): String? {
        val request = Request.Builder().url(url).build()
        return client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                return null
            }
            resp.body?.string()
        }
    }

    val baseUrl: String = "https://api.coingecko.com/api/v3"
    val fallbackUrls: List<String> =
        listOf(
            "https://api.kucoin.com/api/v1/market/stats?symbol=KAS-USDT",
            "https://api.gateio.ws/api/v4/spot/tickers?currency_pair=KAS_USDT",
            "https://api.kucoin.com/api/v1/market/orderbook/level1?symbol=KAS-USDT",
        )
}
