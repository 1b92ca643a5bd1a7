// Stand-in for androidx.sqlite's framework database wrapper, as the open helper caches it.
package I;

import android.database.sqlite.SQLiteDatabase;
import framework.FrameworkSQLiteDatabase;

public class c_2 extends FrameworkSQLiteDatabase {
    public c_2(SQLiteDatabase db) { super(db); }
}
