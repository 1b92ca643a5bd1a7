// Stand-in for Room's open-helper delegate, which the generated database code supplies.
package androidx.room;

import sqlite.SupportSQLiteDatabase;

public abstract class x_2 {
    public abstract void createAllTables(SupportSQLiteDatabase db);
    public abstract void dropAllTables(SupportSQLiteDatabase db);
    public abstract void onCreate(SupportSQLiteDatabase db);
    public abstract void onOpen(SupportSQLiteDatabase db);
    public abstract void onPreMigrate(SupportSQLiteDatabase db);
    public abstract void onPostMigrate(SupportSQLiteDatabase db);
    public abstract ValidationResult onValidateSchema(SupportSQLiteDatabase db);

    /** a: whether the schema is valid; b: the expected/found message when it is not. */
    public static class ValidationResult {
        public final boolean a;
        public final String b;

        public ValidationResult(boolean a, String b) { this.a = a; this.b = b; }
    }
}
