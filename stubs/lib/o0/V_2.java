// Stand-in for a ConstraintTrackingWorker's delegate: the work it runs once constraints are met.
package o0;

public class V_2 {
    public boolean started;
}
