// Stand-in for androidx TraceCompat: a begins a trace section, b ends it.
package t;

import android.os.Trace;

public final class d {
    public static void a(String name) {
        Trace.beginSection(name);
    }

    public static void b() {
        Trace.endSection();
    }
}
