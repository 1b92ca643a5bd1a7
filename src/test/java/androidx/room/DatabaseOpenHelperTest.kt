/*
 * Exercises the Room role of RoomOpenHelper against real in-memory SQLite databases under
 * Robolectric. A fake delegate records each hook it is handed in calls and creates a single table
 * t. Its validation result takes its validity from valid, which the tests flip. Each check reads
 * the identity row back through storedHash and compares thrown IllegalStateException messages
 * through fails and error.
 */
package androidx.room

import android.database.sqlite.SQLiteDatabase
import framework.FrameworkSQLiteDatabase
import migration.Migration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sqlite.SupportSQLiteDatabase
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
class DatabaseOpenHelperTest {
    private val hash = "7d73d21f1bd82c9e5268b6dcf9fde2cb"
    private val calls = mutableListOf<String>()
    private var valid = true
    /**
     * JUnit builds a new instance of this class for each test method, so every test starts with
     * its own empty database and an empty calls list.
     */
    private val db = newDb()

    private fun newDb() = FrameworkSQLiteDatabase(SQLiteDatabase.create(null))
    /**
     * viewOrConfiguration stays null unless a configuration is given, which onCreate and onOpen
     * never read. createAllTables adds table t, so a created database is no longer empty.
     */
    private fun helper(conf: DatabaseConfiguration? = null) = RoomOpenHelper().apply { viewOrConfiguration = conf; tintOrDelegate = object : RoomOpenHelperDelegate() {
        override fun createAllTables(db: SupportSQLiteDatabase) { calls += "create"; (db as FrameworkSQLiteDatabase).execSQL("CREATE TABLE IF NOT EXISTS t(a)") }
        override fun dropAllTables(db: SupportSQLiteDatabase) { calls += "drop" }
        override fun onCreate(db: SupportSQLiteDatabase) { calls += "onCreate" }
        override fun onOpen(db: SupportSQLiteDatabase) { calls += "onOpen" }
        override fun onPreMigrate(db: SupportSQLiteDatabase) { calls += "pre" }
        override fun onPostMigrate(db: SupportSQLiteDatabase) { calls += "post" }
        override fun onValidateSchema(db: SupportSQLiteDatabase) = ValidationResult(valid, "bad").also { calls += "validate" }
    } }
    private fun storedHash() = db.query("SELECT identity_hash FROM room_master_table").use { it.moveToFirst(); it.getString(0) }
    private fun fails(run: () -> Unit) = assertThrows(IllegalStateException::class.java, run).message!!
    private fun error(conf: DatabaseConfiguration?, from: Int, to: Int) = fails { helper(conf).onUpgrade(db, from, to) }

    @Test
    fun createsFreshDatabaseAndValidatesOnlyPrepackagedOne() {
        // The first database starts empty, so no "validate" entry appears in calls.
        helper().onCreate(db)
        assertEquals(listOf("create", "onCreate"), calls)
        assertEquals(hash, storedHash())
        valid = false
        // This database already has table old, so onCreate validates it, and with valid false it
        // throws.
        val old = newDb().apply { execSQL("CREATE TABLE old(x)") }
        assertEquals("Pre-packaged database has an invalid schema: bad", fails { helper().onCreate(old) })
    }

    @Test
    fun openChecksIdentity() {
        helper().onCreate(db)
        // Both accepted hashes open without throwing; any other value throws, with that value at
        // the end of the message.
        for (h in listOf(hash, "3071c8717539de5d5353f4c8cd59a032")) {
            db.execSQL("UPDATE room_master_table SET identity_hash = '$h'")
            helper().onOpen(db)
        }
        db.execSQL("UPDATE room_master_table SET identity_hash = 'x'")
        assertTrue(fails { helper().onOpen(db) }.endsWith("found: x"))
        // Dropping room_master_table sends onOpen down the branch that validates, post-migrates
        // and stamps.
        db.execSQL("DROP TABLE room_master_table")
        calls.clear()
        helper().onOpen(db)
        assertEquals(listOf("validate", "post", "onOpen"), calls)
        assertEquals(hash, storedHash())
    }

    @Test
    fun migrationTakesLargestStepsThenValidatesAndStampsIdentity() {
        val applied = mutableListOf<String>()
        val c = DatabaseConfiguration.MigrationContainer()
        // With these entries, the 1→4 upgrade walks 1→3→4 and the 4→1 downgrade walks 4→2→1, which
        // is the order applied records.
        for ((a, b) in listOf(1 to 2, 1 to 3, 1 to 5, 2 to 4, 3 to 4, 4 to 0, 4 to 2, 4 to 3, 2 to 1, 3 to 1))
            c.migrations.getOrPut(a) { TreeMap() }[b] = Migration { applied += "$a>$b" }
        val conf = DatabaseConfiguration(c, true, false, null)
        helper(conf).onUpgrade(db, 1, 4)
        assertEquals(listOf("pre", "validate", "post"), calls)
        assertEquals(hash, storedHash())
        helper(conf).onUpgrade(db, 4, 1)
        // Going from 1 to 6 takes 1→5, then finds nothing leaving 5, so no migration runs and the
        // missing-path error is thrown.
        assertTrue(error(conf, 1, 6).startsWith("A migration from 1 to 6 was required"))
        assertEquals(listOf("1>3", "3>4", "4>2", "2>1"), applied)
        // With validation failing, the 1→2 migration runs and the check after it throws.
        valid = false
        assertEquals("Migration didn't properly handle: bad", error(conf, 1, 2))
    }

    @Test
    fun destructiveFallbackOnlyWhereAllowedElseMissingPathError() {
        val c = DatabaseConfiguration.MigrationContainer()
        // Each of these three configurations allows a rebuild for a different reason: no migration
        // required, a downgrade with destructive downgrades allowed, and an old version listed in
        // the not-required set.
        helper(DatabaseConfiguration(c, false, false, null)).onUpgrade(db, 1, 2)
        helper(DatabaseConfiguration(c, true, true, null)).onUpgrade(db, 2, 1)
        helper(DatabaseConfiguration(c, true, false, setOf(1))).onUpgrade(db, 1, 2)
        assertEquals(List(3) { listOf("drop", "create") }.flatten(), calls)
        // Each case here misses every fallback: no configuration at all, an upgrade where only
        // downgrades may be destructive, a different listed version, and a downgrade that may not
        // be destructive.
        for ((conf, from) in listOf(null to 1, DatabaseConfiguration(c, true, true, null) to 1, DatabaseConfiguration(c, true, false, setOf(2)) to 1, DatabaseConfiguration(c, true, false, null) to 3))
            assertTrue(error(conf, from, 2).startsWith("A migration from $from to 2 was required but not found"))
        // calls still holds only the six entries from the rebuilds, so the failing cases called no
        // delegate hook.
        assertEquals(6, calls.size)
    }
}
