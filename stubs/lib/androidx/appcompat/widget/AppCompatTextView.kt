// Stand-in for appcompat's AppCompatTextView: a TextView.
package androidx.appcompat.widget

import android.content.Context
import android.widget.TextView

/**
 * Only a plain TextView, without appcompat's tinting or compat text handling.
 */
open class AppCompatTextView(context: Context) : TextView(context)
