/*
 * Handles the positive button of two dialogs, chosen by kind: kind 0 reads a hex color and passes
 * it to a callback, and kind 1 saves the activity's current look as a named preset. Each public
 * constructor fixes kind and stores the callback or the activity in target, which onClick casts
 * back. The dialog is dismissed only when the input is accepted; otherwise the field shows an
 * error and the dialog stays open.
 */
package R

import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.alnefen.livewidget.SettingsActivity
import java.util.regex.Pattern
import app.widget.WidgetPreset
import app.widget.WidgetSettingsStore

/** Positive-button listener for the hex color dialog and the save-look dialog */
class EntryClickListener private constructor(private val kind: Int, private val input: EditText, private val dialog: AlertDialog, private val target: Any): View.OnClickListener {
    constructor(input: EditText, onColor: (Int) -> Unit, dialog: AlertDialog): this(0, input, dialog, onColor)
    constructor(activity: SettingsActivity, input: EditText, dialog: AlertDialog): this(1, input, dialog, activity)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                var hex: String? = input.text.toString().trim()
                // Accepts an optional '#' followed by exactly six hex digits, so "1a2b3c" and
                // "#1a2b3c" both become "#1a2b3c", while "#12345" or an eight-digit "#FF1a2b3c"
                // fails.
                val pattern = Pattern.compile("#?[0-9a-fA-F]{6}")
                if (!pattern.matcher(hex!!).matches()) {
                    hex = null
                }
                val color = if (hex != null) Color.parseColor("#" + hex.removePrefix("#")) else null
                if (color != null) {
                    @Suppress("UNCHECKED_CAST")
                    (target as (Int) -> Unit)(color)
                    dialog.dismiss()
                } else {
                    input.error = "Enter six hex digits, such as #FFFFFF"
                }
            }

            else -> {
                // Save the current look under the entered name
                val activity = target as SettingsActivity
                val store = WidgetSettingsStore(activity, 0)
                val name = input.text.toString().trim()
                val draft = activity.currentDraft()
                if (name.isEmpty() || name.length > 32) {
                    input.error = "Enter a name; at 20 looks, replace an existing name or delete one."
                    return
                }
                val saved = store.loadStyles().toMutableList()
                // Names compare case-insensitively, so saving "Night" over a stored "night"
                // replaces that entry in place and keeps its position in the list.
                val existing = saved.indexOfFirst { it.name.equals(name, ignoreCase = true) }.takeIf { it >= 0 }
                val normalized = draft.normalized()
                val item = WidgetPreset(name, normalized.theme, normalized.customColors, normalized.chartIntensity)
                if (existing != null) {
                    saved[existing] = item
                } else if (saved.size < 20) {
                    saved.add(item)
                } else {
                    input.error = "Enter a name; at 20 looks, replace an existing name or delete one."
                    return
                }
                store.saveStyles(saved)
                dialog.dismiss()
                activity.updateUi()
                Toast.makeText(activity, "Look saved on this device", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
