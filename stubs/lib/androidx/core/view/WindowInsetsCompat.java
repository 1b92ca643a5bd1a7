// Stand-in for androidx.core's WindowInsetsCompat: the platform insets, read by type mask through
// impl.getInsets.
package androidx.core.view;

import android.view.WindowInsets;
import androidx.core.graphics.Insets;

public final class WindowInsetsCompat {
    public final WindowInsets insets;
    public final Impl impl = new Impl();

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public final class Impl {
        /** Mask bits: 1 status bars, 2 navigation bars, 4 caption bar, 128 display cutout. */
        public Insets getInsets(int typeMask) {
            // Other bits, such as the IME's 8, are dropped; androidx.core reads every type in the
            // mask.
            int types = ((typeMask & 1) != 0 ? WindowInsets.Type.statusBars() : 0)
                    | ((typeMask & 2) != 0 ? WindowInsets.Type.navigationBars() : 0)
                    | ((typeMask & 4) != 0 ? WindowInsets.Type.captionBar() : 0)
                    | ((typeMask & 128) != 0 ? WindowInsets.Type.displayCutout() : 0);
            android.graphics.Insets bars = insets.getInsets(types);
            return new Insets(bars.left, bars.top, bars.right, bars.bottom);
        }
    }
}
