/*
 * Builds range-error text by plain concatenation; the labels must carry their own spacing and
 * punctuation, because nothing is added between the parts.
 */
package app.util.collections;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Joins two labels and two numbers for range messages, e.g. ("index: ", ", size: ", 4, 3)
     * gives "index: 4, size: 3".
     */
    public static String formatPair(String first, String second, int firstValue, int secondValue) {
        return first + firstValue + second + secondValue;
    }
}
