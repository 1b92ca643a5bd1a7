// Stand-in for androidx ResourcesCompat.FontCallback: told when a font has loaded or failed.
package ui;

import android.graphics.Typeface;

public interface FontLoadListener {
    void onFontRetrieved(Typeface typeface);

    void onLoadFailed();
}
