// Stand-in for AppCompat's TintInfo: a tint list and mode to apply to a drawable.
package widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Has no hasTintList or hasTintMode flags; null stands for unset here.
 */
public class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
}
