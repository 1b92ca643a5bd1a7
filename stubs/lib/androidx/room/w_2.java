// Stand-in for Room's RoomDatabase: runs queries on the wrapped database.
package androidx.room;

import android.database.Cursor;
import android.os.CancellationSignal;
import framework.FrameworkSQLiteDatabase;

public class w_2 {
    private final FrameworkSQLiteDatabase db;

    public w_2(FrameworkSQLiteDatabase db) { this.db = db; }

    public Cursor query(H.f_2 query, CancellationSignal signal) { return db.executeQuery(query, signal); }
}
