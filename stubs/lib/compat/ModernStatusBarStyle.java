// Stand-in for androidx.core's WindowCompat.setDecorFitsSystemWindows on API 30 and later.
package compat;

import android.view.Window;

public final class ModernStatusBarStyle {
    public static void applyStyle(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }
}
