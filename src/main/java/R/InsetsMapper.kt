package R

import android.view.View
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.PreferenceUtils
import x.Q_2

/** Insets mapper */
class InsetsMapper(private val kind: Int): x.l_2, j.a_2 {
    override fun a(view: View, insets: Q_2): Q_2 {
        // 135: status bars, navigation bars, caption bar and display cutout
        val bars: p.c_2 = insets.a.f(135)
        // The bar sizes become padding, and the insets are returned unchanged.
        view.setPadding(bars.a, bars.b, bars.c, bars.d)
        return insets
    }

    /**
     * kind 1 expects a List; any other kind expects a Long or null.
     */
    override fun apply(list: Any?): Any? {
        return when (kind) {
            1 -> WorkSpec.a(list as List<*>)
            else -> PreferenceUtils.a(list as Long?)
        }
    }
}
