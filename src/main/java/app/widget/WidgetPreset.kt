/*
 * A named saved style: theme, colors and chart intensity kept together.
 */
package app.widget

data class WidgetPreset(
    val name: String,
    val theme: String,
    val colors: WidgetColors,
    val intensity: Int,
)
