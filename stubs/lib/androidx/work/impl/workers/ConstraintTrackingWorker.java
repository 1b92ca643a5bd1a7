// Stand-in for WorkManager's ConstraintTrackingWorker: runs its delegate only while its constraints are met.
package androidx.work.impl.workers;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class ConstraintTrackingWorker {
    public final DelegateWorker delegate = new DelegateWorker();
    public boolean constraintsMet;
    public boolean setUp;

    /** Starts the delegate. */
    public static void startDelegate(DelegateWorker delegate) {
        delegate.started = true;
    }

    /** Sets up the tracking, then starts the delegate when the constraints are met. */
    public static void setupAndRunConstraintTrackingWork(ConstraintTrackingWorker worker) {
        worker.setUp = true;
        if (worker.constraintsMet) startDelegate(worker.delegate);
    }

    /** Completes with "retry" while the constraints are unmet, otherwise with the delegate's start. */
    public static void completeWork(ConstraintTrackingWorker worker, CallbackToFutureAdapter.Completer completer) {
        // Completes with plain strings, not ListenableWorker.Result values, and with "success"
        // without the delegate's own result, which the real worker passes on.
        completer.set(worker.constraintsMet ? "success" : "retry");
    }
}
