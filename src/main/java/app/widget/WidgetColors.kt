/*
 * Holds the widget's ARGB colors: three base colors with fixed defaults, and four optional colors
 * that stay null when unset.
 */
package app.widget

/**
 * Or-ing with 0xFF000000 sets only the alpha byte, so 0x00112233 becomes 0xFF112233 and the RGB
 * value is kept.
 */
data class WidgetColors(
    val background: Int = 0xFF050C18.toInt(),
    val text: Int = 0xFFDEFFF9.toInt(),
    val accent: Int = 0xFF78FFE0.toInt(),
    val clock: Int? = null,
    val price: Int? = null,
    val chart: Int? = null,
    val network: Int? = null,
) {
    // Forces full alpha on every color
    fun toOpaque() = copy(
        background = background or 0xFF000000.toInt(),
        text = text or 0xFF000000.toInt(),
        accent = accent or 0xFF000000.toInt(),
        clock = clock?.or(0xFF000000.toInt()),
        price = price?.or(0xFF000000.toInt()),
        chart = chart?.or(0xFF000000.toInt()),
        network = network?.or(0xFF000000.toInt()),
    )
}
