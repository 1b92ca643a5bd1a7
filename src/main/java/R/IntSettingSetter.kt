package R

import com.alnefen.livewidget.SettingsActivity

/** Sets one of the palette's main colors and updates the UI */
class IntSettingSetter(private val activity: SettingsActivity, private val kind: Int): (Int) -> Unit {
    override fun invoke(value: Int) {
        // kind 0 sets background, 1 sets text, and anything else sets accent. The palette is
        // replaced by a copy, then the UI refreshes.
        when (kind) {
            0 -> activity.palette = activity.palette.copy(background = value)
            1 -> activity.palette = activity.palette.copy(text = value)
            else -> activity.palette = activity.palette.copy(accent = value)
        }
        activity.updateUi()
    }
}
