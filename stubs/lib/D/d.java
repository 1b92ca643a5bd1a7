// Stand-in for androidx emoji2 DefaultEmojiCompatConfig's helper: a package's signatures.
package D;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class d {
    @SuppressWarnings("deprecation")
    public Signature[] g(PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
