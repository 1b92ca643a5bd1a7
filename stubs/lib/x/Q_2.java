// Stand-in for androidx.core's WindowInsetsCompat: the platform insets, read by type mask through a.f.
package x;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class Q_2 {
    public final WindowInsets insets;
    public final Types a = new Types();

    public Q_2(WindowInsets insets) {
        this.insets = insets;
    }

    public final class Types {
        /** Mask bits: 1 status bars, 2 navigation bars, 4 caption bar, 128 display cutout. */
        public p.c_2 f(int mask) {
            int types = ((mask & 1) != 0 ? WindowInsets.Type.statusBars() : 0)
                    | ((mask & 2) != 0 ? WindowInsets.Type.navigationBars() : 0)
                    | ((mask & 4) != 0 ? WindowInsets.Type.captionBar() : 0)
                    | ((mask & 128) != 0 ? WindowInsets.Type.displayCutout() : 0);
            Insets bars = insets.getInsets(types);
            return new p.c_2(bars.left, bars.top, bars.right, bars.bottom);
        }
    }
}
