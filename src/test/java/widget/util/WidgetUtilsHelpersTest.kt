/*
 * Tests small WidgetUtils helpers one rule at a time: choosing an emoji font provider, index range
 * checks, minimum text padding, merging coroutine contexts, rethrowing and suppressing failures,
 * and matching a value wrapped in parentheses.
 */
package widget.util

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.*
import android.widget.TextView
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import widget.util.WidgetUtils.Companion as U

@RunWith(RobolectricTestRunner::class)
class WidgetUtilsHelpersTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * An element whose key the test picks, so that two elements can share one.
     */
    class E(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element

    @Test
    fun emojiConfigOnlyFromSystemApp() {
        val pm = Shadows.shadowOf(ctx.packageManager)
        // Packages stay installed across the loop. With only the user app, no config holding ctx
        // is expected; once the system app is added, the config's loader must hold ctx.
        for ((pkg, flags) in listOf("user.fonts" to 0, "system.fonts" to ApplicationInfo.FLAG_SYSTEM)) {
            val app = ApplicationInfo().also { it.packageName = pkg; it.flags = flags }
            pm.installPackage(PackageInfo().also { it.packageName = pkg; it.applicationInfo = app; it.signatures = arrayOf(Signature("01")) })
            pm.addOrUpdateProvider(ProviderInfo().also { it.packageName = pkg; it.name = "F"; it.authority = pkg; it.applicationInfo = app })
            pm.addIntentFilterForProvider(ComponentName(pkg, "F"), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
            assertEquals(flags != 0, U.createEmojiConfig(ctx)?.loader?.context === ctx)
        }
    }

    @Test
    fun rangesCheckBoundsThenOrder() {
        // from == to and to == size are allowed. Out-of-bounds indexes throw
        // IndexOutOfBoundsException, while from > to inside the bounds throws
        // IllegalArgumentException.
        U.checkSubRange(2, 2, 4)
        U.checkToIndex(4, 4)
        listOf({ U.checkSubRange(-1, 2, 4) }, { U.checkSubRange(3, 5, 4) }, { U.checkToIndex(5, 4) })
            .forEach { assertThrows(IndexOutOfBoundsException::class.java, it) }
        assertEquals("fromIndex: 3 > toIndex: 2", assertThrows(IllegalArgumentException::class.java) { U.checkSubRange(3, 2, 4) }.message)
        val a = arrayOf<Any?>(1, 2, 3, 4)
        // The end is exclusive, so only indexes 1 and 2 are cleared.
        U.clearRange(a, 1, 3)
        assertEquals(listOf(1, null, null, 4), a.toList())
    }

    @Test
    fun paddingOnlyBeyondTheFont() {
        val v = TextView(ctx)
        val m = v.paint.fontMetricsInt
        U.setMinBottomPadding(v, m.bottom + 20)
        // A minimum the font already covers leaves the padding as it was (20 stays). With font
        // padding off, the top counts from the ascent and the bottom from the descent, and the
        // excess is set even when it lowers the padding from 20 to 7.
        U.setMinBottomPadding(v, 1)
        v.includeFontPadding = false
        U.setMinTopPadding(v, 9 - m.ascent)
        assertEquals(listOf(9, 20), listOf(v.paddingTop, v.paddingBottom))
        U.setMinBottomPadding(v, m.descent + 7)
        assertEquals(7, v.paddingBottom)
        assertThrows(IllegalArgumentException::class.java) { U.setMinBottomPadding(v, -1) }
    }

    @Test
    fun contextsFoldByKey() {
        val k = object : CoroutineContext.Key<E> {}
        val a = E(k); val b = E(object : CoroutineContext.Key<E> {}); val a2 = E(k)
        // Folding in a key that is already present drops the old element and adds the new one
        // last, giving [b, a2]; removing a key that is absent returns the context unchanged.
        val ab = U.combineContext(a, b)
        val items = { c: CoroutineContext -> c.fold(listOf<Any>()) { list, e -> list + e } }
        assertEquals(listOf(listOf(a, b), listOf(b, a2)), listOf(items(ab), items(U.foldContexts(ab, a2))))
        assertEquals(listOf(EmptyCoroutineContext, a), listOf(k, b.key).map { U.minusContextKey(a, it) })
    }

    @Test
    fun failuresRethrowAndSuppressedAdds() {
        val e = IllegalStateException()
        // throwIfFailure rethrows the very exception that toFailure wrapped, and does nothing when
        // given a plain value, even an exception.
        assertSame(e, assertThrows(IllegalStateException::class.java) { U.throwIfFailure(U.toFailure(e)) })
        U.throwIfFailure(e)
        val t = RuntimeException()
        U.addSuppressedSafely(t, e)
        assertEquals(listOf(e), t.suppressed.toList())
    }

    @Test
    fun wrappedValueNeedsOnePair() {
        // One outer pair and the spaces inside it are stripped. Text before the pair, two separate
        // pairs, an unbalanced pair or null do not match.
        listOf("a" to "a", "( (a) )" to "(a)").forEach { assertTrue(U.matchesWrappedValue(it.first, it.second)) }
        listOf("" to null, "x(a)" to "a", "(a)(b)" to "a)(b", "((a)" to "(a").forEach { assertFalse(U.matchesWrappedValue(it.first, it.second)) }
    }
}
