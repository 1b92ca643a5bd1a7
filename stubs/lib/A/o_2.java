// Stand-in for androidx TextViewCompat's API 16 helper: whether the view uses font padding.
package A;

import android.widget.TextView;

public final class o_2 {
    public static boolean a(TextView view) {
        return view.getIncludeFontPadding();
    }
}
