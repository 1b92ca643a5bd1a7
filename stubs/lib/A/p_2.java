// Stand-in for androidx TextViewCompat's API 17 helpers: layout direction, text direction, locale.
package A;

import android.widget.TextView;
import java.util.Locale;

public final class p_2 {
    public static int b(TextView view) {
        return view.getLayoutDirection();
    }

    public static int c(TextView view) {
        return view.getTextDirection();
    }

    public static Locale d(TextView view) {
        return view.getTextLocale();
    }
}
