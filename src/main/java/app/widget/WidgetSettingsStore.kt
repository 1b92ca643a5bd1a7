/*
 * Persists widget settings or style presets in one of two private preferences files, chosen by
 * kind. Presets are one JSON array string: saveStyles writes it and loadStyles reads it back,
 * checking each entry. loadPreferences reads separate keys and normalizes them into a
 * WidgetPreferences. Optional colors are written only when set and read back as null when their
 * key is missing.
 */
package app.widget

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

internal class WidgetSettingsStore(context: Context, kind: Int) {
    // Kind 1 holds the widget settings; any other kind holds the saved style presets
    private val prefs = when (kind) {
        1 -> context.getSharedPreferences(
            "alnefen_widget_settings",
            Context.MODE_PRIVATE,
        )
        else -> context.getSharedPreferences("alnefen_widget_presets", Context.MODE_PRIVATE)
    }

    /**
     * A missing key parses as an empty array, and unreadable JSON gives an empty list. Only the
     * first 20 entries are read. An entry with a blank or over-32-character trimmed name, an
     * unknown theme or a missing field is dropped without affecting the rest.
     */
    fun loadStyles() = runCatching {
        val stored = JSONArray(prefs.getString(KEY_STYLES, "[]"))
        (0 until stored.length().coerceAtMost(20)).mapNotNull { index ->
            runCatching {
                val item = stored.getJSONObject(index)
                val name = item.getString("name").trim()
                require(name.isNotEmpty() && name.length <= 32)
                val theme = item.getString("theme")
                require(theme in WidgetPreferences.THEMES)
                val saved = item.getJSONObject("colors")
                // Loaded colors are forced opaque and intensity is clamped to 0..100.
                WidgetPreset(
                    name = name,
                    theme = theme,
                    colors = WidgetColors(
                        background = saved.getInt("background"),
                        text = saved.getInt("text"),
                        accent = saved.getInt("accent"),
                        clock = optionalInt(saved, "clock"),
                        price = optionalInt(saved, "price"),
                        chart = optionalInt(saved, "chart"),
                        network = optionalInt(saved, "network"),
                    ).toOpaque(),
                    intensity = item.getInt("intensity").coerceIn(0, 100),
                )
            }.getOrNull()
        }
    }.getOrDefault(emptyList())

    /**
     * Replaces the whole stored array with the list as given, with no count or name check; the
     * limits apply only when loading.
     */
    fun saveStyles(styles: List<WidgetPreset>) {
        val output = JSONArray()
        styles.forEach { style ->
            val colors = JSONObject()
                .put("background", style.colors.background)
                .put("text", style.colors.text)
                .put("accent", style.colors.accent)
            // Null optional colors are skipped, so no key is written for them, and optionalInt
            // turns the missing key back into null.
            listOf(
                "clock" to style.colors.clock,
                "price" to style.colors.price,
                "chart" to style.colors.chart,
                "network" to style.colors.network,
            )
            .forEach { (name, color) -> color?.let { selected ->
                colors.put(name, selected)
            } }
            output.put(
                JSONObject()
                    .put("name", style.name)
                    .put("theme", style.theme)
                    .put("intensity", style.intensity)
                    .put("colors", colors)
            )
        }
        prefs.edit().putString(KEY_STYLES, output.toString()).apply()
    }

    /**
     * Each missing key gets a default, and normalized() then replaces out-of-range values, e.g. a
     * stored interval of 45 becomes 15.
     */
    fun loadPreferences() = WidgetPreferences(
        currency = prefs.getString("currency", "USD") ?: "USD",
        intervalMinutes = prefs.getLong("interval", 15L),
        theme = prefs.getString("theme", "dark") ?: "dark",
        showChart = prefs.getBoolean("chart", true),
        customColors = WidgetColors(
            background = prefs.getInt("color_background", 0xFF050C18.toInt()),
            text = prefs.getInt("color_text", 0xFFDEFFF9.toInt()),
            accent = prefs.getInt("color_accent", 0xFF78FFE0.toInt()),
            clock = loadColor("clock"),
            price = loadColor("price"),
            chart = loadColor("chart"),
            network = loadColor("network"),
        ),
        chartIntensity = prefs.getInt("chart_intensity", 50),
    ).normalized()

    /**
     * Returns null when the key is absent, so an unset color stays distinct from a stored value of
     * 0.
     */
    private fun loadColor(field: String) = "color_$field".takeIf { key -> prefs.contains(key) }
        ?.let { key -> prefs.getInt(key, 0) }

    companion object {
        private const val KEY_STYLES = "styles"

        private fun optionalInt(item: JSONObject, key: String): Int? = if (item.has(key)) item.getInt(key) else null
    }
}
