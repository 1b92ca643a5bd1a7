/*
 * Adapts a list of strings to spinner rows styled from the settings activity's theme. The base
 * adapter inflates the platform drop-down layout for both the closed view and each drop-down row,
 * and both then pass through one styling step. Only the closed view gains the arrow suffix.
 */
package R

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.alnefen.livewidget.SettingsActivity

/** [ArrayAdapter] for settings spinners, styled after the activity's theme, with a down-arrow marker on the selected item. */
class SettingsSpinnerAdapter(
    private val activity: SettingsActivity,
    items: List<String>,
) : ArrayAdapter<String>(
    activity,
    android.R.layout.simple_spinner_dropdown_item,
    items,
) {

    private fun styleDropDownView(view: View): TextView {
        // The cast holds because the constructor passes the platform drop-down item layout, whose
        // root is a TextView, for both kinds of view.
        val row = view as TextView
        row.setTextColor(activity.textColor())
        row.textSize = 15f
        row.typeface = Typeface.MONOSPACE
        row.setBackgroundColor(
            when {
                // X-ray is tested before light, so it wins when both report true.
                activity.isXrayTheme() -> Color.rgb(24, 24, 24)
                activity.isLightTheme() -> Color.rgb(226, 245, 243)
                else -> Color.rgb(18, 40, 53)
            },
        )
        return row
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        styleDropDownView(super.getDropDownView(position, convertView, parent))

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = styleDropDownView(super.getView(position, convertView, parent))
        row.text = "${getItem(position)}  ▾"
        return row
    }
}
