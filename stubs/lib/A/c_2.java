// Stand-in for androidx EdgeEffectCompat's pre-31 helper: pulls the EdgeEffect.
package A;

import android.widget.EdgeEffect;

public final class c_2 {
    public static void a(EdgeEffect effect, float deltaDistance, float displacement) {
        effect.onPull(deltaDistance, displacement);
    }
}
