/*
 * Starts widget refreshes through WorkManager. scheduleUpdates keeps any existing periodic job and
 * any existing one-time refresh. refreshNow marks the status as queued, redraws the widgets and
 * replaces the pending one-time refresh. Both use the INITIAL_WORK name, so at most one one-time
 * refresh exists at a time.
 */
package refresh

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import app.widget.RefreshStatusStore
import app.widget.WidgetInstaller
import app.widget.WidgetSettingsStore
import com.alnefen.livewidget.widget.AlnefenWidgetLargeProvider
import com.alnefen.livewidget.widget.AlnefenWidgetProvider
import com.alnefen.livewidget.widget.WidgetRenderer
import com.alnefen.livewidget.worker.WidgetUpdateWorker

/** Schedules and starts the widgets' refresh work. */
object WidgetRefresher {
    private const val INITIAL_WORK = "alnefen_widget_initial_update"

    /** The periodic refresh is kept when already enqueued; the one-time refresh runs unless one is pending. */
    fun scheduleUpdates(context: Context, highPriority: Boolean) {
        WidgetInstaller.install(context, false)
        WorkManager.getInstance(context).enqueueUniqueWork(INITIAL_WORK, ExistingWorkPolicy.KEEP, refreshRequest(highPriority))
    }

    fun refreshNow(context: Context, highPriority: Boolean) {
        // Stores the queued status, together with the saved currency, before the widgets are
        // redrawn.
        RefreshStatusStore(context).save("queued", WidgetSettingsStore(context, 1).loadPreferences().currency)
        WidgetRenderer.updateAll(context)
        // REPLACE cancels any pending or running refresh under this name and enqueues this one.
        WorkManager.getInstance(context).enqueueUniqueWork(INITIAL_WORK, ExistingWorkPolicy.REPLACE, refreshRequest(highPriority))
    }

    /**
     * True when at least one widget of either size is placed.
     */
    fun hasActiveWidgets(context: Context): Boolean {
        val manager = AppWidgetManager.getInstance(context)
        return listOf(AlnefenWidgetProvider::class.java, AlnefenWidgetLargeProvider::class.java)
            .any { manager.getAppWidgetIds(ComponentName(context, it)).isNotEmpty() }
    }

    private fun refreshRequest(highPriority: Boolean) =
        OneTimeWorkRequestBuilder<WidgetUpdateWorker>().apply {
            // When highPriority is set the work is expedited; once the app's expedited quota is
            // used up it runs as ordinary work rather than failing to enqueue.
            if (highPriority) setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }.build()
}
