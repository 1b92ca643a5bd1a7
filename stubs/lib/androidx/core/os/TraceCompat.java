// Stand-in for androidx.core's TraceCompat: begins and ends a trace section.
package androidx.core.os;

import android.os.Trace;

public final class TraceCompat {
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
