/*
 * Turns raw JSON text from price and network services into MarketQuote, PricePoint and
 * NetworkInfoResponse values, rejecting anything out of range by returning null. Every parser
 * catches all exceptions, so a malformed response never escapes to the caller. The remaining
 * helpers cover SQLite and Room cursor handling, bounds checks and builder finalization for
 * collections, coroutine context folding, TextView padding and text-direction setup, emoji font
 * discovery, and a color picker dialog. In the color picker, one shared IntRef ties the hex field,
 * three seek bars and a preview together, and updateColorViews pushes that value back into every
 * view.
 */
package widget.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EdgeEffect
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.provider.FontRequest
import androidx.core.text.PrecomputedTextCompat
import androidx.core.util.Preconditions
import androidx.core.widget.EdgeEffectCompat
import androidx.core.widget.TextViewCompat
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.emoji2.text.FontRequestMetadataLoader
import androidx.room.RoomDatabase
import androidx.room.util.TableInfo
import R.EntryClickListener
import R.HexTextWatcher
import R.RgbSeekBarListener
import builders.ListBuilder
import builders.SetBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.alnefen.livewidget.R
import com.alnefen.livewidget.data.MarketQuote
import com.alnefen.livewidget.data.NetworkInfoResponse
import com.alnefen.livewidget.data.PricePoint
import framework.DBRefHolder
import framework.FrameworkSQLiteDatabase
import framework.FrameworkSQLiteProgram
import java.lang.reflect.Method
import java.net.URI
import java.util.Collections
import java.util.Locale
import java.util.TreeMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import sqlite.SupportSQLiteDatabase
import sqlite.SupportSQLiteQuery

/**
 * Declares three abstract text operations for subclasses; every shared helper lives in the
 * companion object and needs no instance.
 */
abstract class WidgetUtils {

    abstract fun setAllCaps(allCaps: Boolean)

    abstract fun setEnabled(enabled: Boolean)

    abstract fun getFilters(filters: Array<InputFilter>): Array<InputFilter>

    companion object {

        @JvmField
        var timestamp: Long = 0L

        @JvmField
        var reflectedMethod: Method? = null

        // Attaches exception as suppressed to thrown, using the platform method on newer releases
        // and a reflective one otherwise.
        fun addSuppressedSafely(thrown: Throwable, exception: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException for self-suppression, so
            // passing the same object is a no-op here.
            if (thrown === exception) return
            val sdkInt = platform.ReflectSdkVersion.sdkVersion
            // A null SDK version is treated as new enough for the direct call.
            if (sdkInt == null || sdkInt >= Build.VERSION_CODES.KITKAT) {
                thrown.addSuppressed(exception)
            } else {
              // On older releases the reflective method is used when present; if it is null, the
              // exception is dropped without being recorded.
              val method = throwable.ThrowableHelper.addSuppressedMethod
              if (method != null) {
                method.invoke(thrown, exception)
              }
            }
        }


        // Writes count comma-separated question marks for an SQL IN list, e.g. 3 gives "?,?,?"; a
        // count of zero or less appends nothing.
        fun appendPlaceholders(builder: StringBuilder, count: Int) {
            for (index in 0..<count) {
                builder.append("?")
                if (index < count - 1) {
                    builder.append(",")
                }
            }
        }

        // Binds each argument by its runtime type; a null array binds nothing and leaves the
        // statement unchanged.
        fun bindStatementArgs(statement: FrameworkSQLiteProgram, args: Array<Any?>?) {
            if (args != null) {
                for (i in args.indices) {
                    val obj = args[i]
                    // SQLite bind positions start at 1, so array element 0 binds to position 1.
                    val index = i + 1
                    when (obj) {
                        // Floats and all integer widths are widened to the double and long
                        // bindings, and a Boolean binds as 1 or 0.
                        null -> statement.bindNull(index)
                        is ByteArray -> statement.bindBlob(index, obj)
                        is Float -> statement.bindDouble(index, obj.toDouble())
                        is Double -> statement.bindDouble(index, obj)
                        is Long -> statement.bindLong(index, obj)
                        is Int -> statement.bindLong(index, obj.toLong())
                        is Short -> statement.bindLong(index, obj.toLong())
                        is Byte -> statement.bindLong(index, obj.toLong())
                        is String -> statement.bindString(index, obj)
                        is Boolean -> statement.bindLong(index, if (obj) 1L else 0L)
                        else -> {
                            // Any other type stops binding at that position, and arguments bound
                            // before it stay bound.
                            throw IllegalArgumentException(
                                "Cannot bind $obj at index $index " +
                                    "Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                            )
                        }
                    }
                }
            }
        }

        // Validates a half-open range [fromIndex, toIndex) against size; an empty range such as
        // 2..2 passes.
        @JvmStatic
        fun checkSubRange(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException(
                    "fromIndex: $fromIndex, toIndex: $toIndex, size: $size"
                )
            }
            // Ordering is checked only after the bounds, so fromIndex 3, toIndex 2, size 5 yields
            // IllegalArgumentException, while toIndex 6 with size 5 yields
            // IndexOutOfBoundsException first.
            if (fromIndex > toIndex) {
                throw IllegalArgumentException(
                    app.util.collections.MathUtils.formatPair("fromIndex: ", " > toIndex: ", fromIndex, toIndex)
                )
            }
        }

        // Only the upper bound is checked: toIndex equal to size is allowed, and negative values
        // pass.
        fun checkToIndex(toIndex: Int, size: Int) {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        // Nulls slots from fromIndex up to but not including toIndex; an empty or reversed range
        // changes nothing.
        fun clearRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            for (index in fromIndex..<toIndex) {
                array[index] = null
            }
        }

        // Merges a single element with a context through foldContexts, with the element as the
        // starting value.
        fun combineContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            return foldContexts(element, context)
        }

