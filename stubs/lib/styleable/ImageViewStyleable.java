// Stand-in for AppCompat's ImageView styleable: src, source drawable (srcCompat slot), tint, tintMode.
package styleable;

public final class ImageViewStyleable {
    // The app defines no srcCompat attribute, so index 1 reads android:src as well.
    public static final int[] attributes = {android.R.attr.src, android.R.attr.src, android.R.attr.tint, android.R.attr.tintMode};
}
