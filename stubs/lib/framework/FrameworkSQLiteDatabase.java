// Stand-in for androidx.sqlite's framework database wrapper: runs SQL on the platform SQLiteDatabase b.
package framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import sqlite.SupportSQLiteDatabase;

public class FrameworkSQLiteDatabase implements SupportSQLiteDatabase {
    public final SQLiteDatabase b;

    public FrameworkSQLiteDatabase(SQLiteDatabase b) { this.b = b; }

    public Cursor query(String sql) { return b.rawQuery(sql, null); }

    @Override
    public Cursor f0(String sql) { return query(sql); }

    public void execSQL(String sql) { b.execSQL(sql); }

    public Cursor executeQuery(H.f_2 query) { return executeQuery(query, null); }

    public Cursor executeQuery(H.f_2 query, CancellationSignal signal) { return b.rawQuery(query.getSql(), null, signal); }
}
