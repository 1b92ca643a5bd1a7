/*
 * Keeps a color holder in step with a hex text field: after each edit, valid six-digit hex text
 * becomes the held color, and the preview, seek bars and labels are redrawn through
 * WidgetUtils.updateColorViews.
 */
package R

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import widget.util.WidgetUtils

/** Hex text watcher */
class HexTextWatcher(
    private val hexField: EditText,
    private val previewText: TextView,
    private val seekBars: ArrayList<SeekBar>,
    private val labels: ArrayList<TextView>,
    private val colorLabels: List<String>,
    private val colorHolder: Ref.IntRef
): TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        var hex: String? = s.toString().trim()
        val pattern = Pattern.compile("#?[0-9a-fA-F]{6}")
        // Partial or invalid text, such as "#12" while typing, is ignored: the held color stays as
        // it was and no error is set.
        if (!pattern.matcher(hex!!).matches()) {
            hex = null
        }
        val color = if (hex != null) Color.parseColor("#" + hex.removePrefix("#")) else null
        if (color != null) {
            colorHolder.element = color
            hexField.error = null
            WidgetUtils.updateColorViews(colorHolder, seekBars, labels, colorLabels, previewText)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
