// Stand-in for Room's DatabaseConfiguration: the migration settings the open helper reads.
package androidx.room;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import migration.Migration;

public class DatabaseConfiguration {
    public final MigrationContainer migrationContainer;
    public final boolean requireMigration, allowDestructiveMigrationOnDowngrade;
    /** Versions rebuilt instead of migrated. */
    public final Set<Integer> migrationNotRequiredFrom;

    public DatabaseConfiguration(MigrationContainer migrationContainer, boolean requireMigration,
            boolean allowDestructiveMigrationOnDowngrade, Set<Integer> migrationNotRequiredFrom) {
        this.migrationContainer = migrationContainer;
        this.requireMigration = requireMigration;
        this.allowDestructiveMigrationOnDowngrade = allowDestructiveMigrationOnDowngrade;
        this.migrationNotRequiredFrom = migrationNotRequiredFrom;
    }

    /** Migrations keyed by start version, then by end version. */
    public static class MigrationContainer {
        public final LinkedHashMap<Integer, TreeMap<Integer, Migration>> migrations = new LinkedHashMap<>();
    }
}
