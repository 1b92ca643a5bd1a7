// Stand-in for AppCompat's ResourceManagerInternal.tintDrawable: tints a drawable through a color filter.
package widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintDrawableHelper {
    /** Colors for the given state in the tint mode (SRC_IN by default); no tint clears the filter. */
    public static void tintDrawable(Drawable d, TintInfo tint, int[] state) {
        // Ignores mutate's result, whereas AppCompat skips tinting when mutate returns a different
        // drawable.
        d.mutate();
        if (tint.tintList == null && tint.tintMode == null) {
            d.clearColorFilter();
        } else {
            d.setColorFilter(tint.tintList == null ? null : new PorterDuffColorFilter(
                tint.tintList.getColorForState(state, Color.TRANSPARENT),
                tint.tintMode != null ? tint.tintMode : PorterDuff.Mode.SRC_IN));
        }
    }
}
