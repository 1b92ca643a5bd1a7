// Stand-in for Room's RoomOpenHelper.Delegate, which the generated database code supplies.
package androidx.room;

import sqlite.SupportSQLiteDatabase;

public abstract class RoomOpenHelperDelegate {
    public abstract void createAllTables(SupportSQLiteDatabase db);
    public abstract void dropAllTables(SupportSQLiteDatabase db);
    public abstract void onCreate(SupportSQLiteDatabase db);
    public abstract void onOpen(SupportSQLiteDatabase db);
    public abstract void onPreMigrate(SupportSQLiteDatabase db);
    public abstract void onPostMigrate(SupportSQLiteDatabase db);
    public abstract ValidationResult onValidateSchema(SupportSQLiteDatabase db);

    public static class ValidationResult {
        public final boolean isValid;
        /** The expected/found message when the schema is not valid. */
        public final String expectedFoundMsg;

        public ValidationResult(boolean isValid, String expectedFoundMsg) { this.isValid = isValid; this.expectedFoundMsg = expectedFoundMsg; }
    }
}
