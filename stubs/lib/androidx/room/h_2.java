// Stand-in for Room's DatabaseConfiguration: the migration settings the open helper reads.
package androidx.room;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import migration.Migration;

public class h_2 {
    public final MigrationContainer d;
    /** j: migration required; k: destructive migration allowed on downgrade; l: versions rebuilt instead of migrated. */
    public final boolean j, k;
    public final Set<Integer> l;

    public h_2(MigrationContainer d, boolean j, boolean k, Set<Integer> l) { this.d = d; this.j = j; this.k = k; this.l = l; }

    /** Migrations keyed by start version, then by end version. */
    public static class MigrationContainer {
        public final LinkedHashMap<Integer, TreeMap<Integer, Migration>> migrations = new LinkedHashMap<>();
    }
}
