/*
 * Pure functions on packed ARGB ints: channel-wise mixing, alpha replacement, luminance and
 * contrast ratio.
 */
package graphics

import android.graphics.Color

/** Colour arithmetic on packed ARGB ints, shared by the palette, the chart and the settings screen. */
object ColorMath {
    /** Mixes each ARGB channel from [from] towards [to]; ratio 0 gives from and 1 gives to. */
    fun blend(from: Int, to: Int, ratio: Float): Int {
        fun channel(shift: Int): Int {
            // and 0xFF removes the sign bits that shr copies down from the alpha byte.
            val start = (from shr shift) and 0xFF
            val end = (to shr shift) and 0xFF
            // toInt truncates, so mixing 0 and 255 at 0.5 gives 127. coerceIn keeps a ratio
            // outside 0 to 1 from spilling into the next channel.
            return (start + (end - start) * ratio).toInt().coerceIn(0, 255) shl shift
        }
        return channel(24) or channel(16) or channel(8) or channel(0)
    }

    /**
     * Keeps the RGB bits and replaces the top byte; alpha values outside 0..255 are clamped first.
     */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0xFFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    /** WCAG relative luminance, 0 for black and 1 for white. */
    fun luminance(color: Int): Double {
        fun linear(channel: Int): Double {
            val value = channel / 255.0
            return if (value <= 0.03928) value / 12.92 else Math.pow((value + 0.055) / 1.055, 2.4)
        }
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color))
    }

    /** (L1 + 0.05) / (L2 + 0.05) with the lighter colour over the darker, from 1 to 21. */
    fun contrastRatio(first: Int, second: Int): Double {
        val a = luminance(first)
        val b = luminance(second)
        // Example: black against white gives 1.05 / 0.05 = 21, and any colour against itself gives
        // 1.
        return (maxOf(a, b) + 0.05) / (minOf(a, b) + 0.05)
    }
}
