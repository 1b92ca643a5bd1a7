/*
 * Serves two roles through two untyped fields: it loads and tints an ImageView's drawable from
 * style attributes, and it runs the create, open and upgrade steps of a Room database. For the
 * database role, the caller puts a RoomOpenHelperDelegate in tintOrDelegate and, for onUpgrade, a
 * DatabaseConfiguration in viewOrConfiguration. onCreate, onOpen and onUpgrade then call the
 * delegate's hooks in a fixed order around schema validation and the identity row. onOpen clears
 * viewOrConfiguration, so any later onUpgrade on the same instance finds no configuration and
 * throws the missing-migration error. deleteDatabaseFile stands alone and removes a database file
 * by name.
 */
package androidx.room

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.widget.ImageView
import androidx.core.content.ContextCompat
import attrs.StyledAttributes
import compat.ImageViewCompat
import framework.FrameworkSQLiteDatabase
import migration.Migration
import persistence.SimpleSQLiteQuery
import sqlite.SupportSQLiteDatabase
import styleable.ImageViewStyleable
import view.ViewAttributeHelper
import widget.DrawableUtils
import widget.TintDrawableHelper
import widget.TintInfo
import java.io.File

/**
 * viewOrConfiguration holds the ImageView for applySupportImageTint() and loadFromAttributes(), and
 * the DatabaseConfiguration for onUpgrade(); tintOrDelegate holds a TintInfo or the
 * RoomOpenHelperDelegate to match. Each method casts them to the type it expects.
 */
class RoomOpenHelper {
    @JvmField
    var tintOrDelegate: Any? = null

    @JvmField
    var a: Int = 0

    @JvmField
    var viewOrConfiguration: Any? = null

    /**
     * Prepares the instance for the ImageView role only; tintOrDelegate stays null until set, so
     * applySupportImageTint prepares the drawable but tints nothing.
     */
    constructor(imageView: ImageView) {
        a = 0
        viewOrConfiguration = imageView
    }

    /**
     * Leaves viewOrConfiguration and tintOrDelegate null, so one of them must be set before any method casts them.
     */
    constructor()

    /**
     * prepareDrawable runs on every call, before any tint. The TintInfo is applied against the
     * view's current drawable state, so a state-dependent tint follows state changes each time
     * this is called. The cast throws if viewOrConfiguration holds anything but an ImageView.
     */
    fun applySupportImageTint() {
        val imageView = viewOrConfiguration as ImageView
        val drawable = imageView.drawable
        if (drawable != null) {
            DrawableUtils.prepareDrawable(drawable)
        }
        // Tint is applied only when a drawable is present and tintOrDelegate holds a TintInfo; with no
        // TintInfo the drawable is left untinted.
        if (drawable != null) {
            // If tintOrDelegate holds a RoomOpenHelperDelegate, this cast throws, so one instance
            // cannot serve both roles at once.
            val tintInfo = tintOrDelegate as TintInfo?
            if (tintInfo != null) {
                TintDrawableHelper.tintDrawable(drawable, tintInfo, imageView.drawableState)
            }
        }
    }

    /**
     * A drawable already set on the view takes precedence over the one named in the attributes.
     * The tint list and mode are set only when the attributes carry them, so a tint already on the
     * view is otherwise left alone.
     */
    fun loadFromAttributes(defStyleAttr: Int) {
        val imageView = viewOrConfiguration as ImageView
        val context = imageView.context
        val attributes = ImageViewStyleable.attributes
        val styledAttributes = StyledAttributes.obtain(context, null, attributes, defStyleAttr)
        // Called before the try block, so it runs even if reading the attributes below fails;
        // recycle() in finally still releases the array.
        ViewAttributeHelper.saveAttributeData(
            imageView,
            imageView.context,
            attributes,
            null,
            styledAttributes.typedArray,
            defStyleAttr
        )
        try {
            var drawable = imageView.drawable
            val typedArray = styledAttributes.typedArray
            if (drawable == null) {
                // Fall back to the source drawable resource given in the attributes
                val resourceId = typedArray.getResourceId(1, -1)
                // getResourceId returns the -1 default when the attribute has no value, so then no
                // drawable is looked up and the view stays empty.
                if (resourceId != -1) {
                    drawable = ContextCompat.getDrawable(imageView.context, resourceId)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
            }
            // Runs for either source of drawable: the one already on the view or the one just
            // loaded.
            if (drawable != null) {
                DrawableUtils.prepareDrawable(drawable)
            }
            if (typedArray.hasValue(2)) {
                ImageViewCompat.setImageTintList(imageView, styledAttributes.getColorStateList(2))
            }
            if (typedArray.hasValue(3)) {
                ImageViewCompat.setImageTintMode(imageView, DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null))
            }
        } finally {
            // After recycle the array is released, so nothing may read styledAttributes once this
            // block ends.
            styledAttributes.recycle()
        }
    }

