/*
 * Fetches network statistics and hashrate over HTTP, trying each configured base address in order
 * until one gives a usable answer. Both fetchers go through firstAnswer. It turns any failure
 * (network error, non-2xx status, missing body or parse error) into a miss, so the next source is
 * tried.
 */
package app.data.net

import com.alnefen.livewidget.data.HashrateFormatter
import com.alnefen.livewidget.data.NetworkInfoResponse
import com.google.gson.JsonParser
import okhttp3.Request
import widget.util.WidgetUtils

/** A base address of the Alnefen REST API; ApiClient tries its sources in order. */
internal sealed class FeedSource(val baseUrl: String)

internal class PrimaryFeedSource : FeedSource("https://api.alnefen.org")

internal class SecondaryFeedSource : FeedSource("https://api2.alnefen.org")

/** The first source's body for path, or null when no source answers with a 2xx status. */
private fun <T> firstAnswer(client: ApiClient, path: String, parse: (String) -> T?): T? =
    client.sources.firstNotNullOfOrNull { source ->
        runCatching {
            // execute() blocks the calling thread. runCatching covers both the call and parse, so
            // a throw while parsing counts the same as an error status, and use closes the
            // response either way.
            client.client.newCall(Request.Builder().url(source.baseUrl + path).build()).execute().use { resp ->
                if (resp.isSuccessful) resp.body?.string()?.let(parse) else null
            }
        }.getOrNull()
    }

/** Block count and DAA score from `/info/blockdag`; null when no source gives valid mainnet data. */
internal fun fetchNetworkStats(client: ApiClient): NetworkInfoResponse? =
    firstAnswer(client, "/info/blockdag") { WidgetUtils.parseNetworkInfo(JsonParser.parseString(it).asJsonObject) }

/** The hashrate from `/info/hashrate` (`{"hashrate": TH/s}`) as text; "N/A" when no source answers. */
internal fun fetchHashrate(client: ApiClient): String =
    firstAnswer(client, "/info/hashrate") { body ->
        HashrateFormatter.formatThPerSecond(JsonParser.parseString(body).asJsonObject["hashrate"].asDouble).takeIf { it != "N/A" }
    } ?: "N/A"
