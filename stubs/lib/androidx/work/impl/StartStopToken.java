// Stand-in for WorkManager's StartStopToken: names the work a start or stop is for.
package androidx.work.impl;

public class StartStopToken {
    public final String workSpecId;

    public StartStopToken(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
