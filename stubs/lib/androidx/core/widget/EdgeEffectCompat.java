// Stand-in for androidx.core's EdgeEffectCompat helpers: pulling an EdgeEffect before API 31, and
// from API 31 its stretch distance and a pull that reports the distance it consumed.
package androidx.core.widget;

import android.widget.EdgeEffect;

public final class EdgeEffectCompat {
    public static final class Api21Impl {
        public static void onPull(EdgeEffect effect, float deltaDistance, float displacement) {
            effect.onPull(deltaDistance, displacement);
        }
    }

    /**
     * There is no fallback here: in androidx.core an error from getDistance gives 0, and one from
     * onPullDistance falls back to onPull and gives 0.
     */
    public static final class Api31Impl {
        public static float getDistance(EdgeEffect effect) {
            return effect.getDistance();
        }

        public static float onPullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
            return effect.onPullDistance(deltaDistance, displacement);
        }
    }
}
