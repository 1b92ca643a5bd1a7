// Stand-in for Room's RoomDatabase: runs queries on the wrapped database.
package androidx.room;

import android.database.Cursor;
import android.os.CancellationSignal;
import framework.FrameworkSQLiteDatabase;
import sqlite.SupportSQLiteQuery;

public class RoomDatabase {
    private final FrameworkSQLiteDatabase db;

    public RoomDatabase(FrameworkSQLiteDatabase db) { this.db = db; }

    /**
     * Unlike Room's, this query is not refused on the main thread.
     */
    public Cursor query(SupportSQLiteQuery query, CancellationSignal signal) { return db.executeQuery(query, signal); }
}
