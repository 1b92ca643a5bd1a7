/*
 * Maps a numeric kind to one settings-screen action: applying settings with or without a pin
 * request, opening color pickers for the three main colors, resetting colors, saving a look,
 * presenting presets, refreshing now, or opening a web page. Color changes replace the activity's
 * palette and are followed by updateUi.
 */
package R

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.InputFilter
import android.widget.EditText
import com.alnefen.livewidget.SettingsActivity
import refresh.WidgetRefresher
import widget.util.WidgetUtils
import app.widget.WidgetColors

/** Action to perform */
class SettingsAction(private val activity: SettingsActivity, private val kind: Int): () -> Unit {
    /**
     * Kinds not listed fall to the last branch, which applies settings and then calls
     * requestPin(activity, false).
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                SettingsActivity.applySettings(activity)
                SettingsActivity.requestPin(activity, true)
            }

            // Each picker starts at the current palette value; IntSettingSetter kinds 0, 1 and 2
            // write background, text and accent.
            1 -> WidgetUtils.showColorPickerDialog(activity, "Background color", activity.palette.background, IntSettingSetter(activity, 0))
            2 -> WidgetUtils.showColorPickerDialog(activity, "Text color", activity.palette.text, IntSettingSetter(activity, 1))
            3 -> WidgetUtils.showColorPickerDialog(activity, "Accent color", activity.palette.accent, IntSettingSetter(activity, 2))
            4 -> {
                // Clear the optional colors, keep background, text and accent
                activity.palette = activity.palette.copy(clock = null, price = null, chart = null, network = null)
                activity.updateUi()
            }

            5 -> {
                // Default colors
                activity.palette = WidgetColors()
                activity.updateUi()
            }

            6 -> {
                // Save look
                val view = EditText(activity).apply {
                    id = 2131230863
                    hint = "Look name"
                    setSingleLine()
                    // Caps input at 32 characters, the same limit that EntryClickListener checks.
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(32))
                }
                val dialog = AlertDialog.Builder(activity)
                    .setTitle("Save this look")
                    .setMessage("Save up to 20 looks. Using an existing name replaces that look.")
                    .setView(view)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Save look", null)
                    .create()
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    EntryClickListener(activity, view, dialog)
                )
            }

            7 -> SettingsActivity.presentPreset(activity, false)
            8 -> SettingsActivity.presentPreset(activity, true)
            9 -> SettingsActivity.applySettings(activity)
            10 -> {
                WidgetRefresher.refreshNow(activity, false)
                // The screen is redrawn right after the refresh call returns.
                activity.updateUi()
            }

            // Opens the page in an app that handles ACTION_VIEW for web URIs.
            11 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://maker.example/widget/releases")))
            12 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://maker.example/widget/privacy/")))
            else -> {
                SettingsActivity.applySettings(activity)
                SettingsActivity.requestPin(activity, false)
            }
        }
    }
}
