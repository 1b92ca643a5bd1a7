package app.tasks

import android.graphics.Typeface
import androidx.room.TransactionExecutor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import ui.FontLoadListener

/** A Runnable task with arbitrary arguments */
class ArgsRunnable(val kind: Int, val first: Any, val second: Any): Runnable {
    /**
     * Each kind expects first and second of the types its branch casts to; a mismatch throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> ConstraintTrackingWorker.c(first as ConstraintTrackingWorker, second as Q.a_2)
            1 -> {
                val runnable = first as Runnable
                val executor = second as TransactionExecutor
                // executor.scheduleNext() sits in finally, so it is called even when the wrapped
                // runnable throws.
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            2 -> WorkerWrapper.a(first as WorkerWrapper, second as Q.a_2)
            3 -> TimeLimiter.a(first as TimeLimiter, second as StartStopToken)
            4 -> ConstraintTracker.a(first as List<*>, second as ConstraintTracker<*>)
            5 -> WorkForegroundRunnable.a(first as WorkForegroundRunnable, second as SettableFuture<*>)
            else -> {
                (first as FontLoadListener).onFontRetrieved(second as Typeface)
            }
        }
    }
}
