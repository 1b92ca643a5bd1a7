/*
 * Serves two roles chosen by kind: as an insets listener it pads the view by the system bar and
 * cutout insets, and as a Function it converts work values.
 */
package R

import android.view.View
import androidx.arch.core.util.Function
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.PreferenceUtils

/** Insets mapper */
class InsetsMapper(private val kind: Int): OnApplyWindowInsetsListener, Function {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 135: status bars, navigation bars, caption bar and display cutout
        val bars: Insets = insets.impl.getInsets(135)
        // Replaces any padding set earlier on the view.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    override fun apply(input: Any?): Any? {
        return when (kind) {
            // Any kind other than 1 treats the input as a nullable Long.
            1 -> WorkSpec.toWorkInfos(input as List<*>)
            else -> PreferenceUtils.valueOrZero(input as Long?)
        }
    }
}
