// Stand-in for androidx.core's FontsContractCompat.FontInfo: a fetched font file and its result
// code (0 when the provider returned it).
package androidx.core.provider;

import android.net.Uri;

public final class FontsContractCompat {
    /**
     * Unlike androidx.core's, this has no ttc index, weight or italic flag.
     */
    public static final class FontInfo {
        public final Uri uri;
        public final int resultCode;

        public FontInfo(Uri uri, int resultCode) {
            this.uri = uri;
            this.resultCode = resultCode;
        }
    }
}
