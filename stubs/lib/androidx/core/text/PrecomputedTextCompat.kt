// Stand-in for androidx.core's PrecomputedTextCompat.Params: how a text is measured.
package androidx.core.text

import android.text.PrecomputedText
import android.text.TextDirectionHeuristic
import android.text.TextPaint

object PrecomputedTextCompat {
    /**
     * No equals here, unlike androidx.core's Params.
     */
    class Params(
        val textPaint: TextPaint,
        val textDirection: TextDirectionHeuristic,
        val breakStrategy: Int,
        val hyphenationFrequency: Int
    ) {
        constructor(params: PrecomputedText.Params) :
            this(params.textPaint, params.textDirection, params.breakStrategy, params.hyphenationFrequency)
    }
}
