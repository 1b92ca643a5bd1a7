package tasks

import com.alnefen.livewidget.SettingsActivity

/** Re-renders the settings screen, then posts itself again after [minutes] on the screen's handler */
class PeriodicRefresher(private val minutes: Int, private val activity: SettingsActivity): Runnable {
    override fun run() {
        activity.updateUi()
        activity.uiHandler.postDelayed(this, minutes * 60_000L)
    }
}
