/*
 * Unit tests of the WidgetUtils parsers and of MarketDataMerger, NetworkDataMerger and
 * HashrateFormatter, all run against one fixed now so that each time window is exact. Small
 * builders write the JSON shapes the feeds send. Each test then pushes one rule past its edge: how
 * old a reading may be, how far ahead it may lie, the price floor, the currency asked for, and
 * which fields a merge keeps.
 */
package widget.util

import com.alnefen.livewidget.data.AlnefenNetworkData
import com.alnefen.livewidget.data.HashrateFormatter
import com.alnefen.livewidget.data.MarketData
import com.alnefen.livewidget.data.MarketDataMerger
import com.alnefen.livewidget.data.MarketQuote
import com.alnefen.livewidget.data.NetworkDataMerger
import com.alnefen.livewidget.data.NetworkInfoResponse
import com.alnefen.livewidget.data.PricePoint
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import widget.util.WidgetUtils.Companion as U

/** The rules R1–R3 rest on: parsers' windows and floors, the merges and the node URL check. */
@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {
    private val now = 1_800_000_000_000L
    private val min = 60_000L

    /**
     * last_updated_at is in seconds, hence atMs / 1000; a null change is written as JSON null.
     */
    private fun gecko(c: String, price: Any, change: Any?, atMs: Long) =
        """{"alnefen":{"$c":$price,"${c}_24h_change":$change,"last_updated_at":${atMs / 1000}}}"""
    /**
     * changeRate is a fraction sent as a quoted string, or JSON null when rate is null; time is in
     * ms.
     */
    private fun kucoin(time: Long, last: String = "0.12", rate: String? = "0.0345", symbol: String = "KAS-USDT") =
        """{"code":"200000","data":{"symbol":"$symbol","last":"$last","changeRate":${rate?.let { "\"$it\"" }},"time":$time}}"""
    private fun chart(vararg points: Pair<Long, Double>) =
        """{"prices":[${points.joinToString { "[${it.first},${it.second}]" }}]}"""
    private fun info(network: String, count: String, daa: String) =
        JsonParser.parseString("""{"network":"$network","blockCount":"$count","virtualDaaScore":"$daa"}""").asJsonObject

    @Test
    fun coinGeckoQuoteTimeWindowFloorAndCurrency() {
        // now - min is a whole second, so the seconds stamp times 1000 gives it back exactly.
        assertEquals(MarketQuote("EUR", 0.11, 3.2, now - min, "CoinGecko"), U.parseCoinGeckoQuote(now, gecko("eur", 0.11, 3.2, now - min), "EUR"))
        assertEquals(-99.0, U.parseCoinGeckoQuote(now, gecko("usd", 0.1, -99.0, now), "USD")!!.change24h!!, 0.0)
        // Below -100 % the change goes, the quote stays.
        assertNull(U.parseCoinGeckoQuote(now, gecko("usd", 0.1, -100.5, now), "USD")!!.change24h)
        // A stamp 4 minutes ahead passes and one 6 minutes ahead gives null, so the future
        // tolerance lies between the two.
        assertEquals(0.1, U.parseCoinGeckoQuote(now, gecko("usd", 0.1, null, now + 4 * min), "USD")!!.price, 0.0)
        assertNull(U.parseCoinGeckoQuote(now, gecko("usd", 0.1, 1.0, now + 6 * min), "USD"))
        // Asking for GBP from a body that holds only usd gives null, and so do a zero price and
        // text that is not JSON.
        assertNull(U.parseCoinGeckoQuote(now, gecko("usd", 0.1, 1.0, now), "GBP"))
        assertNull(U.parseCoinGeckoQuote(now, gecko("usd", 0, 1.0, now), "USD"))
        assertNull(U.parseCoinGeckoQuote(now, "not json", "USD"))
    }

    @Test
    fun exchangeTickersTimeWindowScaleAndFloor() {
        // changeRate 0.0345 is scaled to 3.45 %. A reading 29 minutes old passes, while 31 minutes
        // old or 6 minutes ahead does not.
        assertEquals(MarketQuote("USD", 0.12, 3.45, now - 29 * min, "KAS/USDT ≈ USD"), U.parseMarketQuote(kucoin(now - 29 * min), now))
        assertNull(U.parseMarketQuote(kucoin(now - 31 * min), now))
        assertNull(U.parseMarketQuote(kucoin(now + 6 * min), now))
        assertNull(U.parseMarketQuote(kucoin(now, symbol = "BTC-USDT"), now))
        assertNull(U.parseMarketQuote(kucoin(now, last = "0"), now))
        // -1.5 is -150 %, below -100 %, so the change is dropped and the quote is kept.
        assertNull(U.parseMarketQuote(kucoin(now, rate = "-1.5"), now)!!.change24h)
        assertNull(U.parseMarketQuote(kucoin(now).replace("200000", "400100"), now))
        // Gate.io: percent as given, stamped now; KuCoin level 1: price only.
        assertEquals(MarketQuote("USD", 0.125, -2.5, now, "KAS/USDT ≈ USD"),
            U.parseMarketQuote("""[{"currency_pair":"KAS_USDT","last":"0.125","change_percentage":"-2.5"}]""", now))
        assertEquals(MarketQuote("USD", 0.14, null, now, "KAS/USDT ≈ USD"),
            U.parseMarketQuote("""{"code":"200000","data":{"time":$now,"price":"0.14"}}""", now))
        assertNull(U.parseMarketQuote("""{"code":"200000","data":{"price":"-0.14"}}""", now))
        assertNull(U.parseMarketQuote("""[{"currency_pair":"BTC_USDT","last":"0.125"}]""", now))
    }

    @Test
    fun pricePointsNeedARecentDayLongSeries() {
        val day = listOf(now - 23 * 60 * min to 0.1, now - 10 * min to 0.12)
        // Points come back sorted by time, and of two points with the same time the first one
        // given (0.12) wins over the later 0.5.
        assertEquals(day.map { PricePoint(it.first, it.second) }, U.parsePricePoints(chart(day[1], day[0], day[1].first to 0.5), now))
        // A 20-hour span is too short, and so is the whole series rejected when the newest point
        // is 61 minutes old, when one point lies 6 minutes ahead, or when a price is zero.
        assertNull(U.parsePricePoints(chart(now - 20 * 60 * min to 0.1, now - 10 * min to 0.12), now))
        assertNull(U.parsePricePoints(chart(now - 25 * 60 * min to 0.1, now - 61 * min to 0.12), now))
        assertNull(U.parsePricePoints(chart(*day.toTypedArray(), now + 6 * min to 0.1), now))
        // A first point 27 hours back fails the whole series rather than being trimmed, and a
        // single point is no series.
        assertNull(U.parsePricePoints(chart(now - 27 * 60 * min to 0.1, *day.toTypedArray()), now))
        assertNull(U.parsePricePoints(chart(*day.toTypedArray(), now - min to 0.0), now))
        assertNull(U.parsePricePoints(chart(day[1]), now))
    }

    @Test
    fun networkInfoAndNodeUrlChecks() {
        assertEquals(NetworkInfoResponse(5, 7), U.parseNetworkInfo(info("mainnet", "5", "7")))
        // Both mainnet spellings pass; a testnet name, a zero block count or a DAA score that is
        // not a number gives null.
        assertEquals(NetworkInfoResponse(5, 7), U.parseNetworkInfo(info("alnefen-mainnet", "5", "7")))
        assertNull(U.parseNetworkInfo(info("testnet-10", "5", "7")))
        assertNull(U.parseNetworkInfo(info("mainnet", "0", "7")))
        assertNull(U.parseNetworkInfo(info("mainnet", "5", "x")))
        val json = "wss://a.alnefen.ws/alnefen/mainnet/wrpc/json"
        // A borsh path is rewritten to json, and an explicit port 443 is kept.
        assertEquals(json, U.normalizeWebSocketUrl("wss://a.alnefen.ws/alnefen/mainnet/wrpc/borsh"))
        assertEquals("wss://b.alnefen.red:443/alnefen/mainnet/wrpc/json", U.normalizeWebSocketUrl("wss://b.alnefen.red:443/alnefen/mainnet/wrpc/json"))
        // Rejected: plain ws, user info, another port, a host that ends in the domain without the
        // dot before it, and the domain followed by another one.
        listOf("ws://a.alnefen.ws", "wss://u@a.alnefen.ws", "wss://a.alnefen.ws:8443", "wss://evilalnefen.ws", "wss://a.alnefen.ws.evil.com")
            .forEach { assertNull(it, U.normalizeWebSocketUrl("$it/alnefen/mainnet/wrpc/json")) }
        // A query, a fragment, a testnet path or text that is not a URL also gives null; each
        // input doubles as the assert message.
        listOf("$json?x=1", "$json#f", "wss://a.alnefen.ws/alnefen/testnet/wrpc/json", "not a url")
            .forEach { assertNull(it, U.normalizeWebSocketUrl(it)) }
    }

    @Test
    fun marketMergeKeepsCurrencyAndOrder() {
        val old = MarketData("USD", 0.1, 1.0, now - min, now - min, "CoinGecko", listOf(PricePoint(now - min, 0.1)), now - min)
        val quote = MarketQuote("USD", 0.2, -101.0, now, "KAS/USDT ≈ USD")
        val merged = MarketDataMerger.merge(old, "USD", quote, null, now)
        // A newer quote replaces the price and stamp, and its -101 % change becomes null. The
        // fifth field is reset to 0, and because history is null the old history and its stamp
        // stay.
        assertEquals(MarketData("USD", 0.2, null, now, 0L, "KAS/USDT ≈ USD", old.history, now - min), merged)
        // Older, future-dated or other-currency quotes are dropped; null history keeps, empty replaces.
        listOf(quote.copy(timestamp = now - 2 * min), quote.copy(timestamp = now + 6 * min), quote.copy(currency = "EUR"))
            .forEach { assertEquals(old, MarketDataMerger.merge(old, "USD", it, null, now)) }
        assertEquals(old.copy(history = emptyList(), historyTimestamp = now), MarketDataMerger.merge(old, "USD", null, emptyList(), now))
        // Asking for another currency discards the USD data entirely, leaving a bare
        // MarketData("EUR").
        assertEquals(MarketData("EUR"), MarketDataMerger.merge(old, "EUR", null, null, now))
    }

    @Test
    fun networkMergeAndBlockRate() {
        val prev = AlnefenNetworkData(0.1, 700, 0.0, "1.00 PH/s", 1_000, now - 10_000, now - 10_000, now - 10_000, 0, "Alnefen REST", "Alnefen REST")
        val m = NetworkDataMerger.merge(prev, null, NetworkInfoResponse(1_100, 800), "N/A", now, "Alnefen REST", "x")!!
        // bps = (1 100 − 1 000) blocks / 10 s = 10. The "N/A" hashrate keeps "1.00 PH/s" and its
        // source, so the "x" passed in never appears; the null price keeps 0.1, and the height
        // becomes the DAA score 800.
        assertEquals(10.0, m.bps, 1e-9)
        assertEquals(AlnefenNetworkData(0.1, 800, 10.0, "1.00 PH/s", 1_100, now, now - 10_000, now, now - 10_000, "Alnefen REST", "Alnefen REST"), m)
        // Another source, a count gone back or a previous reading without network time resets the rate.
        assertEquals(0.0, NetworkDataMerger.merge(prev, null, NetworkInfoResponse(1_100, 800), "N/A", now, "RPC:x")!!.bps, 0.0)
        assertEquals(0.0, NetworkDataMerger.merge(prev, null, NetworkInfoResponse(900, 800), "N/A", now, "Alnefen REST")!!.bps, 0.0)
        // Without a network time the rate falls back to timestamp, 20 s back: 100 / 20 = 5.
        assertEquals(5.0, NetworkDataMerger.merge(prev.copy(networkTimestamp = 0, timestamp = now - 20_000), null,
            NetworkInfoResponse(1_100, 800), "N/A", now, "Alnefen REST")!!.bps, 1e-9)
        // A DAA score without a block count, a blank hashrate, a bad price: nothing fresh.
        assertNull(NetworkDataMerger.merge(prev, Double.NaN, NetworkInfoResponse(null, 800), " ", now))
        // The input is in TH/s: 2 500 000 TH/s = 2.50 EH/s, 999 stays in TH/s, and infinity gives
        // "N/A".
        assertEquals("2.50 EH/s", HashrateFormatter.formatThPerSecond(2_500_000.0))
        assertEquals("999.00 TH/s", HashrateFormatter.formatThPerSecond(999.0))
        assertEquals("N/A", HashrateFormatter.formatThPerSecond(Double.POSITIVE_INFINITY))
    }
}
