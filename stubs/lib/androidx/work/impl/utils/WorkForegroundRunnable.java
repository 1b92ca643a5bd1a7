// Stand-in for WorkManager's WorkForegroundRunnable: completes with the foreground info it fetched.
package androidx.work.impl.utils;

import androidx.work.impl.utils.futures.SettableFuture;

public class WorkForegroundRunnable {
    public Object foregroundInfo;

    public static void setForegroundInfo(WorkForegroundRunnable runnable, SettableFuture<?> future) {
        ((SettableFuture<Object>) future).set(runnable.foregroundInfo);
    }
}
