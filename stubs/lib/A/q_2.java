// Stand-in for androidx TextViewCompat's API 23 helpers: break strategy and hyphenation.
package A;

import android.widget.TextView;

public final class q_2 {
    public static int a(TextView view) {
        return view.getBreakStrategy();
    }

    public static int d(TextView view) {
        return view.getHyphenationFrequency();
    }
}
