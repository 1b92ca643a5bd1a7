// Stand-in for WorkManager's PreferenceUtils mapping: a stored Long, 0 when absent.
package androidx.work.impl.utils;

public class PreferenceUtils {
    public static Long valueOrZero(Long value) {
        return value != null ? value : 0L;
    }
}
