/*
 * Manages the single periodic WorkManager job, kept unique by WORK_NAME, that runs
 * WidgetUpdateWorker at the interval read from the saved settings.
 */
package app.widget

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.alnefen.livewidget.worker.WidgetUpdateWorker
import java.util.concurrent.TimeUnit

/** The periodic background refresh, run at the saved interval. */
object WidgetInstaller {
    const val WORK_NAME = "alnefen_widget_update"

    /**
     * True while any work under the name is not finished, meaning enqueued, running or blocked.
     * get() waits for WorkManager's answer, so this blocks the calling thread.
     */
    fun isInstalled(context: Context): Boolean =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK_NAME).get().any { !it.state.isFinished }

    /** With replace, an enqueued refresh takes the new interval; otherwise it is kept as it is. */
    fun install(context: Context, replace: Boolean) {
        // The interval is read at enqueue time, so a later settings change takes effect only
        // through install with replace or uninstall with reinstall. WorkManager raises intervals
        // below its 15-minute minimum.
        val minutes = WidgetSettingsStore(context, 1).loadPreferences().intervalMinutes
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME,
            if (replace) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<WidgetUpdateWorker>(minutes, TimeUnit.MINUTES).build()
        )
    }

    fun uninstall(context: Context, reinstall: Boolean) {
        // Cancelling first means the reinstall enqueues a fresh request rather than updating the
        // cancelled one.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        if (reinstall) install(context, true)
    }
}
