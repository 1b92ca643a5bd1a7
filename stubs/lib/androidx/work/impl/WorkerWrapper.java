// Stand-in for WorkManager's WorkerWrapper: hands the finished worker's result on.
package androidx.work.impl;

public class WorkerWrapper {
    public Object result;

    public static void a(WorkerWrapper wrapper, Q.a_2 completer) {
        completer.b(wrapper.result);
    }
}
