// Stand-in for a ConstraintTrackingWorker's delegate: the work it runs once constraints are met.
package androidx.work.impl.workers;

public class DelegateWorker {
    public boolean started;
}
