// Stand-in for androidx.core's Insets: the four sizes of a set of insets.
package androidx.core.graphics;

/**
 * No equals here, unlike androidx.core's Insets, which compares the four sizes.
 */
public final class Insets {
    public final int left, top, right, bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
