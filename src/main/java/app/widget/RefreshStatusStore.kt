/*
 * Writes the refresh phase, its currency and the wall-clock time of the call to a private
 * preferences file in one asynchronous apply.
 */
package app.widget

import android.content.Context

class RefreshStatusStore(appContext: Context) {
    private val prefs = appContext.getSharedPreferences(
        "alnefen_refresh_status",
        Context.MODE_PRIVATE,
    )

    fun save(phase: String, currency: String) {
        prefs.edit()
            .putString("phase", phase)
            .putString("currency", currency)
            .putLong("time", System.currentTimeMillis())
            .apply()
    }
}
