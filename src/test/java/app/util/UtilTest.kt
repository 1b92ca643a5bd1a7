/*
 * Unit tests for the shared collection, triple, result and comparator helpers, checked through
 * their public behaviour with no Android runtime. Each test builds a tiny fixture inline and
 * asserts exact values, messages and exception types.
 */
package app.util

import app.data.net.PricePointTimestampComparator
import app.util.collections.*
import app.util.result.*
import com.alnefen.livewidget.data.PricePoint
import org.junit.Assert.*
import org.junit.Test

class UtilTest {
    @Test
    fun subListReadsItsWindow() {
        val tens = object : AbstractIndexedList() {
            override fun computeSize() = 5
            override fun get(index: Int) = index * 10
        }
        // The view covers indices 2 to 4 of the backing list, so its size is 3 and its index 0
        // maps to backing index 2.
        val view = SubListView(tens, 2, 5)
        assertEquals(listOf(20, 30, 40), view.toList())
        for (i in listOf(-1, 3)) assertEquals("index: $i, size: 3", assertThrows(IndexOutOfBoundsException::class.java) { view[i] }.message)
        // An end past the backing size of 5 is an index error, while a start after the end is an
        // argument error.
        assertThrows(IndexOutOfBoundsException::class.java) { SubListView(tens, 3, 6) }
        assertThrows(IllegalArgumentException::class.java) { SubListView(tens, 3, 2) }
    }

    @Test
    fun sourcesAndListsDelegate() {
        val twice = { s: IteratorSource -> s.iterator().asSequence().toList() + s.iterator().asSequence().toList() }
        // Built from a list, the source hands out a fresh iterator each time, so reading it twice
        // repeats the elements; built from an iterator, the second pass is empty.
        assertEquals(listOf(1, 2, 1, 2), twice(IteratorSource(0, listOf(1, 2))))
        assertEquals(listOf(1, 2), twice(IteratorSource(1, listOf(1, 2).iterator())))
        val removable = object : AbstractRemovableList() {
            override fun computeSize() = 2
            override fun get(index: Int) = index
            override fun extractAt(offset: Int) = "x$offset"
        }
        // removeAt hands its index to extractAt and returns what that gives.
        assertEquals("x1", removable.removeAt(1))
        val array = arrayOf<Any?>("x")
        // Writing through the list changes the array, so the list wraps it rather than copying it.
        CollectionUtils.listOf(array)[0] = "z"
        assertEquals("z", array[0])
    }

    @Test
    fun tripleAndResultRules() {
        val t = StringTriple("a", "b", 3)
        assertEquals(StringTriple("a", "b", 3), t)
        // Worked: "a" and "b" hash to 97 and 98, so this is (97 * 31 + 98) * 31 + 3 = 96258.
        assertEquals(("a".hashCode() * 31 + "b".hashCode()) * 31 + 3, t.hashCode())
        listOf(StringTriple("x", "b", 3), StringTriple("a", "x", 3), StringTriple("a", "b", 4), "(a, b, 3)")
            .forEach { assertNotEquals(it, t) }
        assertEquals("(a, b, 3)", t.toString())
        val e = Exception()
        assertSame(e, ResultKt.exceptionOrNull(FailureResult(e)))
        // Only a FailureResult yields its exception; a bare exception or null gives null.
        listOf(e, null).forEach { assertNull(ResultKt.exceptionOrNull(it)) }
    }

    @Test
    fun pricePointsSortEarliestFirst() {
        val points = listOf(Long.MAX_VALUE, 1_700_000_000_000, Long.MIN_VALUE, 1_700_000_000_000).map { PricePoint(it, 0.0) }
        val c = PricePointTimestampComparator() as Comparator<Any>
        // Long.MIN_VALUE sorts first and Long.MAX_VALUE last, and the two equal timestamps keep
        // their input order, 1 before 3, because sortedWith is stable.
        assertEquals(listOf(2, 1, 3, 0).map(points::get), points.sortedWith(c))
        assertEquals(0, c.compare(points[1], points[3]))
    }
}
