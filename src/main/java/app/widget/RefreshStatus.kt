/*
 * Records the last refresh attempt (start time, phase and currency) and turns it into the short
 * status text shown for the selected currency.
 */
package app.widget

data class RefreshStatus(val attemptTime: Long, val phase: String, val currency: String) {
    // A queued or running refresh only counts as pending for two minutes after it started
    fun isPendingAt(now: Long = System.currentTimeMillis()) = phase in listOf("queued", "running") &&
        attemptTime > 0 &&
        now >= attemptTime &&
        now - attemptTime < 120_000L

    /**
     * Checks run in order: another currency's status gives a load prompt unless it is idle or
     * queued, then a stale queued or running phase gives a retry prompt; e.g. running at 0,
     * checked at 130000, gives Tap to retry.
     */
    fun statusLabel(selectedCurrency: String, now: Long): String {
        if (currency != selectedCurrency && phase !in listOf("idle", "queued")) return "Tap to load $selectedCurrency"
        if (phase in listOf("queued", "running") && !isPendingAt(now)) return "Tap to retry"
        return when (phase) {
            "running" -> "Refreshing…"
            "queued" -> "Update queued"
            "complete" -> "Readings updated"
            "partial" -> "Some feeds delayed · cached readings kept"
            "offline" -> "Offline · saved readings kept · tap to retry"
            "interrupted" -> "Update interrupted · tap to retry"
            "unavailable" -> "Update unavailable · cached readings kept"
            else -> "Tap to refresh"
        }
    }
}
