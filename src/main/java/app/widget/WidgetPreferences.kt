/*
 * Holds one widget's settings and the allowed currencies, intervals and themes that normalized()
 * checks them against.
 */
package app.widget

data class WidgetPreferences(
    val currency: String,
    val intervalMinutes: Long,
    val theme: String,
    val showChart: Boolean,
    val customColors: WidgetColors,
    val chartIntensity: Int,
) {
    /**
     * Unknown values fall back to USD, 15 minutes and dark, colors become opaque, and intensity is
     * clamped, so 150 becomes 100.
     */
    fun normalized() = copy(
        currency = if (currency in CURRENCIES) currency else "USD",
        intervalMinutes = if (intervalMinutes in INTERVALS) intervalMinutes else 15L,
        theme = if (theme in THEMES) theme else "dark",
        customColors = customColors.toOpaque(),
        chartIntensity = chartIntensity.coerceIn(0, 100),
    )

    companion object {
        val CURRENCIES = listOf("USD", "EUR", "GBP")
        val INTERVALS = listOf(15L, 30L, 60L)
        val THEMES = listOf("dark", "light", "xray", "custom")
    }
}
