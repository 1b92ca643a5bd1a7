// Stand-in for androidx.sqlite's database interface: a query from plain SQL.
package H;

import android.database.Cursor;

public interface a_2 {
    Cursor f0(String sql);
}
