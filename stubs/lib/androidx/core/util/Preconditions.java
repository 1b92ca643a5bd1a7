// Stand-in for androidx.core's Preconditions.checkNotNull.
package androidx.core.util;

public final class Preconditions {
    /** reference itself; a NullPointerException with errorMessage when it is null. */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
