// Stand-in for androidx AppCompatTextView: a TextView.
package g

import android.content.Context
import android.widget.TextView

open class E_2(context: Context) : TextView(context)
