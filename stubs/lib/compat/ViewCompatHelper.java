// Stand-in for androidx.core's ViewCompat.requestApplyInsets.
package compat;

import android.view.View;

public final class ViewCompatHelper {
    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
