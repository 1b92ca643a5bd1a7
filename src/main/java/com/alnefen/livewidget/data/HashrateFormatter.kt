/*
 * Turns a TH/s number into a short text with its unit; Locale.US keeps the decimal separator a dot
 * on every device.
 */
package com.alnefen.livewidget.data

import java.util.Locale

object HashrateFormatter {
    /**
     * A TH/s value with two decimals in the largest unit that keeps it at 1 or more, e.g. 250000
     * gives "250.00 PH/s". Values that are not finite or not positive give "N/A".
     */
    fun formatThPerSecond(th: Double): String = when {
        !th.isFinite() || th <= 0.0 -> "N/A"
        // Rounding happens after the unit is chosen, so 999.999 TH/s prints as "1000.00 TH/s"
        // instead of moving up to PH/s.
        th >= 1_000_000.0 -> String.format(Locale.US, "%.2f EH/s", th / 1_000_000.0)
        th >= 1_000.0 -> String.format(Locale.US, "%.2f PH/s", th / 1_000.0)
        else -> String.format(Locale.US, "%.2f TH/s", th)
    }
}
