/*
 * Finds a reading by asking each resolver base, in random order, for a JSON record over HTTP. The
 * record's "url" is normalized into a WebSocket address and queried with a 10 second limit. The
 * first non-null reading wins, and the record's "uid" is appended to its source.
 */
package app.data.net

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Request
import widget.util.WidgetUtils
import java.util.concurrent.CancellationException

class NodeProbe(private val client: AlnefenNodeClient) {
    // Tries the resolvers in random order; any failure moves on to the next one.
    suspend fun probe(): NetworkReading? = client.nodeUrls.shuffled().firstNotNullOfOrNull { base ->
        try {
            val info = fetchInfo(base) ?: return@firstNotNullOfOrNull null
            val url = WidgetUtils.normalizeWebSocketUrl(info["url"].asString) ?: return@firstNotNullOfOrNull null
            withTimeoutOrNull(10_000) { client.queryNode(url) }?.let { reading ->
                reading.copy(source = "${reading.source}:${info["uid"]?.asString ?: "unknown"}")
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the outer timeout in NodeSearch stops the loop rather
            // than counting as one failed resolver.
            throw e
        } catch (_: Exception) {
            null
        }
    }
    private fun fetchInfo(base: String): JsonObject? = client.http.newCall(Request.Builder().url("$base/v2/alnefen/mainnet/tls/wrpc/borsh").build()).execute().use { if (it.isSuccessful) it.body?.string()?.let(JsonParser::parseString)?.asJsonObject else null }
}
