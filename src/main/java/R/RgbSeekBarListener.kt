/*
 * Rebuilds a color from three RGB seek bars when the user drags one, writes it as hex into the
 * text field and redraws the color views.
 */
package R

import android.graphics.Color
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale
import kotlin.jvm.internal.Ref
import widget.util.WidgetUtils

/** RGB seek bar */
class RgbSeekBarListener(
    private val hexField: EditText,
    private val previewText: TextView,
    private val seekBars: ArrayList<SeekBar>,
    private val labels: ArrayList<TextView>,
    private val colorLabels: List<String>,
    private val colorHolder: Ref.IntRef
): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(s: SeekBar?, value: Int, fromUser: Boolean) {
        // Progress that is set by code is ignored, so only user drags change the color.
        if (!fromUser) return
        val color = Color.rgb(seekBars[0].progress, seekBars[1].progress, seekBars[2].progress)
        colorHolder.element = color
        // Alpha is masked off: bars at 255, 136 and 0 give 0xFFFF8800, which is written as
        // "#FF8800".
        hexField.setText(String.format(Locale.US, "#%06X", color and 0xFFFFFF))
        hexField.setSelection(hexField.length())
        WidgetUtils.updateColorViews(colorHolder, seekBars, labels, colorLabels, previewText)
    }

    override fun onStartTrackingTouch(s: SeekBar?) {}
    override fun onStopTrackingTouch(s: SeekBar?) {}
}
