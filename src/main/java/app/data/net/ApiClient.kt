package app.data.net

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Shared OkHttp client and Gson instance for the network feed fetches. */
internal class ApiClient {
    val sources = listOf(PrimaryFeedSource(), SecondaryFeedSource())

    /**
     * callTimeout bounds the whole call, including retries, at 12 seconds, beyond the 10-second
     * connect and read limits.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .callTimeout(12, TimeUnit.SECONDS)
        .build()

    val gson = Gson()
}
