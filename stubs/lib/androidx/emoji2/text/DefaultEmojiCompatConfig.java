// Stand-in for androidx emoji2 DefaultEmojiCompatConfig's helpers: a package's signatures, looked
// up the same way from API 28 (the deprecated GET_SIGNATURES, matching FontsContract).
package androidx.emoji2.text;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class DefaultEmojiCompatConfig {
    public static class DefaultEmojiCompatConfigHelper {
        @SuppressWarnings("deprecation")
        public Signature[] getSigningSignatures(PackageManager packageManager, String packageName)
                throws PackageManager.NameNotFoundException {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        }
    }

    public static class DefaultEmojiCompatConfigHelper_API28 extends DefaultEmojiCompatConfigHelper {
    }
}
