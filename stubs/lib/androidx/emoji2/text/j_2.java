// Stand-in for an androidx helper (emoji2 / core compat): static resource lookups used by the
// remnants, and the window styler base that SettingsActivity drives through G and F.
package androidx.emoji2.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public abstract class j_2 {

    /** Light status bars: dark icons over a light bar when true. */
    public abstract void G(boolean light);

    /** Light navigation bars: dark buttons over a light bar when true. */
    public abstract void F(boolean light);

    public static ColorStateList v(Context context, int id) {
        return context.getColorStateList(id);
    }

    public static Drawable w(Context context, int id) {
        return context.getDrawable(id);
    }
}
