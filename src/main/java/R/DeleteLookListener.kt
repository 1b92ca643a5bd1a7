/*
 * Dialog handler that removes a saved look from storage and then refreshes the settings screen.
 */
package R

import android.content.DialogInterface
import com.alnefen.livewidget.SettingsActivity
import app.widget.WidgetPreset
import app.widget.WidgetSettingsStore

/** Delete look listener */
class DeleteLookListener(
    private val activity: SettingsActivity,
    private val item: WidgetPreset
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, pos: Int) {
        val store = WidgetSettingsStore(activity, 0)
        // The name match is exact and case-sensitive, and every stored look with that name is
        // dropped.
        store.saveStyles(store.loadStyles().filter { it.name != item.name })
        activity.updateUi()
    }
}
