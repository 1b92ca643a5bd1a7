// Stand-in for androidx ResourcesCompat.FontCallback: told when a font has loaded (b) or failed.
package ui;

import android.graphics.Typeface;

public interface FontLoadListener {
    void b(Typeface typeface);

    void onLoadFailed();
}
