// Stand-in for WorkManager's ConstraintTrackingWorker: runs its delegate only while its constraints are met.
package androidx.work.impl.workers;

import o0.V_2;

public class ConstraintTrackingWorker {
    public final V_2 delegate = new V_2();
    public boolean constraintsMet;
    public boolean setUp;

    /** Starts the delegate. */
    public static void a(V_2 delegate) {
        delegate.started = true;
    }

    /** Sets up the tracking, then starts the delegate when the constraints are met. */
    public static void b(ConstraintTrackingWorker worker) {
        worker.setUp = true;
        if (worker.constraintsMet) a(worker.delegate);
    }

    /** Completes with "retry" while the constraints are unmet, otherwise with the delegate's start. */
    public static void c(ConstraintTrackingWorker worker, Q.a_2 completer) {
        completer.b(worker.constraintsMet ? "success" : "retry");
    }
}
