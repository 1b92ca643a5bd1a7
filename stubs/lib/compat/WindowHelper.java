// Stand-in for androidx.core's ViewCompat.setOnApplyWindowInsetsListener.
package compat;

import android.view.View;

import x.Q_2;
import x.l_2;

public final class WindowHelper {
    public static void setInsetsMapper(View view, l_2 listener) {
        view.setOnApplyWindowInsetsListener((target, insets) -> listener.a(target, new Q_2(insets)).insets);
    }
}
