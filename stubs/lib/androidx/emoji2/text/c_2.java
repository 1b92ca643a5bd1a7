// Stand-in for androidx emoji2 DefaultEmojiCompatConfig's API 28 helper: a package's signers.
package androidx.emoji2.text;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class c_2 extends D.d {
    /** As the library's API 28 helper: the deprecated GET_SIGNATURES, matching FontsContract. */
    @Override
    @SuppressWarnings("deprecation")
    public Signature[] g(PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
