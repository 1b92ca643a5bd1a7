// Stand-in for AppCompat's DrawableUtils: drawable state fix-up and tint-mode parsing.
package widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.StateSet;

public final class DrawableUtils {
    /** On API 29-30 a ColorStateListDrawable needs a state change before it shows its color. */
    public static void prepareDrawable(Drawable d) {
        if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 31 && d instanceof ColorStateListDrawable) {
            int[] state = d.getState();
            d.setState(state.length == 0 ? new int[] {android.R.attr.state_checked} : StateSet.NOTHING);
            d.setState(state);
        }
    }

    /** Maps an android:tintMode enum value to its mode, else returns def. */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode def) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return def;
        }
    }
}
