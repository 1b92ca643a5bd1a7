// Stand-in for androidx PrecomputedTextCompat.Params: how a text is measured.
package v

import android.text.PrecomputedText
import android.text.TextDirectionHeuristic
import android.text.TextPaint

class a_2(
    val textPaint: TextPaint,
    val textDirection: TextDirectionHeuristic,
    val breakStrategy: Int,
    val hyphenationFrequency: Int
) {
    constructor(params: PrecomputedText.Params) :
        this(params.textPaint, params.textDirection, params.breakStrategy, params.hyphenationFrequency)
}
