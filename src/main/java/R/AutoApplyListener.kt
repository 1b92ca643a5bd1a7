package R

import android.widget.CompoundButton
import com.alnefen.livewidget.SettingsActivity

/** Refreshes the screen when a switch changes, once the screen is ready */
class AutoApplyListener(private val activity: SettingsActivity): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        // Changes made before initialized is set do not call updateUi.
        if (activity.initialized) activity.updateUi()
    }
}
