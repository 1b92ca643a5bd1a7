/*
 * Feeds OkHttp WebSocket events into the deferreds that queryNode awaits. Opening the socket
 * completes the handshake, and each text frame is matched to its request by id and method. Failure
 * or close fails the handshake and resolves every pending request with null. Because completing an
 * already completed deferred has no effect, later events never replace an earlier answer.
 */
package app.data.net

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.IOException

class RpcSocketListener(
    private val handshake: CompletableDeferred<Unit>,
    private val pendingMethods: Map<Int, String>,
    private val pendingRequests: MutableMap<Int, CompletableDeferred<JsonObject?>>,
) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        handshake.complete(Unit)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        try {
            if (text.length > 65_536) throw IOException("Oversized RPC response")
            val response = JsonParser.parseString(text).asJsonObject
            val id = response["id"]?.asInt ?: return
            val expectedMethod = pendingMethods[id] ?: return
            // A frame without "method" is still accepted, and one naming a different method is
            // dropped.
            if (response["method"]?.asString?.let { it != expectedMethod } == true) return
            // An error answer completes the request with null.
            val error = response["error"]
            val result = if (error != null && !error.isJsonNull) null else response.getAsJsonObject("params")
            pendingRequests[id]?.complete(result)
        } catch (_: Exception) {
            // An oversized or malformed frame completes all pending requests with null, which ends
            // the whole exchange.
            pendingRequests.values.forEach { it.complete(null) }
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        handshake.completeExceptionally(IOException("Node connection unavailable", t))
        pendingRequests.values.forEach { it.complete(null) }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        handshake.completeExceptionally(IOException("Node closed"))
        pendingRequests.values.forEach { it.complete(null) }
    }
}
