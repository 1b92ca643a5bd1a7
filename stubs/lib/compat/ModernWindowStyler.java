// Stand-in for androidx.core's WindowInsetsControllerCompat on API 30 and later: light system bars.
package compat;

import android.view.Window;
import android.view.WindowInsetsController;

import androidx.core.view.WindowInsetsControllerCompat;

public final class ModernWindowStyler extends WindowInsetsControllerCompat {
    private final Window window;

    public ModernWindowStyler(Window window) {
        this.window = window;
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    private void appearance(int flag, boolean on) {
        // Only the insets controller's appearance changes here, while androidx also sets or clears
        // the decor view's legacy light-bar flag.
        window.getInsetsController().setSystemBarsAppearance(on ? flag : 0, flag);
    }
}
