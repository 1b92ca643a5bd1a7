/*
 * Runs one deferred call chosen by kind, with its two arguments cast to the types that branch
 * needs. Kinds 0 to 5 forward to WorkManager and Room helpers, and any other kind hands a Typeface
 * to a FontLoadListener. An argument of the wrong type makes the cast throw ClassCastException
 * when run() is called, not when the task is built.
 */
package app.tasks

import android.graphics.Typeface
import androidx.concurrent.futures.CallbackToFutureAdapter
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
    override fun run() {
        when (kind) {
            0 -> ConstraintTrackingWorker.completeWork(first as ConstraintTrackingWorker, second as CallbackToFutureAdapter.Completer)
            1 -> {
                // Kind 1 wraps one task submitted to a TransactionExecutor, and the executor is
                // told to schedule its next task when this one ends.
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
            2 -> WorkerWrapper.setResult(first as WorkerWrapper, second as CallbackToFutureAdapter.Completer)
            3 -> TimeLimiter.timeout(first as TimeLimiter, second as StartStopToken)
            4 -> ConstraintTracker.notifyListeners(first as List<*>, second as ConstraintTracker<*>)
            5 -> WorkForegroundRunnable.setForegroundInfo(first as WorkForegroundRunnable, second as SettableFuture<*>)
            else -> {
                (first as FontLoadListener).onFontRetrieved(second as Typeface)
            }
        }
    }
}
