// Stand-in for androidx.core's WindowInsetsControllerCompat before API 30: light system-bar flags.
package compat;

import android.view.View;
import android.view.Window;

import androidx.emoji2.text.j_2;

public final class LegacyWindowStyler extends j_2 {
    private final Window window;

    public LegacyWindowStyler(Window window) {
        this.window = window;
    }

    @Override
    public void G(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void F(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private void flag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
