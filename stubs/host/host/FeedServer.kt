// Stands in for the CoinGecko, exchange (KuCoin, Gate.io), Alnefen REST, node resolver and node wRPC servers: https/wss on 127.0.0.1:443.
package host

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object FeedServer {
    /** A CoinGecko currency or an exchange ticker; [change] in percent, null leaves it out; [chart] is CoinGecko's only. */
    class Quote(var price: Double? = 0.1, var change: Double? = null, var chart: Boolean = true)

    /** The node's wRPC answers; a null reading answers its request with an error. */
    class Node(
        var networkId: String = "mainnet", var isSynced: Boolean = true, var rpcApiVersion: Int = 1,
        var blockCount: Long? = 105_000_000, var daaScore: Long? = 110_000_000, var hashesPerSecond: Double? = 2.5e17,
    )

    /** What the feeds answer: a null price/ticker/reading/url/node, chart = false or a host in [down] answers 503. */
    class Readings(
        var quotes: MutableMap<String, Quote> = mutableMapOf("usd" to Quote(0.12, 3.4), "eur" to Quote(0.11, 3.2), "gbp" to Quote(0.095, 3.0)),
        var kucoinStats: Quote? = Quote(0.12, 3.4),
        var gateio: Quote? = Quote(0.12, 3.4),
        var kucoinLevel1: Double? = 0.12,
        var blockCount: Long? = 105_000_000, var daaScore: Long? = 110_000_000, var hashrate: Double? = 250_000.0,
        var nodeUid: String = "feed-node", var nodeUrl: String? = "wss://node.alnefen.green/alnefen/mainnet/wrpc/borsh",
        var node: Node? = Node(),
        var down: MutableSet<String> = mutableSetOf(),
    )

    val hosts = listOf("api.coingecko.com", "api.kucoin.com", "api.gateio.ws", "api.alnefen.org", "api2.alnefen.org") +
        listOf("stream", "red", "green", "blue", "ws").map { "*.alnefen.$it" }
    private const val PEM = "host.FeedServer.pem"
    private const val KEY = "host.FeedServer.server"
    private val gson = Gson()
    @Volatile var readings = Readings()
    var server: MockWebServer? = null; private set

    fun reset() { readings = Readings() }

    /** Fills [readings] from JSON shaped like [Readings]: fields left out keep their defaults, an explicit null leaves a feed out. */
    fun load(file: File) { readings = gson.fromJson(file.readText(), Readings::class.java) }

    /** Idempotent; call it (e.g. in every @Before) before the app builds its OkHttp clients. A server started by another
     *  class loader (Robolectric sandbox) is replaced, so the caller's [readings] are answered. */
    @Synchronized fun start(): MockWebServer = server?.takeIf { System.getProperties()[KEY] === it } ?: run {
        val pem = System.getProperty(PEM) ?: HeldCertificate.Builder().duration(3650, TimeUnit.DAYS)
            .apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
            .run { certificatePem() + privateKeyPkcs8Pem() }.also { System.setProperty(PEM, it) }
        val cert = HeldCertificate.decode(pem)
        val store = File.createTempFile("feed-trust", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").run {
            load(null, null); setCertificateEntry("feed", cert.certificate)
            store.outputStream().use { store(it, "feed".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "feed")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        (System.getProperties().remove(KEY) as? Closeable)?.close()
        MockWebServer().apply {
            dispatcher = Router
            useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false)
            start(InetAddress.getByName("127.0.0.1"), 443)
            System.getProperties()[KEY] = this
            server = this
        }
    }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun status(code: Int = 503) = MockResponse().setResponseCode(code)

    private object Router : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val r = readings
            val host = (request.getHeader("Host") ?: request.getHeader(":authority")).orEmpty().substringBefore(':')
            val url = request.requestUrl ?: return status(400)
            fun q(name: String) = url.queryParameter(name)
            if (host in r.down) return status()
            val now = System.currentTimeMillis()
            return when ("$host${url.encodedPath}") {
                "api.coingecko.com/api/v3/simple/price" -> {
                    // Always sends the 24 h change and last_updated_at, 30 s before now, whatever
                    // is asked; CoinGecko adds them only when include_24hr_change or
                    // include_last_updated_at is true.
                    val c = q("vs_currencies")
                    val p = r.quotes[c]?.takeIf { q("ids") == "alnefen" } ?: return status(404)
                    p.price?.let { json(mapOf("alnefen" to mapOf(c to it, "${c}_24h_change" to p.change, "last_updated_at" to now / 1000 - 30))) }
                }
                "api.coingecko.com/api/v3/coins/alnefen/market_chart" -> r.quotes[q("vs_currency")]?.takeIf { it.chart && q("days") == "1" }?.let {
                    // 5-minute points over the last day, from the price before the 24 h change to the price now.
                    val end = it.price ?: 0.1
                    val start = end / (1 + (it.change ?: 0.0) / 100)
                    // Answers with prices only, unlike CoinGecko's market_chart, which also
                    // returns market_caps and total_volumes.
                    json(mapOf("prices" to (0..288).map { i -> val t = i / 288.0
                        listOf(now - (288 - i) * 300_000L, (start + (end - start) * t) * (1 + 0.01 * sin(6 * PI * t))) }))
                }
                "api.kucoin.com/api/v1/market/stats" -> r.kucoinStats?.price?.takeIf { q("symbol") == "KAS-USDT" }?.let {
                    json(mapOf("code" to "200000", "data" to mapOf("symbol" to "KAS-USDT", "last" to "$it",
                        "changeRate" to r.kucoinStats?.change?.let { c -> "${c / 100}" }, "time" to now - 1000)))
                }
                "api.gateio.ws/api/v4/spot/tickers" -> r.gateio?.price?.takeIf { q("currency_pair") == "KAS_USDT" }?.let {
                    json(listOf(mapOf("currency_pair" to "KAS_USDT", "last" to "$it", "change_percentage" to r.gateio?.change?.let { c -> "$c" })))
                }
                "api.kucoin.com/api/v1/market/orderbook/level1" -> r.kucoinLevel1?.takeIf { q("symbol") == "KAS-USDT" }?.let {
                    // Answers with only time and price, unlike KuCoin's level 1, which also gives
                    // the sequence, size and best bid and ask.
                    json(mapOf("code" to "200000", "data" to mapOf("time" to now, "price" to "$it")))
                }
                "api.alnefen.org/info/blockdag", "api2.alnefen.org/info/blockdag" -> if (r.blockCount == null && r.daaScore == null) null else
                    json(mapOf("network" to "mainnet", "blockCount" to r.blockCount?.toString(), "virtualDaaScore" to r.daaScore?.toString()))
                "api.alnefen.org/info/hashrate", "api2.alnefen.org/info/hashrate" -> r.hashrate?.let { json(mapOf("hashrate" to it)) }
                else -> if (hosts.none { it.startsWith("*") && host.endsWith(it.drop(1)) }) status(404) else when (url.encodedPath) {
                    "/v2/alnefen/mainnet/tls/wrpc/borsh" -> r.nodeUrl?.let { json(mapOf("uid" to r.nodeUid, "url" to it)) }
                    "/alnefen/mainnet/wrpc/json" -> r.node?.let { MockResponse().withWebSocketUpgrade(NodeSocket(it)) }
                    else -> status(404)
                }
            } ?: status()
        }
    }

    private class NodeSocket(val n: Node) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val req = JsonParser.parseString(text).asJsonObject
            val m = req["method"]?.asString
            val params = when (m) {
                "getServerInfo" -> mapOf("networkId" to n.networkId, "isSynced" to n.isSynced, "rpcApiVersion" to n.rpcApiVersion)
                "getBlockDagInfo" -> if (n.blockCount == null && n.daaScore == null) null else
                    mapOf("network" to n.networkId, "blockCount" to n.blockCount?.toString(), "virtualDaaScore" to n.daaScore?.toString())
                "estimateNetworkHashesPerSecond" -> n.hashesPerSecond?.let { mapOf("networkHashesPerSecond" to it) }
                else -> null
            }
            webSocket.send(gson.toJson(mapOf("id" to req["id"], "method" to m,
                if (params == null) "error" to mapOf("message" to "unavailable") else "params" to params)))
        }
    }
}
