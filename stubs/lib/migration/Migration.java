// Stand-in for Room's Migration: one schema step, applied to the database.
package migration;

import sqlite.SupportSQLiteDatabase;

/**
 * Has no start or end version, unlike Room's Migration.
 */
public interface Migration {
    void migrate(SupportSQLiteDatabase db);
}