        // Builds the backing store first and then returns the shared Empty instance when nothing
        // was added, so empty results are not separate objects.
        fun finalizeSet(builder: SetBuilder<*>): SetBuilder<*> {
            builder.backing.build()
            return if (builder.backing.size > 0) builder else SetBuilder.Empty
        }

        // Only a builder whose backing is null can be finalized; any other builder throws
        // IllegalStateException.
        fun finalizeList(builder: ListBuilder<*>): ListBuilder<*> {
            if (builder.backing == null) {
                builder.checkIsMutable()
                // Marking the builder read-only after checkIsMutable means a second finalize call
                // goes through that check again.
                builder.isReadOnly = true
                return if (builder.length > 0) builder else ListBuilder.Empty
            }
            throw IllegalStateException()
        }

        // Folding an empty context would return the starting context unchanged, so that case skips
        // the fold and returns context directly.
        fun foldContexts(context: CoroutineContext, other: CoroutineContext): CoroutineContext {
            return if (other === EmptyCoroutineContext) {
                context
            } else {
                other.fold(context, coroutines.CoroutineContextPlus.addElement)
            }
        }

        // Edge effects report no pull distance before API 31, so 0 is returned there.
        fun getDistanceCompat(effect: EdgeEffect): Float {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) EdgeEffectCompat.Api31Impl.getDistance(effect) else 0.0f
        }

        // Looks up the column via findColumnIndex and throws with the cursor's column list when it
        // is missing.
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            val columnIndex = findColumnIndex(cursor, name)
            if (columnIndex >= 0) {
                return columnIndex
            }
            // Collecting column names only serves the error message, so a failure there falls back
            // to "unknown" instead of hiding the real error.
            val availableColumns = try {
                cursor.columnNames.joinToString(", ")
            } catch (e: Exception) {
                Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
                "unknown"
            }
            throw IllegalArgumentException(
                "column '$name' does not exist. Available columns: $availableColumns"
            )
        }

        // Retries with the name wrapped in backticks for cursors that report quoted column names;
        // the result is still -1 when neither form exists.
        fun findColumnIndex(cursor: Cursor, name: String): Int {
            val columnIndex = cursor.getColumnIndex(name)
            return if (columnIndex >= 0) columnIndex else cursor.getColumnIndex("`$name`")
        }

        // Only a ContinuationImpl can be intercepted; any other continuation is returned as it is.
        fun intercept(continuation: Continuation<*>): Continuation<*> {
            return (continuation as? app.compat.resources.ContinuationImpl)?.intercepted() ?: continuation
        }

        // Feeds a pull into the edge effect and returns how much of deltaDistance was consumed.
        fun onPullDistanceCompat(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EdgeEffectCompat.Api31Impl.onPullDistance(effect, deltaDistance, displacement)
            } else {
                // Before API 31 the pull is applied unconditionally, so the whole deltaDistance is
                // reported as consumed.
                EdgeEffectCompat.Api21Impl.onPull(effect, deltaDistance, displacement)
                deltaDistance
            }
        }

        // Builds a quote in the given currency only when price, update time and optional 24h
        // change all pass range checks; otherwise, or on any parse error, it returns null.
        fun parseCoinGeckoQuote(now: Long, json: String, currency: String): MarketQuote? {
            try {
                val root = JsonParser.parseString(json).asJsonObject
                val coin = root.getAsJsonObject("alnefen")
                // Field names are lowercased with a fixed locale, so "USD" reads the "usd" and
                // "usd_24h_change" fields whatever the device language.
                val key = currency.lowercase(Locale.US)
                val price = coin[key]?.asDouble ?: 0.0
                // The update time arrives in seconds and is scaled to milliseconds, e.g. 1000
                // becomes 1000000; multiplyExact throws on overflow, which the catch turns into
                // null.
                val at = Math.multiplyExact(coin["last_updated_at"]?.asLong ?: 0L, 1000L)
                // A null, non-finite or below -100 change becomes a null change instead of
                // rejecting the whole quote.
                val change = coin["${key}_24h_change"]
                    ?.takeIf { !it.isJsonNull }
                    ?.asDouble
                    ?.takeIf { it.isFinite() && it >= -100.0 }
                // The timestamp may run up to five minutes ahead of now to allow clock skew; a
                // missing time becomes 0 and fails the at > 0 check.
                if (price.isFinite() && price > 0.0 && at > 0L && at <= now + 5 * 60 * 1000L) {
                    return MarketQuote(currency, price, change, at, "CoinGecko")
                }
            } catch (e: Exception) {
                // malformed response
            }
            return null
        }

        // Accepts either an object response or an array of pairs; each require failure throws
        // IllegalArgumentException, which the catch turns into null.
        fun parseMarketQuote(json: String, now: Long): MarketQuote? {
            try {
                val el = JsonParser.parseString(json)
                when {
                    el.isJsonObject -> {
                        val root = el.asJsonObject
                        // A missing or different code makes the response invalid before any data
                        // is read.
                        require(root["code"]?.asString == "200000")
                        val data = root.getAsJsonObject("data")
                        if (!data.has("last")) {
                            // Without a "last" field, the whole JSON is parsed again by
                            // parseUsdPrice, and the quote is stamped with now and no change
                            // value.
                            val price = parseUsdPrice(json)
                            return price?.let { MarketQuote("USD", it, null, now, "KAS/USDT ≈ USD") }
                        }
                        require(data["symbol"]?.asString == "KAS-USDT")
                        val at = data["time"]?.asLong ?: 0L
                        // The quote time must lie between 30 minutes before and 5 minutes after
                        // now; e.g. with now at 10000000, a time of 9000000 is 1000000 ms old and
                        // passes.
                        require(at > 0L && at <= now + 5 * 60 * 1000L && at >= now - 30 * 60 * 1000L)
                        val price = data["last"]?.asString?.toDoubleOrNull() ?: 0.0
                        // changeRate is a fraction, so "0.0125" becomes 1.25 percent; anything
                        // below -100 percent, such as -1.5 scaled to -150, becomes a null change.
                        val change = data["changeRate"]?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()
                            ?.times(100)?.takeIf { it.isFinite() && it >= -100.0 }
                        require(price.isFinite() && price > 0.0)
                        return MarketQuote("USD", price, change, at, "KAS/USDT ≈ USD")
                    }

                    // For an array, the first object with the expected currency_pair supplies the
                    // change, and the quote is stamped with now because no time field is read.
                    el.isJsonArray -> {
                        val pair = el.asJsonArray.firstOrNull {
                            it.isJsonObject &&
                                it.asJsonObject["currency_pair"]?.asString == "KAS_USDT"
                        }?.asJsonObject
                        // The price comes from parseUsdPrice re-reading the same array, so a
                        // missing pair yields null here even if other entries exist.
                        val price = parseUsdPrice(json)
                        // change_percentage is already a percentage and is not scaled.
                        val change = pair?.get("change_percentage")?.takeIf { !it.isJsonNull }?.asString
                            ?.toDoubleOrNull()?.takeIf { it.isFinite() && it >= -100.0 }
                        return price?.let { MarketQuote("USD", it, change, now, "KAS/USDT ≈ USD") }
                    }
                }
            } catch (e: Exception) {
                // malformed response
            }
            return null
        }

        // Returns block count and DAA score only for an accepted network name with both counts
        // positive, and null otherwise.
        fun parseNetworkInfo(json: JsonObject): NetworkInfoResponse? {
            try {
                val network = json["network"]?.asString
                // A missing network field gives null, which is not in the list, so the require
                // fails.
                require(network in listOf("mainnet", "alnefen-mainnet"))
                // Both counts arrive as strings; a missing field or a non-numeric value throws,
                // and the catch turns it into null.
                val blockCount = json["blockCount"].asString.toLong()
                val daaScore = json["virtualDaaScore"].asString.toLong()
                require(blockCount > 0 && daaScore > 0)
                return NetworkInfoResponse(blockCount, daaScore)
            } catch (e: Exception) {
                // malformed response
            }
            return null
        }

        // Accepts only a recent, roughly day-long series; duplicate timestamps keep their first point.
        fun parsePricePoints(json: String, now: Long): ArrayList<PricePoint>? {
            // Each element must be a two-item array of [timestamp, value]; any bad element rejects
            // the whole series.
            try {
                val prices = JsonParser.parseString(json).asJsonObject.getAsJsonArray("prices")
                // Between 2 and 1000 raw points are accepted, checked before any element is read.
                require(prices.size() in 2..1000)
                val seen = HashSet<Long>()
                // The map parses every point, sortedBy orders them by time, and filterTo keeps a
                // point only when HashSet.add reports a new timestamp.
                val parsed = prices.map {
                    val point = it.asJsonArray
                    require(point.size() == 2)
                    val timestamp = point[0].asLong
                    val value = point[1].asDouble
                    // Timestamps may be up to 26 hours old or 5 minutes ahead of now.
                    require(timestamp <= now + 5 * 60 * 1000L && timestamp >= now - 26 * 60 * 60 * 1000L)
                    require(value.isFinite() && value > 0.0)
                    PricePoint(timestamp, value)
                }.sortedBy { it.timestamp }.filterTo(ArrayList()) { seen.add(it.timestamp) }
                // After deduplication at least two points must remain, and the newest must be
                // under an hour old.
                require(parsed.size >= 2 && parsed.last().timestamp >= now - 60 * 60 * 1000L)
                // The series must span at least 22 hours, e.g. points at now-23h and now-10min
                // span 22h50m and pass.
                require(parsed.last().timestamp - parsed.first().timestamp >= 22 * 60 * 60 * 1000L)
                return parsed
            } catch (e: Exception) {
                // malformed response
            }
            return null
        }

        // Reads a positive finite price from either an object with the expected code or the first
        // matching pair in an array; every other input returns null.
        fun parseUsdPrice(json: String): Double? {
            try {
                val el = JsonParser.parseString(json)
                val raw = when {
                    el.isJsonObject -> {
                        val root = el.asJsonObject
                        // The data object is read only when the code matches, so a wrong code
                        // leaves raw null and the require below fails.
                        val data =
                            root["code"]?.asString?.takeIf { it == "200000" }?.let { root.getAsJsonObject("data") }
                        data?.get("price")?.asString
                    }
                    // The array form takes the price from the matching pair's "last" field.
                    el.isJsonArray -> el.asJsonArray.firstOrNull {
                        it.isJsonObject && it.asJsonObject["currency_pair"]?.asString == "KAS_USDT"
                    }?.asJsonObject?.get("last")?.asString
                    else -> null
                }
                val price = raw?.toDoubleOrNull()
                // A non-numeric string, NaN, infinity, zero or a negative value all throw here and
                // end up as null.
                require(price != null && price.isFinite() && price > 0.0)
                return price
            } catch (e: Exception) {
                // malformed response
            }
            return null
        }

        // True when there is no active network or the active one lacks internet capability.
        fun hasNoInternet(context: Context): Boolean = runCatching {
            // Any exception, e.g. from a missing permission, is caught by runCatching and reported
            // as false, meaning internet is assumed.
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivity.activeNetwork ?: return@runCatching true
            // A network whose capabilities cannot be read is treated as having internet.
            val capabilities = connectivity.getNetworkCapabilities(network) ?: return@runCatching false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).not()
        }.getOrDefault(false)

        // Removes key from a context made of a single element: a matching key leaves the empty
        // context, any other key returns the element unchanged.
        fun minusContextKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        // Accepts only secure mainnet wRPC endpoints of the known node hosts; borsh URLs are mapped to json.
        fun normalizeWebSocketUrl(url: String): String? {
            try {
                // A syntactically invalid URL makes URI throw URISyntaxException, which is caught,
                // so the result is null.
                val uri = URI(url)
                val host = uri.host?.lowercase(Locale.ROOT).orEmpty()
                // A null host becomes an empty string, which ends with none of the suffixes; port
                // -1 means no explicit port was given.
                if (
                    uri.scheme != "wss" ||
                    uri.userInfo != null ||
                    uri.port !in listOf(-1, 443) ||
                    listOf(".alnefen.stream", ".alnefen.red", ".alnefen.green", ".alnefen.blue", ".alnefen.ws")
                        .none { host.endsWith(it) } ||
                    uri.query != null ||
                    uri.fragment != null
                ) return null

                // The path must match exactly; because query and fragment are already rejected,
                // the URL ends with the path and "/alnefen/mainnet/wrpc/borsh" is rewritten to
                // "/alnefen/mainnet/wrpc/json".
                return when (uri.path) {
                    "/alnefen/mainnet/wrpc/json" -> url
                    "/alnefen/mainnet/wrpc/borsh" -> "${url.removeSuffix("/borsh")}/json"
                    else -> null
                }
            } catch (e: Exception) {
                // malformed URL
            }
            return null
        }

        // Runs a Room query and, when asked, swaps a windowed cursor that does not fit in its
        // window for an in-memory copy; the caller owns whichever cursor comes back.
        fun queryWithCopy(database: RoomDatabase, query: SupportSQLiteQuery, copyOnOverflow: Boolean): Cursor {
            val cursor = database.query(query, null)
            // Without the flag, or for cursors that are not window-backed, the cursor goes back
            // untouched.
            if (!copyOnOverflow || cursor !is AbstractWindowedCursor) {
              return cursor
            }
            // getCount() fills the window, so it runs before the window's row count is read.
            val rowCount = cursor.count
            val windowRows = if (cursor.hasWindow()) {
              cursor.window.numRows
            } else {
              cursor.count
            }
            return if (windowRows < rowCount) {
                // the window cannot hold every row, so copy all rows into memory
                cursor.use { c ->
                    val copy = MatrixCursor(c.columnNames, c.count)
                    // Rows are read from the original cursor's start, and use closes that cursor
                    // once the copy is complete or a column fails.
                    while (c.moveToNext()) {
                        val row = arrayOfNulls<Any>(c.columnCount)
                        for (i in 0 until c.columnCount) {
                            // Each value is read with the getter for its stored SQLite type, so
                            // integers stay Long and floats stay Double in the copy.
                            row[i] = when (c.getType(i)) {
                                Cursor.FIELD_TYPE_NULL -> null
                                Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                                Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                                Cursor.FIELD_TYPE_STRING -> c.getString(i)
                                Cursor.FIELD_TYPE_BLOB -> c.getBlob(i)
                                else -> throw IllegalStateException()
                            }
                        }
                        // The row array is recreated for each row, so rows already added to the
                        // copy are not overwritten.
                        copy.addRow(row)
                    }
                    copy
                }
            } else {
                cursor
            }
        }

        fun readForeignKeys(cursor: Cursor): List<TableInfo.ForeignKeyWithSequence> {
            val idIndex = cursor.getColumnIndex("id")
            val seqIndex = cursor.getColumnIndex("seq")
            val fromIndex = cursor.getColumnIndex("from")
            val toIndex = cursor.getColumnIndex("to")
            val result = mutableListOf<TableInfo.ForeignKeyWithSequence>()
            while (cursor.moveToNext()) {
                result.add(
                    TableInfo.ForeignKeyWithSequence(
                        cursor.getString(fromIndex),
                        cursor.getString(toIndex),
                        cursor.getInt(idIndex),
                        cursor.getInt(seqIndex)
                    )
                )
            }
            // sorted() relies on the natural order of TableInfo.ForeignKeyWithSequence, so the result order does not depend
            // on the order the rows arrived in.
            return result.sorted()
        }

        fun readIndexInfo(
            database: SupportSQLiteDatabase,
            indexName: String,
            unique: Boolean
        ): TableInfo.Index? {
            val query = database.query("PRAGMA index_xinfo(`$indexName`)")
            return query.use { cursor ->
                val seqnoIndex = cursor.getColumnIndex("seqno")
                val cidIndex = cursor.getColumnIndex("cid")
                val nameIndex = cursor.getColumnIndex("name")
                val descIndex = cursor.getColumnIndex("desc")
                if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
                    return null
                }
                val columnsMap = TreeMap<Int, String>()
                val ordersMap = TreeMap<Int, String>()
                while (cursor.moveToNext()) {
                    val cid = cursor.getInt(cidIndex)
                    // In SQLite's index_xinfo, rowid and expression entries carry negative cids,
                    // so only real table columns are kept.
                    if (cid >= 0) {
                        val seqno = cursor.getInt(seqnoIndex)
                        val columnName = cursor.getString(nameIndex)
                        // A nonzero desc flag marks a descending key column.
                        val order = if (cursor.getInt(descIndex) > 0) "DESC" else "ASC"
                        columnsMap[seqno] = columnName
                        ordersMap[seqno] = order
                    }
                }
                // Both TreeMaps are keyed by seqno, so their values come out in the same key order
                // and stay paired by position.
                TableInfo.Index(
                    indexName,
                    unique,
                    columnsMap.values.toList(),
                    ordersMap.values.toList()
                )
            }
        }

        // Keeps one wrapper per database in refHolder so repeated calls reuse the same
        // FrameworkSQLiteDatabase.
        fun getWrappedDatabase(refHolder: DBRefHolder, database: SQLiteDatabase): FrameworkSQLiteDatabase {
            val wrapped = refHolder.db
            // The cached wrapper is reused only when it wraps this exact database; otherwise a new
            // one replaces it in the holder.
            if (wrapped != null && wrapped.delegate == database) {
                return wrapped
            }
            val created = FrameworkSQLiteDatabase(database)
            refHolder.db = created
            return created
        }

        // Grows bottom padding so the gap from the last baseline to the view's bottom is at least
        // minPadding; negative values throw.
        fun setMinBottomPadding(view: TextView, minPadding: Int) {
            if (minPadding < 0) {
                throw IllegalArgumentException()
            }
            val metrics = view.paint.fontMetricsInt
            // The font's bottom is measured including font padding when the view uses it, and from
            // the descent otherwise.
            val delta =
                if (TextViewCompat.Api16Impl.getIncludeFontPadding(view)) metrics.bottom else metrics.descent
            if (minPadding > Math.abs(delta)) {
                // Padding equals minPadding minus the font's own extent, e.g. 20 with a descent of
                // 5 gives 15; a font that already reaches 20 leaves padding unchanged.
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, minPadding - delta)
            }
        }

        // Sets the distance from the view's top to the first baseline to at least minPadding;
        // negative values throw.
        fun setMinTopPadding(view: TextView, minPadding: Int) {
            if (minPadding < 0) {
                throw IllegalArgumentException()
            }
            // API 28 and later set this directly; older releases approximate it with top padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TextViewCompat.Api28Impl.setFirstBaselineToTopHeight(view, minPadding)
            } else {
                val metrics = view.paint.fontMetricsInt
                // top and ascent are negative, so adding them subtracts the font's height above
                // the baseline.
                val delta =
                    if (TextViewCompat.Api16Impl.getIncludeFontPadding(view)) metrics.top else metrics.ascent
                if (minPadding > Math.abs(delta)) {
                    // e.g. minPadding 30 with ascent -22 gives top padding 8.
                    view.setPadding(view.paddingLeft, minPadding + delta, view.paddingRight, view.paddingBottom)
                }
            }
        }

        // Shows a dialog where the color can be set by hex text or by red, green and blue seek
        // bars, and hands the chosen color to the callback through EntryClickListener.
        fun showColorPickerDialog(activity: Activity, title: String, initialColor: Int, callback: (Int) -> Unit) {
            val content = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dpToPx(activity, 20), dpToPx(activity, 8), dpToPx(activity, 20), dpToPx(activity, 12))
            }
            val preview = TextView(activity).apply {
                gravity = Gravity.CENTER
                textSize = 18f
            }
            // The preview spans the width at 56dp high and shows the color as its background with
            // the hex code as text.
            content.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(activity, 56)))

            val hexLabel = TextView(activity).apply {
                text = "Hex color · #RRGGBB"
                labelFor = R.id.color_hex
                setPadding(0, dpToPx(activity, 12), 0, 0)
            }
            content.addView(hexLabel)
            // The field uses the same id that hexLabel points to through labelFor, so
            // accessibility services read the label for it.
            val hexInput = EditText(activity).apply {
                id = R.id.color_hex
                setSingleLine()
                inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                // Seven characters fit "#" plus six hex digits.
                filters = arrayOf(InputFilter.LengthFilter(7))
                // Masking with 0xFFFFFF drops alpha, e.g. 0xFF336699 is shown as "#336699".
                setText(String.format(Locale.US, "#%06X", 0xFFFFFF and initialColor))
            }
            content.addView(hexInput)

            // One IntRef holds the current color and is shared by the seek bar listeners, the hex
            // watcher and updateColorViews, so each sees the others' changes.
            val currentColor = Ref.IntRef().apply { element = initialColor }
            val colorLabels = listOf("Red", "Green", "Blue")
            val seekBarIds = listOf(R.id.color_red, R.id.color_green, R.id.color_blue)
            val labels = ArrayList<TextView>(colorLabels.size)
            colorLabels.forEach { label ->
                val labelView = TextView(activity).apply { text = label }
                content.addView(labelView)
                labels.add(labelView)
            }
            val seekBars = ArrayList<SeekBar>(colorLabels.size)
            // All labels are added first, and each seek bar is then inserted right after its
            // label, which leaves the layout alternating label, bar.
            colorLabels.withIndex().forEach { entry ->
                val index = entry.index
                val label = entry.value
                val seekBar = SeekBar(activity).apply {
                    id = seekBarIds[index]
                    max = 255
                    contentDescription = label
                }
                content.addView(
                    seekBar,
                    content.indexOfChild(labels[index]) + 1,
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(activity, 48))
                )
                seekBars.add(seekBar)
            }
            // Every seek bar gets its own listener, but all of them receive the same views, lists
            // and color reference.
            seekBars.forEach { seekBar ->
                seekBar.setOnSeekBarChangeListener(
                    RgbSeekBarListener(
                        hexInput,
                        preview,
                        seekBars,
                        labels,
                        colorLabels,
                        currentColor
                    )
                )
            }
            // The watcher is attached after the text was set, so the initial hex text does not
            // pass through it.
            hexInput.addTextChangedListener(
                HexTextWatcher(
                    hexInput,
                    preview,
                    seekBars,
                    labels,
                    colorLabels,
                    currentColor
                )
            )
            // Fills the bars, labels and preview from the initial color before the dialog appears.
            updateColorViews(currentColor, seekBars, labels, colorLabels, preview)

            // The positive button gets a null listener here and is wired after show, because
            // AlertDialog creates its buttons only when shown.
            val dialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(ScrollView(activity).apply { addView(content) })
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Use color", null)
                .create()
            dialog.show()
            // Button captions keep their given case instead of the theme's capitals.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            // A listener set directly on the button replaces the builder's auto-dismiss, so the
            // dialog stays open unless EntryClickListener closes it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                EntryClickListener(
                    hexInput,
                    callback,
                    dialog
                )
            )
        }

        // Converts dp to pixels by truncation, e.g. 20dp at density 2.625 gives 52.5 and then 52.
        fun dpToPx(activity: Activity, dp: Int): Int {
            return (dp * activity.resources.displayMetrics.density).toInt()
        }

        // Pushes the shared color into the three bars, their "Name: value" labels and the preview.
        fun updateColorViews(
            color: Ref.IntRef,
            seekBars: ArrayList<SeekBar>,
            labels: ArrayList<TextView>,
            colorLabels: List<String>,
            preview: TextView
        ) {
            // Components are 0 to 255, matching the seek bars' max of 255.
            val components = listOf(Color.red(color.element), Color.green(color.element), Color.blue(color.element))
            for (i in 0 until 3) {
                // Setting progress from code still calls the bars' change listeners, which get
                // fromUser false.
                seekBars[i].progress = components[i]
                labels[i].text = colorLabels[i] + ": " + components[i]
            }
            preview.setBackgroundColor(color.element)
            // Alpha is masked out, so the text always shows six hex digits.
            preview.text = String.format(Locale.US, "#%06X", color.element and 0xFFFFFF)
            // dark text on light colors, light text on dark ones
            preview.setTextColor(if (graphics.ColorMath.luminance(color.element) > 0.45) Color.BLACK else Color.WHITE)
        }

        // Wraps one element, which may be null, in an immutable single-item list.
        fun singletonListOf(element: Any?): List<Any?> {
            return Collections.singletonList(element)
        }

        // Wraps an exception so it can be passed around as an ordinary value and later rethrown by
        // throwIfFailure.
        fun toFailure(exception: Throwable): app.util.result.FailureResult {
            return app.util.result.FailureResult(exception)
        }

        // Rethrows the stored exception when result is a FailureResult; any other value, including
        // null, passes silently.
        fun throwIfFailure(result: Any?) {
            if (result is app.util.result.FailureResult) {
              throw result.exception
            }
        }

        // Builds precomputed-text parameters that match the view's paint, line breaking and text
        // direction.
        fun createTextDirectionParams(textView: AppCompatTextView): PrecomputedTextCompat.Params {
            val textMetricsParams: PrecomputedTextCompat.Params
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return PrecomputedTextCompat.Params(TextViewCompat.Api28Impl.getTextMetricsParams(textView))
            }
            // The paint is copied so the parameters do not change when the view's paint is
            // modified later.
            val textPaint = TextPaint(textView.paint)

            val breakStrategy = TextViewCompat.Api23Impl.getBreakStrategy(textView)
            val hyphenationFrequency = TextViewCompat.Api23Impl.getHyphenationFrequency(textView)

            // Password text is always measured left to right.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                textMetricsParams = PrecomputedTextCompat.Params(
                    textPaint,
                    TextDirectionHeuristics.LTR,
                    breakStrategy,
                    hyphenationFrequency
                )
            } else {
                // phone input follows the direction of the locale's digits
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (textView.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
                    val directionality =
                        Character.getDirectionality(TextViewCompat.Api28Impl.getDigitStrings(TextViewCompat.Api24Impl.getInstance(TextViewCompat.Api17Impl.getTextLocale(textView)))[0].codePointAt(0))
                    val textDirectionHeuristic =
                        if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                            TextDirectionHeuristics.RTL
                        } else {
                            TextDirectionHeuristics.LTR
                        }
                    textMetricsParams = PrecomputedTextCompat.Params(
                        textPaint,
                        textDirectionHeuristic,
                        breakStrategy,
                        hyphenationFrequency
                    )
                } else {
                    // When the view's text direction is inherited or unrecognized, the layout
                    // direction decides between first-strong RTL and LTR.
                    val isRtl = TextViewCompat.Api17Impl.getLayoutDirection(textView) == View.LAYOUT_DIRECTION_RTL
                    when (TextViewCompat.Api17Impl.getTextDirection(textView)) {
                        View.TEXT_DIRECTION_ANY_RTL -> {
                            textMetricsParams = PrecomputedTextCompat.Params(
                                textPaint,
                                TextDirectionHeuristics.ANYRTL_LTR,
                                breakStrategy,
                                hyphenationFrequency
                            )
                        }
                        View.TEXT_DIRECTION_LTR -> {
                            textMetricsParams = PrecomputedTextCompat.Params(
                                textPaint,
                                TextDirectionHeuristics.LTR,
                                breakStrategy,
                                hyphenationFrequency
                            )
                        }
                        View.TEXT_DIRECTION_RTL -> {
                            textMetricsParams = PrecomputedTextCompat.Params(
                                textPaint,
                                TextDirectionHeuristics.RTL,
                                breakStrategy,
                                hyphenationFrequency
                            )
                        }
                        View.TEXT_DIRECTION_LOCALE -> {
                            textMetricsParams = PrecomputedTextCompat.Params(
                                textPaint,
                                TextDirectionHeuristics.LOCALE,
                                breakStrategy,
                                hyphenationFrequency
                            )
                        }
                        View.TEXT_DIRECTION_FIRST_STRONG_LTR -> {
                            textMetricsParams = PrecomputedTextCompat.Params(
                                textPaint,
                                TextDirectionHeuristics.FIRSTSTRONG_LTR,
                                breakStrategy,
                                hyphenationFrequency
                            )
                        }
                        View.TEXT_DIRECTION_FIRST_STRONG_RTL -> {
                            textMetricsParams = PrecomputedTextCompat.Params(
                                textPaint,
                                TextDirectionHeuristics.FIRSTSTRONG_RTL,
                                breakStrategy,
                                hyphenationFrequency
                            )
                        }
                        else -> {
                            // e.g. an RTL layout with an inherited text direction gets
                            // FIRSTSTRONG_RTL.
                            textMetricsParams = if (isRtl) {
                                PrecomputedTextCompat.Params(
                                    textPaint,
                                    TextDirectionHeuristics.FIRSTSTRONG_RTL,
                                    breakStrategy,
                                    hyphenationFrequency
                                )
                            } else {
                                PrecomputedTextCompat.Params(
                                    textPaint,
                                    TextDirectionHeuristics.FIRSTSTRONG_LTR,
                                    breakStrategy,
                                    hyphenationFrequency
                                )
                            }
                        }
                    }
                }
            }
            return textMetricsParams
        }

        // True when both are equal or current is other wrapped in one outer pair of parentheses.
        fun matchesWrappedValue(current: String, other: String?): Boolean {
            // Equal strings match immediately; an empty current that differs from other never
            // matches.
            if (current != other) {
                if (current.length != 0) {
                    var depth = 0
                    var index = 0
                    for (i in 0 until current.length) {
                        val c: Char = current.get(i)
                        // Since index always equals i, this rejects any current that does not
                        // start with "(".
                        if (index == 0 && c != '(') {
                            return false
                        }
                        if (c == '(') {
                            depth += 1
                        } else if (c == ')') {
                            depth -= 1
                            // The outer parenthesis may close only at the last character, so
                            // "(a)(b)" fails at its first ")".
                            if (depth == 0) {
                                if (index != current.length - 1) {
                                    return false
                                }
                            }
                        }
                        index++
                    }
                    // Unbalanced text such as "((a)" fails here.
                    if (depth != 0) {
                        return false
                    }
                    // Only one layer is removed and then trimmed, so "( a )" matches "a", but
                    // "((a))" does not, and a null other never matches here.
                    val inner = current.substring(1, current.length - 1)
                    return inner.trim() == other
                }
                return false
            }
            return true
        }

        // Finds a system-installed emoji font provider and builds a font-request config for it, or
        // returns null when none is found or its package cannot be read.
        fun createEmojiConfig(context: Context): FontRequestEmojiCompatConfig? {
            // API 28 and later use a helper suited to that release's signature API when reading
            // the provider's signatures.
            val signatureFetcher: DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() else DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper()
            val packageManager: PackageManager = context.getPackageManager()
            Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")

            var fontRequest: FontRequest? = null
            // Every content provider answering the emoji font action is a candidate, and entries
            // without provider info are skipped.
            val queryIntentContentProviders = packageManager.queryIntentContentProviders(
                Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0
            )
            var providerInfo: ProviderInfo? = null
            val iterator = queryIntentContentProviders.iterator()
            while (iterator.hasNext()) {
                val candidate: ProviderInfo =
                    iterator.next().providerInfo ?: continue
                val applicationInfo = candidate.applicationInfo
                // only a provider shipped in a system app is used
                if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    providerInfo = candidate
                    break
                }
            }
            if (providerInfo != null) {
                try {
                    val authority: String = providerInfo.authority
                    val packageName = providerInfo.packageName
                    val signatures = signatureFetcher.getSigningSignatures(
                        packageManager,
                        packageName,
                    )
                    // Each signature becomes raw bytes, and all of them form the single
                    // certificate set in the request.
                    val certificates = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certificates.add(signature.toByteArray())
                    }
                    fontRequest = FontRequest(
                        authority,
                        packageName,
                        "emojicompat-emoji-font",
                        listOf(certificates)
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // A provider whose package cannot be resolved is logged, and fontRequest stays
                    // null.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }
            // With no provider or a failed lookup the result is null, so the caller must handle a
            // missing config.
            return if (fontRequest != null) FontRequestEmojiCompatConfig(
                FontRequestMetadataLoader(context, fontRequest)
            ) else null
        }
    }
}
