/*
 * Runs three JSON RPC calls over one WebSocket to a single node, using ids 1 to 3 mapped to method
 * names. The call waits for the socket to open and sends the server-info request first. It stops
 * with null unless the node reports a synced mainnet on API version 1; only then are the DAG-info
 * and hashrate requests sent together and awaited. The listener completes the shared deferreds,
 * and the finally block cancels the socket on every exit.
 */
package app.data.net

import com.google.gson.JsonObject
import com.alnefen.livewidget.data.HashrateFormatter
import kotlinx.coroutines.CompletableDeferred
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import widget.util.WidgetUtils
import java.io.IOException
import java.util.concurrent.TimeUnit

class AlnefenNodeClient {
    val http = OkHttpClient.Builder().callTimeout(6, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).followRedirects(false).build()
    val nodeUrls = listOf("https://eric.alnefen.stream", "https://john.alnefen.red", "https://noah.alnefen.blue")

    suspend fun queryNode(url: String): NetworkReading? {
        val handshake = CompletableDeferred<Unit>()
        // Each id gets one deferred, and the listener completes it with the answer params or null,
        // so every await below ends once the socket fails or closes.
        val responses = (1..3).associateWithTo(mutableMapOf()) { CompletableDeferred<JsonObject?>() }
        val methods = mapOf(1 to "getServerInfo", 2 to "getBlockDagInfo", 3 to "estimateNetworkHashesPerSecond")
        val socket = http.newWebSocket(Request.Builder().url(url).build(), RpcSocketListener(handshake, methods, responses))
        try {
            handshake.await()
            sendRequest(socket, methods, 1, JsonObject())
            val info = responses.getValue(1).await()
            if (info == null || !info.isSyncedMainnet()) return null

            sendRequest(socket, methods, 2, JsonObject())
            val hashRequest = JsonObject().apply {
                addProperty("windowSize", 1000)
                add("startHash", null)
            }
            sendRequest(socket, methods, 3, hashRequest)

            val blockDagInfo = responses.getValue(2).await()
            val hashAnswer = responses.getValue(3).await()

            val parsed = blockDagInfo?.let(WidgetUtils::parseNetworkInfo)
            val hashrate = hashAnswer?.let {
                // Hashes per second divided by 1e12 gives TH/s, so 2.5e15 becomes 2500.0; a
                // missing or non-numeric field falls back to "N/A".
                runCatching { HashrateFormatter.formatThPerSecond(it["networkHashesPerSecond"].asDouble / 1e12) }.getOrDefault("N/A")
            } ?: "N/A"
            return if (parsed != null || hashrate != "N/A") {
                val source = url.indexOf("/alnefen").let { if (it == -1) url else url.substring(0, it) }
                NetworkReading(parsed, hashrate, "RPC:$source")
            } else {
                null
            }
        } finally {
            socket.cancel()
        }
    }

    private fun JsonObject.isSyncedMainnet(): Boolean =
        try {
            // A missing field gives false, and a wrongly typed one throws, which is also read as
            // false.
            this["networkId"]?.asString in listOf("mainnet", "alnefen-mainnet") &&
                this["isSynced"]?.asBoolean == true &&
                this["rpcApiVersion"]?.asInt == 1
        } catch (_: Exception) {
            false
        }

    companion object {
        fun sendRequest(socket: WebSocket, methods: Map<Int, String>, id: Int, params: JsonObject) {
            val payload =
                JsonObject().apply {
                    addProperty("id", id)
                    addProperty("method", methods.getValue(id))
                    add("params", params)
                }
            // A frame that is not enqueued becomes an IOException, which ends queryNode through
            // its finally block.
            if (!socket.send(payload.toString())) throw IOException("Node request unavailable")
        }
    }
}
