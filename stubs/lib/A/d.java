// Stand-in for androidx EdgeEffectCompat's API 31 helpers: the stretch distance of an EdgeEffect.
package A;

import android.widget.EdgeEffect;

public final class d {
    public static float b(EdgeEffect effect) {
        return effect.getDistance();
    }

    public static float c(EdgeEffect effect, float deltaDistance, float displacement) {
        return effect.onPullDistance(deltaDistance, displacement);
    }
}
