/*
 * Orders PricePoint objects by getTimestamp in ascending order.
 */
package app.data.net;

import com.alnefen.livewidget.data.PricePoint;

import java.util.Comparator;

public final class PricePointTimestampComparator implements Comparator {

    @Override
    public final int compare(final Object thisPrice, final Object otherPrice) {
        Long storedTimestamp = ((PricePoint) thisPrice).getTimestamp();
        Long otherTimestamp = ((PricePoint) otherPrice).getTimestamp();

        if (storedTimestamp == otherTimestamp) {
            return 0;
        }

        // For example, timestamps 1000 and 2000 give a negative result, so 1000 sorts first; a
        // null timestamp on one side only throws NullPointerException.
        return storedTimestamp.compareTo(otherTimestamp);
    }
}
