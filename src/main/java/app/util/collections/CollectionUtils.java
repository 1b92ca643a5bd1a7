/*
 * Wraps arrays as lists without copying. The list cannot grow or shrink: add and remove throw
 * UnsupportedOperationException.
 */
package app.util.collections;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * A fixed-size list view of the array; writes to either show in the other.
     */
    public static List listOf(Object[] array) {
        return Arrays.asList(array);
    }
}