    /**
     * The count is taken before createAllTables, because afterwards the tables it creates would
     * always make the count non-zero. Example: a fresh file counts 0 and skips validation, while a
     * copied-in file with one table counts 1 and must pass onValidateSchema. If the count query
     * gives no row, moveToFirst is false, so the file is treated as non-empty and validated.
     */
    fun onCreate(db: SupportSQLiteDatabase) {
        val database = db as FrameworkSQLiteDatabase
        // The android_metadata table is created by the platform itself, so it is not counted as
        // existing user data.
        val isEmptyDatabase = database.query("SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'").use { cursor ->
            cursor.moveToFirst() && cursor.getInt(0) == 0
        }
        val delegate = tintOrDelegate as RoomOpenHelperDelegate
        delegate.createAllTables(db)
        // Only a database that already had tables is validated; a fresh one was just built by
        // createAllTables.
        if (!isEmptyDatabase) {
            // A pre-packaged database must already match the expected schema
            val result = delegate.onValidateSchema(db)
            if (!result.isValid) {
                throw IllegalStateException("Pre-packaged database has an invalid schema: " + result.expectedFoundMsg)
            }
        }
        // The identity row is written only after validation has passed.
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row and overwrites any
        // earlier one.
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d73d21f1bd82c9e5268b6dcf9fde2cb')")
        delegate.onCreate(db)
    }

