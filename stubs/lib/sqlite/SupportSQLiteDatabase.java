// Stand-in for androidx.sqlite's database interface: a query from plain SQL.
package sqlite;

import android.database.Cursor;

public interface SupportSQLiteDatabase {
    Cursor query(String sql);
}
