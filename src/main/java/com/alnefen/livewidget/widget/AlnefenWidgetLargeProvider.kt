/*
 * Hosts the large-size home-screen widget: launcher lifecycle callbacks keep the shared background
 * refresh scheduled through WidgetRefresher and redraw each placed instance. All drawing goes
 * through updateAllWidgets. It reads each instance's current size options and passes them to
 * WidgetRenderer with largeSize set, so resizes and regular updates render the same way. A
 * broadcast carrying this class's own refresh action starts an immediate refresh.
 */
package com.alnefen.livewidget.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.work.WorkManager

import refresh.WidgetRefresher

class AlnefenWidgetLargeProvider : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        WidgetRefresher.scheduleUpdates(context, highPriority = false)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Scheduling is requested on every update, not only in onEnabled, before the instances are
        // redrawn.
        WidgetRefresher.scheduleUpdates(context, highPriority = false)
        updateAllWidgets(context, appWidgetManager, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // Only the resized instance is redrawn, using its new size options.
        updateAllWidgets(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDisabled(context: Context) {
        // Another widget size may still be placed; cancel the shared work only
        // when no widget remains.
        if (!WidgetRefresher.hasActiveWidgets(context)) {
            // Only work enqueued under these exact unique names is cancelled.
            WorkManager.getInstance(context).cancelUniqueWork("alnefen_widget_update")
            WorkManager.getInstance(context).cancelUniqueWork("alnefen_widget_initial_update")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first lets AppWidgetProvider dispatch the standard widget broadcasts to
        // the callbacks above.
        super.onReceive(context, intent)
        if (intent.action == ACTION_REFRESH) {
            WidgetRefresher.refreshNow(context, highPriority = false)
        }
    }

    companion object {
        const val ACTION_REFRESH = "com.alnefen.livewidget.REFRESH_LARGE"

        fun updateAllWidgets(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
        ) {
            appWidgetIds.forEach { appWidgetId ->
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                // Bundle.getInt yields 0 when the launcher has supplied no size for this instance.
                val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                appWidgetManager.updateAppWidget(
                    appWidgetId,
                    WidgetRenderer.views(context, largeSize = true, minHeightDp = minHeight, minWidthDp = minWidth)
                )
            }
        }
    }
}
