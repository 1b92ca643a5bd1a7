// Stand-in for androidx FontsContractCompat.FontInfo: a fetched font file (a) and its result
// code (e, 0 when the provider returned it).
package u;

import android.net.Uri;

public final class j_2 {
    public final Uri a;
    public final int e;

    public j_2(Uri a, int e) {
        this.a = a;
        this.e = e;
    }
}
