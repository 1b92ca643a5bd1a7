// Stand-in for androidx emoji2 MetadataRepo: the emoji typeface with its metadata.
package androidx.emoji2.text

import android.graphics.Typeface
import java.nio.ByteBuffer

/**
 * Only holds the two values; emoji2's also indexes the emoji.
 */
class MetadataRepo(val typeface: Typeface, val metadata: ByteBuffer)
