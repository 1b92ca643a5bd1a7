// Stand-in for androidx.core's WindowInsetsControllerCompat, as its API-level implementations
// (compat.ModernWindowStyler, compat.LegacyWindowStyler) provide it: light status and navigation bars.
package androidx.core.view;

public abstract class WindowInsetsControllerCompat {

    /** Light status bars: dark icons over a light bar when true. */
    public abstract void setAppearanceLightStatusBars(boolean light);

    /** Light navigation bars: dark buttons over a light bar when true. */
    public abstract void setAppearanceLightNavigationBars(boolean light);
}
