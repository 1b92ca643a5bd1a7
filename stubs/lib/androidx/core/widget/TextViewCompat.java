// Stand-in for androidx.core's TextViewCompat helpers, one class an API level: font padding (16);
// layout direction, text direction and locale (17); break strategy and hyphenation (23); the ICU
// number symbols of a locale (24); digit strings, text metrics params and the first baseline to
// top height (28).
package androidx.core.widget;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;
import java.util.Locale;

public final class TextViewCompat {
    public static final class Api16Impl {
        public static boolean getIncludeFontPadding(TextView view) {
            return view.getIncludeFontPadding();
        }
    }

    public static final class Api17Impl {
        public static int getLayoutDirection(TextView view) {
            return view.getLayoutDirection();
        }

        public static int getTextDirection(TextView view) {
            return view.getTextDirection();
        }

        public static Locale getTextLocale(TextView view) {
            return view.getTextLocale();
        }
    }

    public static final class Api23Impl {
        public static int getBreakStrategy(TextView view) {
            return view.getBreakStrategy();
        }

        public static int getHyphenationFrequency(TextView view) {
            return view.getHyphenationFrequency();
        }
    }

    public static final class Api24Impl {
        public static DecimalFormatSymbols getInstance(Locale locale) {
            return DecimalFormatSymbols.getInstance(locale);
        }
    }

    public static final class Api28Impl {
        public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
            return symbols.getDigitStrings();
        }

        public static PrecomputedText.Params getTextMetricsParams(TextView view) {
            return view.getTextMetricsParams();
        }

        public static void setFirstBaselineToTopHeight(TextView view, int height) {
            view.setFirstBaselineToTopHeight(height);
        }
    }
}
