// Stand-in for androidx.core's ImageViewCompat: sets an ImageView's image tint.
package compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class ImageViewCompat {
    /**
     * Calls ImageView directly, skipping ImageViewCompat's API 21 step that reapplies the
     * drawable's state.
     */
    public static void setImageTintList(ImageView view, ColorStateList tint) { view.setImageTintList(tint); }

    public static void setImageTintMode(ImageView view, PorterDuff.Mode mode) { view.setImageTintMode(mode); }
}
