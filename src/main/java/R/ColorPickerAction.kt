/*
 * Opens a color picker titled with the prefix plus " color", starting from the activity's color
 * for the attribute; the chosen color goes to ColorAttributeSetter(2, activity, attribute).
 */
package R

import callbacks.ColorAttributeSetter
import com.alnefen.livewidget.SettingsActivity
import widget.util.WidgetUtils

/** Color picker action */
class ColorPickerAction(private val activity: SettingsActivity, private val prefix: String, private val attribute: String): () -> Unit {
    override fun invoke() {
        WidgetUtils.showColorPickerDialog(activity, "$prefix color", activity.colorFor(attribute), ColorAttributeSetter(2, activity, attribute))
    }
}
