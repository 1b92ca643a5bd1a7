// Stand-in for androidx.work's workers: ListenableWorker with its Result, CoroutineWorker, WorkerParameters.
package androidx.work

import android.content.Context
import kotlinx.coroutines.Job

class WorkerParameters

abstract class ListenableWorker(appContext: Context, params: WorkerParameters) {
    val applicationContext: Context = appContext.applicationContext

    sealed class Result {
        /**
         * Carries no output Data, unlike WorkManager's Result.Success, which holds one (empty for
         * success()).
         */
        data object Success : Result()
        data object Retry : Result()
        data object Failure : Result()

        companion object {
            fun success(): Result = Success
            fun retry(): Result = Retry
            fun failure(): Result = Failure
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    /** The parent of the running doWork coroutine; cancelling it stops the work. */
    val job = Job()

    abstract suspend fun doWork(): Result

    companion object {
        /** Stops the worker's running coroutine, as when its work is cancelled. */
        @JvmStatic
        fun stopJob(worker: CoroutineWorker) {
            worker.job.cancel()
        }
    }
}
