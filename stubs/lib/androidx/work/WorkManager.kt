// Stand-in for androidx.work's WorkManager (and work-runtime-ktx's request builders): unique one-time
// work runs its worker at once on the calling thread, and again on a timer after the default
// exponential backoff (30 s, doubling, at most 5 h) while it asks to retry; unique periodic work runs
// on a background timer.
package androidx.work

import android.content.Context
import java.util.Timer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.concurrent.timerTask
import kotlinx.coroutines.runBlocking

enum class ExistingWorkPolicy { REPLACE, KEEP }

enum class ExistingPeriodicWorkPolicy { KEEP, UPDATE }

enum class OutOfQuotaPolicy { RUN_AS_NON_EXPEDITED_WORK_REQUEST }

class WorkInfo(val state: State) {
    enum class State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, CANCELLED;

        val isFinished get() = this == SUCCEEDED || this == FAILED || this == CANCELLED
    }
}

abstract class WorkRequest(val workerClass: Class<out ListenableWorker>)

class OneTimeWorkRequest(workerClass: Class<out ListenableWorker>) : WorkRequest(workerClass) {
    class Builder(private val workerClass: Class<out ListenableWorker>) {
        /** Every one-time work here runs at once, so an expedited one is no different. */
        fun setExpedited(policy: OutOfQuotaPolicy) = this

        fun build() = OneTimeWorkRequest(workerClass)
    }
}

class PeriodicWorkRequest(workerClass: Class<out ListenableWorker>, val intervalMillis: Long) : WorkRequest(workerClass) {
    class Builder(private val workerClass: Class<out ListenableWorker>, private val intervalMillis: Long) {
        fun build() = PeriodicWorkRequest(workerClass, intervalMillis)
    }
}

inline fun <reified W : ListenableWorker> OneTimeWorkRequestBuilder() = OneTimeWorkRequest.Builder(W::class.java)

inline fun <reified W : ListenableWorker> PeriodicWorkRequestBuilder(repeatInterval: Long, unit: TimeUnit) =
    PeriodicWorkRequest.Builder(W::class.java, unit.toMillis(repeatInterval))

class WorkManager private constructor(private val context: Context) {
    /** One unique work: its request, state, timer (periodic or retry), retries and the worker of its latest run. */
    class Work(val request: WorkRequest) {
        @Volatile var state = WorkInfo.State.ENQUEUED
        var timer: Timer? = null
        var retries = 0
        @Volatile var worker: ListenableWorker? = null
    }

    val works = LinkedHashMap<String, Work>()

    fun enqueueUniqueWork(name: String, policy: ExistingWorkPolicy, request: OneTimeWorkRequest) {
        run(replace(name, policy == ExistingWorkPolicy.KEEP, request) ?: return)
    }

    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        // UPDATE here cancels the old work, even mid-run, and starts anew; WorkManager updates
        // pending work in place and lets a running one finish.
        val work = replace(name, policy == ExistingPeriodicWorkPolicy.KEEP, request) ?: return
        // The first run comes one interval after enqueueing, and short intervals stay as given;
        // WorkManager runs periodic work at once and raises intervals below 15 minutes to 15.
        work.timer = Timer(name, true).apply {
            schedule(timerTask { run(work) }, request.intervalMillis, request.intervalMillis)
        }
    }

    @Synchronized
    fun cancelUniqueWork(name: String) {
        works[name]?.let(::stop)
    }

    @Synchronized
    fun getWorkInfosForUniqueWork(name: String): Future<List<WorkInfo>> =
        CompletableFuture.completedFuture(listOfNotNull(works[name]?.let { WorkInfo(it.state) }))

    /** The new work under name, or null when keep finds unfinished work there. */
    @Synchronized
    private fun replace(name: String, keep: Boolean, request: WorkRequest): Work? {
        val existing = works[name]
        if (keep && existing != null && !existing.state.isFinished) return null
        existing?.let(::stop)
        return Work(request).also { works[name] = it }
    }

    private fun stop(work: Work) {
        work.timer?.cancel()
        work.state = WorkInfo.State.CANCELLED
        (work.worker as? CoroutineWorker)?.let { CoroutineWorker.stopJob(it) }
    }

    private fun run(work: Work) {
        // Only CoroutineWorker classes run here, and others fail the cast; WorkManager runs any
        // ListenableWorker.
        val worker = work.request.workerClass
            .getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters()) as CoroutineWorker
        work.worker = worker
        work.state = WorkInfo.State.RUNNING
        val result = try {
            runBlocking(worker.job) { worker.doWork() }
        } catch (e: Exception) {
            // A cancelled run ends here too, and its work stays cancelled.
            ListenableWorker.Result.failure()
        }
        synchronized(this) {
            if (work.state == WorkInfo.State.CANCELLED) return
            work.state = when {
                result == ListenableWorker.Result.retry() || work.request is PeriodicWorkRequest -> WorkInfo.State.ENQUEUED
                result == ListenableWorker.Result.success() -> WorkInfo.State.SUCCEEDED
                else -> WorkInfo.State.FAILED
            }
            if (work.request is OneTimeWorkRequest) {
                work.timer?.cancel()
                work.timer = if (result != ListenableWorker.Result.retry()) null else Timer(true).apply {
                    schedule(timerTask { run(work) }, (BACKOFF_MILLIS shl minOf(work.retries++, 10)).coerceAtMost(MAX_BACKOFF_MILLIS))
                }
            }
        }
    }

    companion object {
        private const val BACKOFF_MILLIS = 30_000L
        private const val MAX_BACKOFF_MILLIS = 5 * 60 * 60_000L
        private var instance: WorkManager? = null

        /** One WorkManager for each application; a new application's stops the timers of the one before. */
        @Synchronized
        fun getInstance(context: Context): WorkManager =
            instance?.takeIf { it.context === context.applicationContext }
                ?: WorkManager(context.applicationContext).also { fresh ->
                    instance?.works?.values?.forEach { it.timer?.cancel() }
                    instance = fresh
                }
    }
}
