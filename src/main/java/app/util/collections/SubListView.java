/*
 * Presents a fixed window of another indexed list without copying, mapping each index onto the
 * owner list by adding offset.
 */
package app.util.collections;

import java.util.RandomAccess;

import widget.util.WidgetUtils;

public final class SubListView extends AbstractIndexedList implements RandomAccess {

    public final AbstractIndexedList list;
    public final int offset;
    public final int size;

    public SubListView(final AbstractIndexedList ownerList, final int start, final int end) {
        this.list = ownerList;
        this.offset = start;
        // The range is checked against the owner's current size before size is stored; size then
        // stays fixed if the owner later grows or shrinks.
        WidgetUtils.checkSubRange(
                start,
                end,
                ownerList.computeSize());

        this.size = end - start;
    }

    @Override
    public final int computeSize() {
        return size;
    }

    @Override
    public final Object get(final int index) {
        if (index >= 0) {
            if (index < size) {
                // With offset 2, index 0 reads element 2 of the owner list.
                return list.get(index + offset);
            }
        }

        // Negative indexes and indexes at or past size both end here.
        throw new IndexOutOfBoundsException(
                MathUtils.formatPair("index: ", ", size: ", index, size));
    }
}
