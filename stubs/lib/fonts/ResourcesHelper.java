// Stand-in for androidx ResourcesCompat's per-thread scratch TypedValue.
package fonts;

import android.util.TypedValue;

public final class ResourcesHelper {
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
}
