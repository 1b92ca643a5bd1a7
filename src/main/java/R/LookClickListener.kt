/*
 * Handles a pick from the saved-looks list. In delete mode it asks for confirmation and hands the
 * deletion to DeleteLookListener; otherwise it loads the look into the screen's controls without
 * applying it to the widget.
 */
package R

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Toast
import com.alnefen.livewidget.SettingsActivity
import app.widget.WidgetPreferences
import app.widget.WidgetPreset

/** Simple click Listener for look click */
class LookClickListener(private val looks: List<WidgetPreset>, private val deleteMode: Boolean, private val activity: SettingsActivity): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, pos: Int) {
        val item = looks[pos]
        if (deleteMode) {
            AlertDialog.Builder(activity)
                .setTitle("Delete ${item.name}?")
                .setMessage("Your applied widget settings will stay as they are.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete look", DeleteLookListener(activity, item))
                .show()
            return
        }
        val draft = activity.currentDraft()
        // Only theme, colors and chart intensity come from the look; the other draft fields keep
        // their current values, and normalized() runs before any value reaches the controls.
        val updateDraft = draft.copy(theme = item.theme, customColors = item.colors, chartIntensity = item.intensity).normalized()
        activity.palette = updateDraft.customColors
        activity.appearance.setSelection(WidgetPreferences.THEMES.indexOf(updateDraft.theme))
        activity.intensity.progress = updateDraft.chartIntensity
        activity.updateUi()
        Toast.makeText(activity, "Look loaded · Apply settings to use it", Toast.LENGTH_SHORT).show()
    }
}
