/*
 * A repeating screen refresh: each run redraws and reposts the same instance, so it stops only
 * when that instance is removed from uiHandler.
 */
package tasks

import android.text.format.DateUtils
import com.alnefen.livewidget.SettingsActivity

/** Re-renders the settings screen, then posts itself again after [minutes] on the screen's handler */
class PeriodicRefresher(private val minutes: Int, private val activity: SettingsActivity): Runnable {
    override fun run() {
        activity.updateUi()
        // minutes is multiplied by a Long, so the delay is computed as a Long and large values
        // cannot overflow an Int.
        activity.uiHandler.postDelayed(this, minutes * DateUtils.MINUTE_IN_MILLIS)
    }
}
