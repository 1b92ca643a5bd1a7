// Stand-in for WorkManager's TimeLimiter: stops work whose time ran out.
package androidx.work.impl.background.greedy;

import androidx.work.impl.StartStopToken;

import java.util.HashSet;
import java.util.Set;

public class TimeLimiter {
    public final Set<String> stopped = new HashSet<>();

    /** The timeout of token's work: that work is stopped. */
    public static void timeout(TimeLimiter limiter, StartStopToken token) {
        // Only records the id; no running work is actually stopped here.
        limiter.stopped.add(token.workSpecId);
    }
}
