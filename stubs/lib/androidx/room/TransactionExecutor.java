// Stand-in for Room's transaction executor: scheduleNext() schedules the next queued task.
package androidx.room;

public class TransactionExecutor {
    public int scheduled;

    /**
     * Only counts; Room's runs the next queued task.
     */
    public synchronized void scheduleNext() {
        scheduled++;
    }
}
