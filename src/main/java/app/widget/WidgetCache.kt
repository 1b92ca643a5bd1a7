/*
 * Holds the private preferences file and Gson instance that MarketCache reads its saved USD
 * reading from.
 */
package app.widget

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

class WidgetCache(context: Context) {
    val prefs: SharedPreferences =
        context.getSharedPreferences("alnefen_widget_cache", Context.MODE_PRIVATE)
    val gson = Gson()
}
