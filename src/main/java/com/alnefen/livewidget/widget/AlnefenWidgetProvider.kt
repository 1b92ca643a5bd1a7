/*
 * Hosts the small-size home-screen widget with the same lifecycle as the large provider; only its
 * refresh action and the largeSize flag passed to WidgetRenderer differ. Updates reschedule the
 * shared refresh work and redraw every given instance from its size options. Resizes redraw one
 * instance. Disabling cancels the shared work only once WidgetRefresher reports no active widget
 * of any size.
 */
package com.alnefen.livewidget.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.work.WorkManager

import refresh.WidgetRefresher

class AlnefenWidgetProvider : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        WidgetRefresher.scheduleUpdates(context, highPriority = false)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Rescheduling happens before drawing on each update, so the periodic work is requested
        // again even if rendering fails.
        WidgetRefresher.scheduleUpdates(context, highPriority = false)
        updateAllWidgets(context, appWidgetManager, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // Only the instance whose options changed is redrawn.
        updateAllWidgets(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDisabled(context: Context) {
        // Another widget size may still be on screen, so the shared work is cancelled only when
        // none remains.
        if (!WidgetRefresher.hasActiveWidgets(context)) {
            WorkManager.getInstance(context).cancelUniqueWork("alnefen_widget_update")
            WorkManager.getInstance(context).cancelUniqueWork("alnefen_widget_initial_update")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Only this provider's own action triggers a refresh; other broadcasts are left to super.
        if (intent.action == ACTION_REFRESH) {
            WidgetRefresher.refreshNow(context, highPriority = false)
        }
    }

    companion object {
        /**
         * Differs from the large provider's action, so each provider's check matches only its own
         * broadcasts.
         */
        const val ACTION_REFRESH = "com.alnefen.livewidget.REFRESH_SMALL"

        fun updateAllWidgets(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
        ) {
            appWidgetIds.forEach { appWidgetId ->
                val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                // A missing size option reads as 0 and is passed on unchanged.
                val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                appWidgetManager.updateAppWidget(
                    appWidgetId,
                    WidgetRenderer.views(context, largeSize = false, minHeightDp = minHeight, minWidthDp = minWidth)
                )
            }
        }
    }
}
