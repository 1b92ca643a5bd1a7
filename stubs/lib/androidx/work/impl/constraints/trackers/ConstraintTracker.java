// Stand-in for WorkManager's ConstraintTracker: passes its current state to the listeners.
package androidx.work.impl.constraints.trackers;

import java.util.List;
import java.util.function.Consumer;

public class ConstraintTracker<T> {
    public T state;

    /** Each listener receives the tracker's current state. */
    public static void notifyListeners(List<?> listeners, ConstraintTracker<?> tracker) {
        for (Object listener : listeners) {
            ((Consumer<Object>) listener).accept(tracker.state);
        }
    }
}
