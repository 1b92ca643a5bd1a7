// Stand-in for androidx.core's ViewCompat.setOnApplyWindowInsetsListener.
package compat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowHelper {
    public static void setInsetsMapper(View view, OnApplyWindowInsetsListener listener) {
        // A null listener still installs a wrapper that throws, whereas ViewCompat clears the
        // listener instead.
        view.setOnApplyWindowInsetsListener((target, insets) -> listener.onApplyWindowInsets(target, new WindowInsetsCompat(insets)).insets);
    }
}
