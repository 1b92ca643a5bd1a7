// Stand-in for androidx.sqlite's framework database wrapper: runs SQL on the platform SQLiteDatabase delegate.
package framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import sqlite.SupportSQLiteDatabase;
import sqlite.SupportSQLiteQuery;

public class FrameworkSQLiteDatabase implements SupportSQLiteDatabase {
    public final SQLiteDatabase delegate;

    public FrameworkSQLiteDatabase(SQLiteDatabase delegate) { this.delegate = delegate; }

    @Override
    public Cursor query(String sql) { return delegate.rawQuery(sql, null); }

    public void execSQL(String sql) { delegate.execSQL(sql); }

    public Cursor executeQuery(SupportSQLiteQuery query) { return executeQuery(query, null); }

    /**
     * Runs the SQL with no bound arguments, whereas androidx binds the query's arguments through
     * bindTo before running it.
     */
    public Cursor executeQuery(SupportSQLiteQuery query, CancellationSignal signal) { return delegate.rawQuery(query.getSql(), null, signal); }
}
