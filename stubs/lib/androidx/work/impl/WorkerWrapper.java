// Stand-in for WorkManager's WorkerWrapper: hands the finished worker's result on.
package androidx.work.impl;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class WorkerWrapper {
    public Object result;

    public static void setResult(WorkerWrapper wrapper, CallbackToFutureAdapter.Completer completer) {
        completer.set(wrapper.result);
    }
}
