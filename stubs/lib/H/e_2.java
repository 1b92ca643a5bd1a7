// Stand-in for androidx.sqlite's framework program: binds arguments onto a platform SQLite statement.
package H;

import android.database.sqlite.SQLiteProgram;

public class e_2 {
    private final SQLiteProgram p;

    public e_2(SQLiteProgram p) { this.p = p; }

    public void U(int index) { p.bindNull(index); }
    public void S(int index, byte[] value) { p.bindBlob(index, value); }
    public void W(int index, double value) { p.bindDouble(index, value); }
    public void A(int index, long value) { p.bindLong(index, value); }
    public void x(int index, String value) { p.bindString(index, value); }
}
