// Stand-in for androidx TextViewCompat's API 24 helper: the ICU number symbols of a locale.
package A;

import android.icu.text.DecimalFormatSymbols;
import java.util.Locale;

public final class r {
    public static DecimalFormatSymbols a(Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }
}
