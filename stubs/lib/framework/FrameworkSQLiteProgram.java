// Stand-in for androidx.sqlite's framework program: binds arguments onto a platform SQLite statement.
package framework;

import android.database.sqlite.SQLiteProgram;

/**
 * Unlike the androidx class, this one has no clearBindings or close.
 */
public class FrameworkSQLiteProgram {
    private final SQLiteProgram delegate;

    public FrameworkSQLiteProgram(SQLiteProgram delegate) { this.delegate = delegate; }

    public void bindNull(int index) { delegate.bindNull(index); }
    public void bindBlob(int index, byte[] value) { delegate.bindBlob(index, value); }
    public void bindDouble(int index, double value) { delegate.bindDouble(index, value); }
    public void bindLong(int index, long value) { delegate.bindLong(index, value); }
    public void bindString(int index, String value) { delegate.bindString(index, value); }
}
