package widget.util

import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import framework.FrameworkSQLiteDatabase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import widget.util.WidgetUtils.Companion as U

@RunWith(RobolectricTestRunner::class)
class WidgetUtilsSqlTest {
    private val db = SQLiteDatabase.create(null)

    @Test
    fun placeholdersAndBindingInsertEveryType() {
        db.execSQL("CREATE TABLE t(a, b, c, d, e, f, g, h)")
        val sql = StringBuilder("INSERT INTO t VALUES(")
        // Eight placeholders are joined by commas with none leading, and a count of 0 appends
        // nothing.
        U.appendPlaceholders(sql, 8)
        assertEquals("INSERT INTO t VALUES(?,?,?,?,?,?,?,?", sql.toString())
        U.appendPlaceholders(sql.append(")"), 0)
        val st = db.compileStatement(sql.toString())
        // Each value is bound by its type: null as NULL, bytes as a blob, Float and Double as
        // reals, Long and Int as integers, a String as text, and true as 1.
        U.bindStatementArgs(framework.FrameworkSQLiteProgram(st), arrayOf(null, byteArrayOf(7), 1.5f, 2.5, 3L, 4, "s", true))
        st.executeInsert()
        db.rawQuery("SELECT typeof(a), hex(b), c, d, e, f, g, h FROM t", null).use {
            it.moveToFirst()
            assertEquals(listOf("null", "07", "1.5", "2.5", "3", "4", "s", "1"), (0..7).map(it::getString))
        }
        // An unbindable value is named by its 1-based position, so Any() at array index 1 is
        // reported as "index 2".
        val e = assertThrows(IllegalArgumentException::class.java) { U.bindStatementArgs(framework.FrameworkSQLiteProgram(st), arrayOf(1, Any())) }
        assertTrue(e.message!!.contains("at index 2"))
    }

    @Test
    fun columnLookupTriesBackquotedNameThenThrows() {
        val c = MatrixCursor(arrayOf("a", "`id`"))
        assertEquals(0, U.getColumnIndexOrThrow(c, "a"))
        // A plain name that is not found is tried again in backquotes, so "id" finds `id`.
        assertEquals(1, U.getColumnIndexOrThrow(c, "id"))
        assertEquals(-1, U.findColumnIndex(c, "x"))
        val e = assertThrows(IllegalArgumentException::class.java) { U.getColumnIndexOrThrow(c, "x") }
        assertEquals("column 'x' does not exist. Available columns: a, `id`", e.message)
    }

    @Test
    fun queryCopiesOnlyWhenWindowHoldsFewerRows() {
        val room = androidx.room.RoomDatabase(FrameworkSQLiteDatabase(db))
        val big = persistence.SimpleSQLiteQuery(
            "WITH r(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM r WHERE n < 4) SELECT n, zeroblob(900000) b, NULL z FROM r")
        // Four 900 000-byte blobs do not fit one cursor window, so when copying is asked for, all
        // rows come back in a MatrixCursor. Without the flag, or when the result fits, no
        // MatrixCursor is made.
        U.queryWithCopy(room, big, true).use {
            assertTrue(it is MatrixCursor)
            assertEquals(4, it.count)
            it.moveToLast()
            assertEquals("4 900000 null", "${it.getLong(0)} ${it.getBlob(1).size} ${it.getString(2)}")
        }
        U.queryWithCopy(room, big, false).use { assertFalse(it is MatrixCursor) }
        U.queryWithCopy(room, persistence.SimpleSQLiteQuery("SELECT 1"), true).use { assertFalse(it is MatrixCursor) }
    }

    @Test
    fun readsForeignKeysAndIndexColumns() {
        db.execSQL("CREATE TABLE p(x, y, z, PRIMARY KEY(x, y))")
        db.execSQL("CREATE TABLE c(a, b, d, FOREIGN KEY(a, b) REFERENCES p(x, y), FOREIGN KEY(d) REFERENCES p(z))")
        val fks = db.rawQuery("PRAGMA foreign_key_list(c)", null).use(U::readForeignKeys)
        // Keys come back ordered by id, then by seq within a key.
        assertEquals(listOf("0 0 d z", "1 0 a x", "1 1 b y"), fks.map { "${it.id} ${it.seq} ${it.from} ${it.to}" })
        val rows = MatrixCursor(arrayOf("id", "seq", "from", "to"))
        // Rows given with ids 1, 0, 0 and seq 1, 0, -1 sort to f2, f1, f0.
        listOf(1, 0, 0).forEachIndexed { i, id -> rows.addRow(arrayOf<Any>(id, 1 - i, "f$i", "t")) }
        assertEquals(listOf("f2", "f1", "f0"), U.readForeignKeys(rows).map { it.from })
        db.execSQL("CREATE UNIQUE INDEX i ON c(b DESC, a)")
        // The columns keep the index's order, b before a, each with its own direction.
        val index = U.readIndexInfo(FrameworkSQLiteDatabase(db), "i", true)!!
        assertEquals(listOf("i", true, listOf("b", "a"), listOf("DESC", "ASC")),
            listOf(index.name, index.unique, index.columns, index.orders))
        // A cursor with no rows gives null.
        assertNull(U.readIndexInfo({ MatrixCursor(arrayOf("seqno", "cid", "name")) }, "i", false))
    }
}
