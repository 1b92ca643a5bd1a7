/*
 * A callback invoked with a chosen color. It replaces the activity's palette with a copy that
 * holds the new value and then redraws the settings screen.
 */
package callbacks

import com.alnefen.livewidget.SettingsActivity

/** Sets one of the palette's optional reading colors, named by field, and updates the UI */
class ColorAttributeSetter(private val kind: Int, private val activity: SettingsActivity, private val field: String): (Int) -> Unit {
    override fun invoke(value: Int) {
        // "clock", "price" and "chart" set their own color; anything else sets network.
        activity.palette = when (field) {
            "clock" -> activity.palette.copy(clock = value)
            "price" -> activity.palette.copy(price = value)
            "chart" -> activity.palette.copy(chart = value)
            else -> activity.palette.copy(network = value)
        }
        // Runs after the palette is replaced, so the screen shows the new color.
        activity.updateUi()
    }
}