    /**
     * Runs on every open. A file that has room_master_table must carry one of the two accepted
     * hashes. A missing row with id 42 reads as a null hash, which matches neither string and
     * throws. A file without the table is validated, post-migrated and then stamped.
     */
    fun onOpen(db: SupportSQLiteDatabase) {
        val database = db as FrameworkSQLiteDatabase
        val hasRoomMasterTable = database.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name='room_master_table'").use { cursor ->
            cursor.moveToFirst() && cursor.getInt(0) != 0
        }
        val delegate = tintOrDelegate as RoomOpenHelperDelegate
        if (hasRoomMasterTable) {
            val identityHash = database.executeQuery(SimpleSQLiteQuery("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")).use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
            // Both the current and the legacy identity hash are accepted
            if ("7d73d21f1bd82c9e5268b6dcf9fde2cb" != identityHash && "3071c8717539de5d5353f4c8cd59a032" != identityHash) {
                throw IllegalStateException(
                    "Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number. You can simply fix this by increasing the version number. Expected identity hash: 7d73d21f1bd82c9e5268b6dcf9fde2cb, found: "
                        + identityHash
                )
            }
        } else {
            // No room_master_table means the file never got an identity row, so its schema is
            // checked before one is stamped.
            val result = delegate.onValidateSchema(db)
            if (!result.isValid) {
                throw IllegalStateException("Pre-packaged database has an invalid schema: " + result.expectedFoundMsg)
            }
            // onPostMigrate runs before the identity row is written, the same order onUpgrade
            // uses.
            delegate.onPostMigrate(db)
            database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d73d21f1bd82c9e5268b6dcf9fde2cb')")
        }
        // Reached only after the identity check or the stamp has succeeded; any throw above skips
        // the delegate's onOpen.
        delegate.onOpen(db)
        // Drops the reference held in viewOrConfiguration once the database is open.
        viewOrConfiguration = null
    }

    /**
     * Tries three things in order: a chain of registered migrations, then a destructive rebuild if
     * the configuration allows one, and finally an IllegalStateException naming both versions. A
     * null configuration skips the first two and always throws.
     */
    fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val configuration = viewOrConfiguration as DatabaseConfiguration?
        val delegate = tintOrDelegate as RoomOpenHelperDelegate
        if (configuration != null) {
            val migrationContainer = configuration.migrationContainer
            // Walks the registered migrations from oldVersion towards newVersion, taking the
            // largest possible step each time; null when no complete path exists
            val migrations: List<Migration>? = run findPath@{
                // Equal versions give an empty path. That path still runs onPreMigrate,
                // validation, onPostMigrate and the identity stamp, with no migration in between.
                if (oldVersion == newVersion) {
                    return@findPath emptyList()
                }
                val upgrade = newVersion > oldVersion
                val result = ArrayList<Migration>()
                var current = oldVersion
                while (if (upgrade) current < newVersion else current > newVersion) {
                    val targetNodes = migrationContainer.migrations[current]
                        ?: return@findPath null
                    // Upgrades try the highest target first and downgrades try the lowest, so each
                    // step spans as many versions as it can. Example with 1→2, 1→3, 1→5 and 3→4
                    // registered and a target of 4: from 1 the keys 5, 3 and 2 are tried, 5 is
                    // past the target, so 1→3 is taken, and then 3→4 ends the walk.
                    val keys = if (upgrade) targetNodes.descendingKeySet() else targetNodes.keys
                    var found = false
                    for (targetVersion in keys) {
                        val inRange = if (upgrade) {
                            targetVersion in (current + 1)..newVersion
                        } else {
                            // Example: downgrading from 4 to 1 with targets 0, 2 and 3, the key 0
                            // is below the target and 2 is the first key in range, so 4→2 is
                            // taken.
                            targetVersion >= newVersion && targetVersion < current
                        }
                        if (inRange) {
                            result.add(targetNodes[targetVersion]!!)
                            current = targetVersion
                            found = true
                            break
                        }
                    }
                    // A step once taken is never undone. So from 1 to 6 with 1→5 registered and
                    // nothing leaving 5, the walk gives null, even if a shorter first step could
                    // have gone on.
                    if (!found) {
                        return@findPath null
                    }
                }
                result
            }
            // onPreMigrate runs only once a full path exists, so a missing path calls no delegate
            // hook. All migrations run before any validation.
            if (migrations != null) {
                delegate.onPreMigrate(db)
                for (migration in migrations) {
                    migration.migrate(db)
                }
                // A failed check throws before onPostMigrate and before the identity stamp are
                // reached.
                val result = delegate.onValidateSchema(db)
                if (!result.isValid) {
                    throw IllegalStateException("Migration didn't properly handle: " + result.expectedFoundMsg)
                }
                delegate.onPostMigrate(db)
                val database = db as FrameworkSQLiteDatabase
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d73d21f1bd82c9e5268b6dcf9fde2cb')")
                return
            }
        }
        if (configuration != null) {
            // Reads as (downgrade and allowDestructiveMigrationOnDowngrade) or not requireMigration;
            // either case drops and recreates every table instead of migrating.
            if (oldVersion > newVersion && configuration.allowDestructiveMigrationOnDowngrade || !configuration.requireMigration) {
                // No validation runs and no identity row is written on this rebuild.
                delegate.dropAllTables(db)
                delegate.createAllTables(db)
                return
            }
            val migrationNotRequiredFrom = configuration.migrationNotRequiredFrom
            // Versions listed in migrationNotRequiredFrom are rebuilt from scratch rather than migrated.
            if (migrationNotRequiredFrom != null && migrationNotRequiredFrom.contains(oldVersion)) {
                // Only oldVersion is looked up, so 1→2 and 1→9 both rebuild when 1 is listed.
                delegate.dropAllTables(db)
                delegate.createAllTables(db)
                return
            }
        }
        // Reached when no migration path exists and no fallback applies, or when viewOrConfiguration is null.
        throw IllegalStateException(
            "A migration from " + oldVersion + " to " + newVersion
                + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods."
        )
    }

    companion object {
        @JvmStatic
        fun deleteDatabaseFile(fileName: String) {
            // ":memory:" in any letter case is never deleted, and blank names are skipped.
            if (!fileName.equals(":memory:", ignoreCase = true)) {
                // The trim drops spaces and control characters, so a name made only of whitespace
                // counts as blank and nothing is deleted.
                if (fileName.trim { it <= ' ' }.length == 0) {
                    return
                }
                Log.w("SupportSQLite", "deleting the database file: $fileName")
                try {
                    // SQLiteDatabase.deleteDatabase also removes the journal and related side
                    // files. Any exception is only logged, so the caller never learns that a
                    // delete failed.
                    SQLiteDatabase.deleteDatabase(File(fileName))
                } catch (e: Exception) {
                    Log.w("SupportSQLite", "delete failed: ", e)
                }
            }
        }
    }
}
